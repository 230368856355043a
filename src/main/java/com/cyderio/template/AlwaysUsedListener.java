/*
 * Keeps the always-used font in step with the font list checkboxes. A checked box's tag holds its
 * font name, and that name goes to the edit text and to the "always_used" preference.
 * FontListAdapter compares that preference against every row it binds.
 */
package com.cyderio.template;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

final class AlwaysUsedListener implements CompoundButton.OnCheckedChangeListener {
    
    final TextPicManager manager;
    
    AlwaysUsedListener(TextPicManager textPicManager) {
        this.manager = textPicManager;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking leaves this null, so the edit text loses its font name and putString with
        // null removes the stored key.
        String fontName = null;
        if (isChecked) {
            fontName = (String) buttonView.getTag();
            // Clears the font picked by tapping a row, so that row loses its highlight on the
            // redraw below.
            manager.selectedFont = null;
        }
        manager.editText.setFontName(fontName);
        
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(manager.context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("always_used", fontName);
        editor.commit();
        
        // A redraw is needed because getView checks only the row matching the stored name, which
        // unchecks any box that was checked before.
        manager.fontAdapter.notifyDataSetChanged();
        
    }
    
}

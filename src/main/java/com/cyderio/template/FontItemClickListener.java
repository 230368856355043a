/*
 * Handles a tap on a row of the shared font list. Templates are applied, and remote ones are
 * downloaded first. A plain font becomes the edit text's selected font, and then the tapped row is
 * highlighted.
 */
package com.cyderio.template;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

final class FontItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    
    final TextPicManager manager;
    
    FontItemClickListener(TextPicManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View v, int position,
            long id) {
        Template current = null;
        // the row's view id tells which adapter it belongs to
        switch (v.getId()) {
            case 0:
                current = (Template) manager.xfontAdapter.getItem(position);
                break;
            case 1:
                current = (Template) manager.bubbleAdapter
                        .getItem(position);
                break;
            // Id 2 is the id FontListAdapter gives its rows. Picking a font here sets only the
            // selected name and leaves the always-used preference as it is.
            case 2:
                FontItem item = (FontItem) manager.fontAdapter
                        .getItem(position);
                manager.selectedFont = item.getText();
                manager.editText.setFontName(manager.selectedFont);
                break;
        }
        if (current != null) {
            if (current.isRemote())
                new DownloadTemplateTask(current).execute(manager, v);
            else
                current.loadInto(manager, v);
        }
        
        // Only rows currently attached to the list are repainted. Font rows scrolled out of view
        // get their background again when FontListAdapter.getView rebinds them from selectedFont.
        if (parent != null)
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setBackgroundColor(
                        Color.DKGRAY);
            }
        // This is the same highlight color FontListAdapter uses for the selected font.
        v.setBackgroundColor(0xFF7092BE);
    }
}

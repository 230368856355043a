/*
 * Applies a newly chosen handwriting stroke type. It updates the static setting, applies it, saves
 * the position as a string under the handwriting_stroke_type preference, and closes the popup.
 * Choosing the current type does nothing and leaves the popup open.
 */
package com.sellarel.input.supporter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.sellarel.input.settings.InputSettings;

/** A listener onClick of stroke type list. */
final class StrokeTypeItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsDialogs owner;

    StrokeTypeItemClickListener(SettingsDialogs dialogs) {
        owner = dialogs;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (InputSettings.strokeType != position) {
            InputSettings.strokeType = position;
            InputSettings.getInstance();
            InputSettings.applyStrokeSettings();
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(owner.context).edit();
            ed.putString("handwriting_stroke_type", String.valueOf(position));
            // commit writes synchronously, so the value is stored before the popup closes.
            ed.commit();
            PopupWindowManager.getInstance().hidePopup();
        }
    }
}

/*
 * Applies a chosen keyboard height by passing the row position to the owning dialogs and closing
 * the popup; tapping the row already stored as the portrait ratio index does nothing and leaves
 * the popup open.
 */
package com.sellarel.input.supporter;

import android.view.View;
import android.widget.AdapterView;

import com.sellarel.input.settings.InputSettings;

/** A listener onClick of height adjustment list. */
final class HeightItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsDialogs owner;

    HeightItemClickListener(SettingsDialogs dialogs) {
        owner = dialogs;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (InputSettings.getInstance().getPortraitRatioIndex() != position) {
            owner.setKeyboardHeight(position);
            PopupWindowManager.getInstance().hidePopup();
        }
    }
}

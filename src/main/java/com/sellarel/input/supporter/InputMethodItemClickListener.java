/*
 * Switches the candidate mode by sending the tapped position, as a string, to the controller under
 * message code -1, then closes the popup; tapping the mode already in use does nothing and leaves
 * the popup open.
 */
package com.sellarel.input.supporter;

import android.view.View;
import android.widget.AdapterView;

/** A listener onClick of input method switching list. */
final class InputMethodItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsDialogs owner;

    InputMethodItemClickListener(SettingsDialogs dialogs) {
        owner = dialogs;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (InputViewManager.getInstance().getCandidateMode() != position) {
            ImeController.getInstance();
            ImeController.sendMessage(-1, String.valueOf(position));
            PopupWindowManager.getInstance().hidePopup();
        }
    }
}

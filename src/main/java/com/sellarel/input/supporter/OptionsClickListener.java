/*
 * Dispatches taps on the options menu by view id, and ignores any other id. The settings and
 * update entries hide the popup after acting. The height and stroke entries do not hide it,
 * because they show their own dialog through the same popup manager.
 */
package com.sellarel.input.supporter;

import android.view.View;

import com.sellarel.input.R;

/** A listener of options(menu) click. */
final class OptionsClickListener implements View.OnClickListener {
    final SettingsDialogs owner;

    OptionsClickListener(SettingsDialogs dialogs) {
        owner = dialogs;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.option_settings:
            owner.openSettings();
            PopupWindowManager.getInstance().hidePopup();
            break;
        case R.id.option_adjust_height:
            owner.showHeightDialog();
            break;
        case R.id.option_update:
            AppUpdater.getInstance(owner.context).startUpdateCheck();
            PopupWindowManager.getInstance().hidePopup();
            break;
        case R.id.option_stroke:
            owner.showStrokeDialog();
            break;
        default:
            break;
        }
    }
}

/*
 * Dialog button listener whose click handler does nothing, whichever button was pressed; it keeps
 * an activity reference like the other listeners here.
 */
package com.sellarel.input.settings;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final UserSettingActivity activity;

    NoOpClickListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int whichButton) {
        /* no-op */
    }
}

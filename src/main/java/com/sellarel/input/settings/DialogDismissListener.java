/*
 * Same behaviour as CancelDialogListener: any button click forwards the dialog to the activity's
 * allowDialogClose, whichever button index arrives.
 */
package com.sellarel.input.settings;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final UserSettingActivity activity;

    DialogDismissListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int whichButton) {
        activity.allowDialogClose(dlg);
    }
}

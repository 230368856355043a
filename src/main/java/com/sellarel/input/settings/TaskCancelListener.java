/*
 * Dialog button listener that cancels the attached AsyncTask, interrupting it if it is running,
 * and then dismisses the dialog; a null task only dismisses.
 */
package com.sellarel.input.settings;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class TaskCancelListener implements DialogInterface.OnClickListener {
    private final AsyncTask task;
    final UserSettingActivity activity;

    TaskCancelListener(UserSettingActivity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dlg, int whichButton) {
        if (task != null) {
            task.cancel(true);
        }
        dlg.dismiss();
    }
}

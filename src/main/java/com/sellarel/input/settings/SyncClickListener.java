/*
 * Button listener that creates and executes a new SyncTask on every click, whichever button was
 * pressed, so repeated clicks start separate tasks.
 */
package com.sellarel.input.settings;

import android.content.DialogInterface;

final class SyncClickListener implements DialogInterface.OnClickListener {
    final UserSettingActivity activity;

    SyncClickListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int whichButton) {
        new SyncTask(activity).execute();
    }
}

/*
 * Runs an update check with no dialogs. It records the check time, fetches the remote version in
 * the background, and if a newer version exists posts a notification that opens UpdateActivity.
 * checkUpdateIfDue starts this task and reads the stored time to decide when the next check is
 * due.
 */
package com.sellarel.input.supporter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.sellarel.input.R;

final class UpdateCheckTask extends AsyncTask {
    final AppUpdater updater;

    UpdateCheckTask(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return updater.fetchRemoteVersion();
    }

    @Override
    protected final void onPreExecute() {
        SharedPreferences.Editor editor = updater.prefs.edit();
        // The time is stored before the fetch, so a failed fetch still counts as a check until the
        // interval passes again.
        editor.putLong("checkUpdateDate", System.currentTimeMillis());
        editor.commit();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The fetch result is not used here; a failed fetch sets every remote part to -1, which is
        // not greater than any loaded local part.
        if (updater.isUpdateAvailable() && updater.context != null) {
            Resources res = updater.context.getResources();

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    updater.context, 0, new Intent(updater.context, UpdateActivity.class), 0
            );
            String title = res.getString(R.string.update_new_version);
            String appName = res.getString(R.string.sellarel_ime);
            Notification notification = new Notification(R.drawable.icon_small, title, System.currentTimeMillis());
            notification.setLatestEventInfo(updater.context, appName, title, pendingIntent);
            NotificationManager notifyMgr = (NotificationManager) updater.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means each new notification replaces the previous one instead of adding
            // another.
            notifyMgr.notify(4097, notification);
        }
    }
}

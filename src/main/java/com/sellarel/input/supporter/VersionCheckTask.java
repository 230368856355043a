/*
 * Interactive update check started by startUpdateCheck. It shows a spinner dialog whose Cancel
 * button cancels this task, fetches the remote version in the background, and ends in one of three
 * alerts. A failed fetch shows an error and clears the remote version. A newer version shows an
 * alert whose OK starts the download. Otherwise the user is told the installed version is the
 * latest.
 */
package com.sellarel.input.supporter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.sellarel.input.R;

final class VersionCheckTask extends AsyncTask {
    final AppUpdater updater;

    VersionCheckTask(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return updater.fetchRemoteVersion();
    }

    @Override
    protected final void onCancelled() {
        // After a cancel onPostExecute does not run, so the dialog is closed here; the isShowing
        // check inside avoids a second dismiss after the Cancel button has already closed it.
        updater.dismissProgressDialog();
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the spinner is visible for the whole
        // fetch.
        Resources res = updater.context.getResources();
        updater.showProgressDialog(
                this,
                res.getString(R.string.update_title),
                res.getString(R.string.udpate_get_version_data),
                ProgressDialog.STYLE_SPINNER
        );
    }

    @Override
    protected final void onPostExecute(Object remoteVerInfoOk) {
    if (!(Boolean)remoteVerInfoOk)
        {
            updater.dismissProgressDialog();
            updater.showAlert(R.string.update_fail, R.string.update_get_version_data_fail);
            updater.remoteMajor = updater.remoteMinor = updater.remotePatch = updater.remoteRevision = -1;
            // This also clears the version name, which the error path of fetchRemoteVersion leaves
            // as it was.
            updater.remoteVerName = "";
        }
        else if (updater.isUpdateAvailable())
        {
            updater.dismissProgressDialog();

            Resources res = updater.context.getResources();
            String title = res.getString(R.string.update_title);
            String msg = String.format(
                res.getString(R.string.update_find_new_version),
                updater.getVersionName()
            );
            AlertDialog alertDialog = new AlertDialog.Builder(updater.context)
                    .setTitle(title)
                    .setIcon(R.drawable.icon)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, new DownloadClickListener(updater))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alertDialog.show();
        }
        else
        {
            updater.dismissProgressDialog();
            updater.showAlert(R.string.update_title, R.string.update_lastest_version);
        }
    }
}

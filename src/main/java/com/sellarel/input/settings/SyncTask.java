/*
 * Synchronizes user phrases off the UI thread through UserAccount.syncUserPhrases, showing a
 * cancellable progress dialog before and dismissing it after. The result string is read on the UI
 * thread. The network sentinel opens the disconnect dialog, "OK" shows a success toast, and
 * anything else is shown after the failure text.
 */
package com.sellarel.input.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sellarel.input.R;

final class SyncTask extends AsyncTask<Void, Void, Object> {
    final UserSettingActivity activity;

    SyncTask(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Object ret = "network_disconnect";
        if (activity.isNetworkAvailable(activity)) {
            UserAccount account = UserAccount.getInstance(activity);
            ret = account.syncUserPhrases();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.clearProgressDialog(activity);
        }
        String msg = "";
        if (((String)result).equals("network_disconnect")) {
            activity.showNetworkDisconnectDialog(activity);
        } else if (((String)result).length() > 0 && ((String)result).equals("OK")) {
            Toast.makeText(activity, R.string.sync_success, Toast.LENGTH_SHORT)
                .show();
        } else {
            // Example: a result of "timeout" gives the sync_fail text, a newline, then "timeout",
            // all in one toast.
            msg = activity.getString(R.string.sync_fail) + "\n" + result;
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected void onPreExecute() {
        activity.showProgressDialog(activity, this, R.string.wait_sync);
    }

}

/*
 * Runs a login off the UI thread. onPreExecute shows a progress dialog that can cancel this task.
 * When a network is available, doInBackground stores the credentials in InputSettings and calls
 * UserAccount.login. onPostExecute then closes the progress dialog on the UI thread and reports
 * the result. Login counts as successful only when the returned string equals the stored user
 * name, and success also closes the login dialog.
 */
package com.sellarel.input.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sellarel.input.R;

final class LoginTask extends AsyncTask<String, Void, Object> {
    final UserSettingActivity activity;

    LoginTask(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(String... params) {
        // This sentinel is returned unchanged when there is no network, and onPostExecute turns it
        // into the disconnect dialog.
        Object ret = "network_disconnect";
        if (activity.isNetworkAvailable(activity)) {
            InputSettings.userName = params[0];
            InputSettings.password = params[1];
            UserAccount account = UserAccount.getInstance(activity);
            ret = account.login(params[0], params[1]);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.clearProgressDialog(activity);
        }
        
        if (((String) result).equals("network_disconnect")) {
            activity.showNetworkDisconnectDialog(activity);
        } else if (((String) result).equals(InputSettings.userName)) {
            String msg = String.format(activity.getString(R.string.login_success), result);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            activity.allowDialogClose(activity.loginDialog);
            activity.loginDialog.dismiss();
            activity.loginPreference.setSummary(msg);        
        } else {
            Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT).show();
            // A failed login clears the credentials that doInBackground stored before the request.
            InputSettings.userName = "";
            InputSettings.password = "";        
            activity.loginPreference.setSummary(R.string.user_login_msg);        
        }
    }
	
	@Override
    protected void onPreExecute() {
        activity.showProgressDialog(activity, this, R.string.wait_login);
	}
}

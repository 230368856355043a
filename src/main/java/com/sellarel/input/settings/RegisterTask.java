/*
 * Runs registration off the UI thread in the same shape as LoginTask. It shows a cancellable
 * progress dialog first, then calls UserAccount.register with name, password and email when a
 * network is available. The returned string is handled on the UI thread. "1" means success, which
 * shows a message and closes the registration dialog. "-1" and "-2" choose the user-name or email
 * failure toast.
 */
package com.sellarel.input.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sellarel.input.R;

final class RegisterTask extends AsyncTask<String, Void, Object> {
    final UserSettingActivity activity;

    RegisterTask(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object ret = "network_disconnect";
        if (activity.isNetworkAvailable(activity)) {
            InputSettings.userName = params[0];
            InputSettings.password = params[1];
            UserAccount account = UserAccount.getInstance(activity);
            ret = account.register(params[0], params[1], params[2]);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
        	activity.progressDialog.dismiss();
            activity.clearProgressDialog(activity);
        }
        
        if (((String)result).equals("1")) {
            // The message uses the user name stored in InputSettings, not the result string.
            String msg = String.format(activity.getString(R.string.register_success), InputSettings.userName);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            activity.loginPreference.setSummary(msg);
            activity.allowDialogClose(activity.registerDialog);
            activity.registerDialog.dismiss();
        } else {
        	// Any other result, including an unknown code, shows no message but still clears the
        	// credentials that doInBackground stored.
        	if (((String)result).equals("network_disconnect"))
        		activity.showNetworkDisconnectDialog(activity);
        	else if (((String)result).equals("-1"))
    	        Toast.makeText(activity, R.string.register_fail_username, Toast.LENGTH_LONG).show();
        	else if (((String)result).equals("-2"))
    	        Toast.makeText(activity, R.string.register_fail_email, Toast.LENGTH_LONG).show();
        	
            InputSettings.userName = "";
            InputSettings.password = "";        
        }
    }
	
	@Override
    protected void onPreExecute() {
        activity.showProgressDialog(activity, this, R.string.wait_register);
	}
}

/*
 * Stores the current time under "check_user_info" in the account's preferences on the UI thread
 * before starting. It then passes its string arguments to UserAccount.sendInstallInfo in the
 * background and returns no result.
 */
package com.sellarel.input.settings;

import android.content.SharedPreferences;
import android.os.AsyncTask;

final class UserCheckTask extends AsyncTask<String, Void, Void> {
    final UserAccount account;

    UserCheckTask(UserAccount account) {
        this.account = account;
    }

    @Override
    protected Void doInBackground(String... params) {
        UserAccount.sendInstallInfo(params);
        return null;
    }

    @Override
    protected void onPreExecute() {
        SharedPreferences.Editor editor = account.preferences.edit();
        editor.putLong("check_user_info", System.currentTimeMillis());
        editor.commit();
    }
}

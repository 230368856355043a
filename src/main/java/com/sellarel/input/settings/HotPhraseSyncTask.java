/*
 * Fetches the hot list off the main thread and hands it to the input method. onPreExecute stamps
 * UserAccount's check time in whole seconds and drops its cached list, doInBackground fetches a
 * new list, and onPostExecute passes the bytes to ImeController as message -113.
 */
package com.sellarel.input.settings;

import android.os.AsyncTask;

import com.sellarel.input.supporter.ImeController;

final class HotPhraseSyncTask extends AsyncTask {
  final UpdateSettingActivity activity;

  HotPhraseSyncTask (UpdateSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  protected final void onPostExecute(Object result) {
    byte[] data = (byte[])result;

    // A null fetch result sends nothing.
    if ( null != data ) {
      ImeController.getInstance();
      ImeController.sendMessage(-113, data);
    }
  }

  @Override
  protected final void onPreExecute() {
    UserAccount.lastCheckTime = (int)(System.currentTimeMillis() / 1000L);
    UserAccount.cachedHotList = null;
  }

  @Override
  protected final Object doInBackground(Object... params) {
    UserAccount.getInstance(activity);
    return UserAccount.fetchHotList();
  }
}

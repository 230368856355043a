/*
 * Refreshes UserAccount's shared hot-list cache in the background. It stamps the start time and
 * clears the cache first, so readers see null until fetchHotList's bytes arrive; a failed fetch
 * also leaves null.
 */
package com.sellarel.input.settings;

import android.os.AsyncTask;

final class HotListTask extends AsyncTask {
  final UserAccount userAccount;

  HotListTask (UserAccount userAccount) {
    this.userAccount = userAccount;
  }

  @Override
  protected final void onPreExecute() {
    UserAccount.lastCheckTime = (int)(System.currentTimeMillis() / 1000l);
    UserAccount.cachedHotList = null;
  }

  @Override
  protected final Object doInBackground(Object... params) {
    UserAccount.cachedHotList = UserAccount.fetchHotList();
    return null;
  }
}

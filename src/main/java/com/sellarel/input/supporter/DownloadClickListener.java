/*
 * Handles the positive button of the new-version alert by starting the download and install flow
 * through the shared updater.
 */
package com.sellarel.input.supporter;

import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final AppUpdater updater;

    DownloadClickListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        updater.downloadUpdate();
    }
}

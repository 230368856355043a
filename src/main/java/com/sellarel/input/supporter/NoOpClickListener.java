/*
 * Button handler that does nothing, so the alert's button only closes the dialog, which the dialog
 * does on its own.
 */
package com.sellarel.input.supporter;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final AppUpdater updater;

    NoOpClickListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}

/*
 * Cancel button handler for the updater's progress dialog: it cancels the given task, allowing its
 * thread to be interrupted, and then closes the dialog.
 */
package com.sellarel.input.supporter;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class CancelTaskClickListener implements DialogInterface.OnClickListener {
    final AppUpdater updater;
	private final AsyncTask task;

	CancelTaskClickListener(AppUpdater updater, AsyncTask task) {
        this.updater = updater;
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (task != null) {
			// Once the task is cancelled, its onCancelled runs instead of onPostExecute.
			task.cancel(true);
		}
		dialog.dismiss();
	}
}

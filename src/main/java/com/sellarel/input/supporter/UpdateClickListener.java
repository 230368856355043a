/*
 * Handles the update screen's two buttons: update closes the activity and starts the download
 * through AppUpdater, and cancel only closes it.
 */
package com.sellarel.input.supporter;

import android.view.View;

import com.sellarel.input.R;

final class UpdateClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	UpdateClickListener(UpdateActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.update_btn_update:
			activity.finish();
			AppUpdater.getInstance(activity).downloadUpdate();
			break;
		case R.id.update_btn_cancel:
			activity.finish();
			break;
		}
	}
}

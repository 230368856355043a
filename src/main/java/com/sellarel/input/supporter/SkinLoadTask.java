/*
 * Swaps the keyboard skin off the UI thread. A spinner dialog appears first, then the worker
 * thread installs and loads the skin at the first given path. When that finishes, the dialog
 * closes, the activity's adapter is notified and the keyboard view is refreshed.
 */
package com.sellarel.input.supporter;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.sellarel.input.R;

final class SkinLoadTask extends AsyncTask<String, Integer, String> {
	ProgressDialog progressDialog;
	final SkinActivity activity;

	SkinLoadTask(SkinActivity skinActivity) {
		super();
		activity = skinActivity;
	}

	@Override
	protected final String doInBackground(String[] skinPaths) {
		// Only the first path is used, and installSkin has to run before loadSkin so that the
		// freshly copied files are the ones read.
		activity.skinManager.installSkin(skinPaths[0]);
		activity.skinManager.loadSkin();
		return null;
	}

	@Override
	protected final void onPostExecute(String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		activity.adapter.notifyDataSetChanged();
		SkinManager.refreshKeyboard();
	}

	@Override
	protected final void onPreExecute() {
		Resources resources = activity.getResources();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(resources.getString(R.string.skin_title));
		progressDialog.setMessage(resources.getString(R.string.skin_changing));
		// A spinner, because the install length is not known in advance.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		progressDialog.show();
	}
}

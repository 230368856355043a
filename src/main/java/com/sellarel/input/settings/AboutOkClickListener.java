/*
 * Closes the about screen when its OK button is clicked, and ignores clicks from any other view
 * id.
 */
package com.sellarel.input.settings;

import android.view.View;

import com.sellarel.input.R;

final class AboutOkClickListener implements View.OnClickListener {
	final AboutSellarelActivity activity;

	AboutOkClickListener(AboutSellarelActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		case R.id.about_btn_ok:
			activity.finish();
			break;
		}
	}
}

/*
 * Routes the main screen's buttons. Start closes MainActivity and opens IntroduceActivity in a new
 * task. Active opens the system input method settings. Switch shows the input method picker along
 * with a short toast hint. Any other id is ignored.
 */
package com.sellarel.input.supporter;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.sellarel.input.R;
import com.sellarel.input.settings.IntroduceActivity;

final class MainButtonListener implements OnClickListener {

	final MainActivity owner;
	
	MainButtonListener(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_btn_start:
			// finish only schedules the activity to close, so it can still start the intro
			// activity below.
			owner.finish();
			Intent toIntro = new Intent();
			toIntro.setClass(owner, IntroduceActivity.class);
			toIntro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.startActivity(toIntro);
			break;
		case R.id.main_btn_active:
			Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
			owner.startActivity(intent);
			break;
		case R.id.main_btn_switch:
			owner.inputMethodManager.showInputMethodPicker();
			Toast.makeText(owner, R.string.main_select_hint, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}

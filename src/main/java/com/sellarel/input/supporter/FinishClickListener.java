/*
 * Handles taps on the speech popup's finish button: it stops the shared recognizer if one exists
 * and then hides the popup, and ignores other view ids.
 */
package com.sellarel.input.supporter;

import android.view.View;

import com.sellarel.input.R;

final class FinishClickListener implements View.OnClickListener {
	final SpeechHelper helper;

	FinishClickListener(SpeechHelper speechHelper) {
		helper = speechHelper;
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.speech_btn_finish:
			if (helper.recognizer != null) {
				helper.recognizer.stopListening();
			}
			PopupWindowManager.getInstance().hidePopup();
			break;
		}
	}
}

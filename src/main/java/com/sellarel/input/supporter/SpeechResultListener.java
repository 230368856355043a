/*
 * Receives recognizer callbacks and drives SpeechHelper's popup views. Volume changes set the
 * microphone image level, and the end of speech switches to the progress bar. A result or an error
 * closes the popup: the recognized words go to ImeController, while an error is shown as a toast.
 */
package com.sellarel.input.supporter;

import android.view.View;
import android.widget.Toast;

import com.sellarel.input.theme.JsonWordExtractor;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

final class SpeechResultListener implements RecognizerListener {
	final SpeechHelper helper;

	SpeechResultListener(SpeechHelper speechHelper) {
		helper = speechHelper;
	}

	public final void onBeginOfSpeech() {
	}

	public final void onEndOfSpeech() {
		if (this.helper.micImage != null)
			this.helper.micImage.setVisibility(View.GONE);
		if (this.helper.progressBar != null)
			this.helper.progressBar.setVisibility(View.VISIBLE);
	}

	public final void onError(SpeechError error) {
		PopupWindowManager.getInstance().hidePopup();
		String description = error.getPlainDescription(true);
		Toast.makeText(this.helper.context, description, Toast.LENGTH_SHORT).show();
	}

	public final void onEvent(int eventType, int arg1, int arg2,
			String message) {
	}

	public final void onResult(RecognizerResult result,
			boolean isLast) {
		PopupWindowManager.getInstance().hidePopup();
		// isLast is not checked, so every result callback sends its own extracted words.
		String text = JsonWordExtractor.extractWords(result.getResultString());
		ImeController.getInstance();
		ImeController.sendMessage(-17, text);
	}

	public final void onVolumeChanged(int volume) {
		this.helper.micImage.setImageLevel(volume);
	}
}

/*
 * Sets up voice input for the keyboard. One shared instance creates a speech recognizer set for
 * Chinese with a Mandarin accent, and inflates a popup holding a volume-driven microphone image, a
 * progress bar and a finish button. showDialog displays that popup when the network is up.
 * startListening hands recognizer callbacks to SpeechResultListener, which switches the image to
 * the progress bar and closes the popup on a result or error. FinishClickListener stops listening
 * and closes it. The package-private fields are the state these classes share.
 */
package com.sellarel.input.supporter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LevelListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.theme.Utils;
import com.sellarel.input.views.Key;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

public final class SpeechHelper {
	private static SpeechHelper instance = null;
	Context context;
	ImageView micImage = null;
	View progressBar = null;
	private Key finishButton = null;
	private View dialogView;
	SpeechRecognizer recognizer;

	private RecognizerListener listener = new SpeechResultListener(this);

	private SpeechHelper() {
	}

	private SpeechHelper(Context context) {
		this.context = context;
		SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
		recognizer = SpeechRecognizer.createRecognizer(context, null);
		recognizer.setParameter("domain", "iat");
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("accent", "mandarin ");
		if (this.context != null) {
			FinishClickListener listener = new FinishClickListener(this);
			dialogView = LayoutInflater.from(context).inflate(
					R.layout.dialog_speech, null);
			this.micImage = (ImageView) dialogView
					.findViewById(R.id.speech_img_microphone);
			Resources resources = context.getResources();
			// microphone image follows the input volume level
			LevelListDrawable level = new LevelListDrawable();
			// Levels match the volumes passed to onVolumeChanged: a volume of 10 falls in 6 to 15
			// and shows microphone_1, while 0 to 5 shows microphone_none.
			level.addLevel(0, 5,
					resources.getDrawable(R.drawable.microphone_none));
			level.addLevel(6, 15,
					resources.getDrawable(R.drawable.microphone_1));
			level.addLevel(16, 25,
					resources.getDrawable(R.drawable.microphone_2));
			level.addLevel(25, 100,
					resources.getDrawable(R.drawable.microphone_3));
			this.micImage.setImageDrawable(level);
			this.progressBar = dialogView
					.findViewById(R.id.speech_progress_bar);
			this.finishButton = ((Key) dialogView
					.findViewById(R.id.speech_btn_finish));
			this.finishButton.setOnClickListener(listener);
			dialogView.findViewById(R.id.speech_btn_finish)
					.setOnClickListener(listener);
		}
	}

	public static SpeechHelper getInstance(Context context) {
		// Only the first context is kept; later arguments are ignored.
		if (instance == null)
			instance = new SpeechHelper(context);
		return instance;
	}

	public final void startListening() {
		if (recognizer != null) {
			recognizer.startListening(listener);
		}
	}

	public final boolean showDialog(View anchor) {
		boolean shown = false;
		// Returns false without showing anything when offline, where a toast says so, or when the
		// anchor is null.
		if (!Utils.isNetworkConnected(context))
			Toast.makeText(context, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
		else if (anchor != null) {
			// Restores the listening look, since onEndOfSpeech in an earlier session left the
			// image hidden and the progress bar shown.
			if (micImage != null) {
				micImage.setVisibility(View.VISIBLE);
			}
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			int width = ScreenInfo.screenWidth - 1;
			int height = ScreenInfo.bottomRowHeight - 1;
			PopupWindowManager.getInstance().showPopup(anchor, dialogView,
					Gravity.CENTER, width, height, 0, 0);
			shown = true;
		}
		return shown;
	}
}

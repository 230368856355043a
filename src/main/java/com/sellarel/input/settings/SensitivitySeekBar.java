/*
 * Seek bar preference that also fills two labels in the dialog with the sensitive and insensitive
 * messages from string resources, after the parent has bound the bar and its message.
 */
package com.sellarel.input.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sellarel.input.R;

public class SensitivitySeekBar extends SeekBarPreference {

	private String sensitiveMessage = "";
	private String insensitiveMessage = "";

	public SensitivitySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		sensitiveMessage = context.getResources().getString(
				R.string.handwriting_msg_sensitive);
		insensitiveMessage = context.getResources().getString(
				R.string.handwriting_msg_insensitive);
	}

	@Override
	protected void onBindDialogView(View view) {
		// The parent binds first so the bar, its position and the value message are ready before
		// the extra labels are filled.
		super.onBindDialogView(view);

		TextView sensitiveView = (TextView) view
				.findViewById(R.id.sensitivity_message1);
		sensitiveView.setText(sensitiveMessage);

		TextView insensitiveView = (TextView) view
				.findViewById(R.id.sensitivity_message2);
		insensitiveView.setText(insensitiveMessage);
	}
}

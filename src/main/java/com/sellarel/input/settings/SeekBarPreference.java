/*
 * Dialog preference that maps an integer setting onto a seek bar whose positions are steps of a
 * fixed size above a minimum. The constructor reads the message format, default and max from
 * android attributes, and the minimum and step from a styled array. Binding the dialog turns the
 * stored or default value into a bar position. User drags then update the position and the
 * message. The positive button persists the value and reports it as progress * step + min.
 */
package com.sellarel.input.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellarel.input.R;
import com.sellarel.input.StyleAttrs;

public class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private String messageFormat;
	private int defaultValue;

	private SeekBar seekBar;
	private TextView messageView;

	private int progress = 0;

	private int minValue;
	private int maxValue = 0;
	private int step = 1;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		int resid = attrs
				.getAttributeResourceValue(
						"http://schemas.android.com/apk/res/android", "text", 0);
		if (resid > 0)
			messageFormat = context.getResources().getString(resid);

		defaultValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "defaultValue", 0);
		maxValue = attrs
				.getAttributeIntValue(
						"http://schemas.android.com/apk/res/android", "max", 100);

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleAttrs.seekBarPreference);
		minValue = a.getInt(0, 0);
		step = a.getInt(1, 1);
		a.recycle();
	}

	public final int getValue() {
		// Example: min 10, step 5 and progress 3 give 25.
		return progress * step + minValue;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		seekBar = (SeekBar) view.findViewById(R.id.preference_seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		messageView = (TextView) view.findViewById(R.id.preference_message);

		int value = -1;
		if (this.shouldPersist())
			value = this.getPersistedInt(-1);
		// A negative persisted value, or no persistence at all, falls back to the attribute
		// default.
		if (value < 0)
			value = this.defaultValue;
		// Integer division rounds toward zero, so with min 10 and step 5 a stored 27 lands on
		// position 3 and reads back as 25.
		this.progress = (value - minValue) / step;

		// Example: max 100, min 0 and step 1 give a bar with positions 0 to 100.
		seekBar.setMax((this.maxValue - this.minValue) / this.step);
		seekBar.setProgress(this.progress);

		if (messageFormat != null && messageFormat.length() > 0) {
			String message = String.format(messageFormat, value);
			messageView.setText(message);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			int value = this.getValue();
			if (this.shouldPersist())
				this.persistInt(value);

			this.callChangeListener(value);
			// falls through to dismiss the dialog
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress set by code, such as the setProgress call during binding, is skipped here
		// because binding has already stored that position.
		if (fromUser) {
			this.progress = progress;
			if (messageFormat != null && messageFormat.length() > 0) {
				String message = String.format(messageFormat, this.getValue());
				messageView.setText(message);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

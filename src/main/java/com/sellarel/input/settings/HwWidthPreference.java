/*
 * A seek bar preference for stroke width whose dialog includes a preview view. It applies each
 * progress change to InputSettings immediately, so the preview can redraw.
 */
package com.sellarel.input.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.sellarel.input.R;
import com.sellarel.input.views.HWStrokeWidthView;

public class HwWidthPreference extends SeekBarPreference{

	private HWStrokeWidthView strokeWidthView;
	public HwWidthPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		strokeWidthView = (HWStrokeWidthView)view.findViewById(R.id.view_hw_stroke_width);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		InputSettings.strokeWidth = getValue();
		InputSettings.applyStrokeSettings();
		InputSettings.updateStrokePaint();
		// strokeWidthView is found in onBindDialogView, so progress reported before the dialog is
		// bound only updates the settings.
		if(strokeWidthView != null){
			strokeWidthView.refresh();
		}
	}
}

/*
 * A list preference whose row also shows the current stroke color as the background of an image.
 */
package com.sellarel.input.settings;

import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.input.R;

public class HwColorPreference extends ListPreference{
	private ImageView colorPreview;
	public HwColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setStrokeColor(String color){
		// colorPreview is set only in onBindView, so before the row is bound this call does
		// nothing; parseColor throws IllegalArgumentException for an unparsable string.
		if(colorPreview != null){
			colorPreview.setBackgroundColor(Color.parseColor(color));
		}
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		colorPreview = (ImageView)view.findViewById(R.id.image_stroke_color);
		colorPreview.setBackgroundColor(Color.parseColor(InputSettings.strokeColor));
	}
}

/*
 * Sizes the handwriting touch area after each layout pass to 82% of the laid-out width and 80% of
 * the height, truncated to int; a 500x200 layout gives 410x160.
 */
package com.sellarel.input.keyboard;

import com.sellarel.input.views.LayoutListener;

//layout listener
final class HandwritingLayoutListener implements LayoutListener
{
	final HandwritingKeyboard keyboard;
	HandwritingLayoutListener(HandwritingKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}
	@Override
	public final void onLayout2(boolean changed, int left, int top, int right,
			int bottom)
	{
		if (null != keyboard.handwritingLayout)
		{
			final double HEIGHT_RATIO = 0.80;
			final double WIDTH_RATIO = 0.82;
			keyboard.handwritingLayout.setTouchArea((int)((right - left) * WIDTH_RATIO),
					(int)((bottom - top) * HEIGHT_RATIO));
		}
	}
}

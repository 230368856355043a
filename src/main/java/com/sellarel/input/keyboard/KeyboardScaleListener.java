/*
 * Sets the touch area of the owning keyboard's layout to 80% of each laid-out size, e.g. 500 by
 * 200 pixels gives 400 by 160, with fractions dropped by the int cast.
 */
package com.sellarel.input.keyboard;

import com.sellarel.input.views.LayoutListener;

final class KeyboardScaleListener implements LayoutListener {
	final PinyinLatinKeyboard owner;
	
	KeyboardScaleListener(PinyinLatinKeyboard keyboard) {
		this.owner = keyboard;
	}
	
	@Override
	public final void onLayout2(boolean changed, int left, int top, int right,
			int bottom) {
		if(owner.keyboardLayout != null) {
			owner.keyboardLayout.setTouchArea((int)((right - left)*0.8), (int)((bottom - top)*0.8));
		}
	}
}

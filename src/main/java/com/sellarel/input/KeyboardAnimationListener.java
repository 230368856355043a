/*
 * Animation listener that clears the IME's firstInput flag when an animation starts and sets the
 * nested current view as the input view. When the animation ends, it sets firstInput back to true.
 */
package com.sellarel.input;

import android.view.animation.Animation;

final class KeyboardAnimationListener implements Animation.AnimationListener {
	final SellarelIme ime;

	private KeyboardAnimationListener(SellarelIme ime) {
		this.ime = ime;
	}

	KeyboardAnimationListener(SellarelIme ime, byte unused) {
		this(ime);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		ime.firstInput = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		ime.firstInput = false;
		ime.setInputView(ime.inputViewManager.getCurrentView().getCurrentView());
	}
}

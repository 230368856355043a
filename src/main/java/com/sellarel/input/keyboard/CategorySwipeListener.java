/*
 * Fling listener that pages the category animator: a fast horizontal fling of more than 50 pixels
 * shows the next group when swiping left and the previous group when swiping right. It then posts
 * message 2 to select the shown group.
 */
package com.sellarel.input.keyboard;

import android.view.MotionEvent;

import com.sellarel.input.views.FlingListener;

/** The fling listener on the category. */
final class CategorySwipeListener implements FlingListener {
	final SymbolKeyboard keyboard;

	CategorySwipeListener(SymbolKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Only horizontal speed above 200 counts; slower or shorter flings return false, so the
		// event is not consumed.
		if (Math.abs(velocityX) > 200) {
			if (e1.getX() - e2.getX() > 50) {
				keyboard.categoryAnimator.setInAnimation(keyboard.animations[6]);
				keyboard.categoryAnimator.setOutAnimation(keyboard.animations[7]);
				keyboard.categoryAnimator.showNext();
				// Select the category now shown.
				keyboard.messageHandler.sendEmptyMessage(2);
				return true;
			} else if (e2.getX() - e1.getX() > 50) {
				keyboard.categoryAnimator.setInAnimation(keyboard.animations[4]);
				keyboard.categoryAnimator.setOutAnimation(keyboard.animations[5]);
				keyboard.categoryAnimator.showPrevious();
				// Select the category now shown.
				keyboard.messageHandler.sendEmptyMessage(2);
				return true;
			}
		}
		return false;
	}
}

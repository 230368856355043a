/*
 * Fling listener that pages the symbol table: a fast vertical fling of more than 50 pixels goes to
 * the previous page when swiping down and to the next page when swiping up.
 */
package com.sellarel.input.keyboard;

import android.view.MotionEvent;

import com.sellarel.input.views.FlingListener;

/** The swipe listener for the symbol table. */
final class TableSwipeListener implements FlingListener {
	final SymbolKeyboard keyboard;

	TableSwipeListener(SymbolKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Up and down.
		if (Math.abs(velocityY) > 200) {
			if (e2.getY() - e1.getY() > 50) {
				keyboard.pageUp();
				return true;
			} else if (e1.getY() - e2.getY() > 50) {
				keyboard.pageDown();
				return true;
			}
		}

		// Slow or short flings are left unconsumed.
		return false;
	}
}

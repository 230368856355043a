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
				keyboard.pageIndex--;
				// Already on the first page: clamp and consume the fling without animating.
				if (keyboard.pageIndex < 0) {
					keyboard.pageIndex = 0;
					return true;
				}

				// Any earlier page cannot be the last one.
				keyboard.lastPageReached = false;
				keyboard.symbolTable.setInAnimation(keyboard.animations[2]);
				keyboard.symbolTable.setOutAnimation(keyboard.animations[3]);
				keyboard.symbolTable.showPrevious();
				keyboard.messageHandler.sendEmptyMessage(1);
				return true;
			} else if (e1.getY() - e2.getY() > 50) {
				int childCount = keyboard.symbolTable.getChildCount();

				// Last page.
				if (keyboard.lastPageReached) {
					keyboard.pageIndex = childCount-1;
				} else {
					keyboard.pageIndex++;
					// Get a new page.
					if (keyboard.pageIndex == childCount && !keyboard.lastPageReached) {
						keyboard.layoutSymbols();
						keyboard.symbolTable.addView(keyboard.getOrCreatePage());
					}

					// Is it the last page?
					if (keyboard.pageIndex >= childCount-1 &&
					    keyboard.symbolIndex == keyboard.symbols.length) {
						keyboard.lastPageReached = true;
					}

					keyboard.symbolTable.setInAnimation(keyboard.animations[0]);
					keyboard.symbolTable.setOutAnimation(keyboard.animations[1]);
					keyboard.symbolTable.showNext();
					keyboard.messageHandler.sendEmptyMessage(1);
				}

				return true;
			}
		}

		return false;
	}
}

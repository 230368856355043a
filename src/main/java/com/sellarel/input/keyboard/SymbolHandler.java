package com.sellarel.input.keyboard;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/** Message handler. */
final class SymbolHandler extends Handler {
	/**
	 * Held weakly so queued messages do not keep the keyboard alive.
	 */
	WeakReference keyboardRef;

	public SymbolHandler(SymbolKeyboard keyboard) {
		keyboardRef = new WeakReference(keyboard);
	}

	@Override
	public final void handleMessage(Message msg) {
		SymbolKeyboard keyboard = (SymbolKeyboard)keyboardRef.get();
		// A keyboard already collected has nothing left to update.
		if (keyboard == null) {
			return;
		}

		switch(msg.what) {
		case 1: // Update the up and down buttons.
			keyboard.downButton.setEnabled(true);
			keyboard.upButton.setEnabled(true);
			// Up is disabled on the first page and down once the last page is reached; otherwise
			// both stay enabled.
			if (0 == keyboard.pageIndex) {
				keyboard.upButton.setEnabled(false);
			}
			if (keyboard.lastPageReached) {
				keyboard.downButton.setEnabled(false);
			}
			break;
		case 2: // Select the category now shown.
			keyboard.selectCurrentCategory();
			break;
		case 3: // Rebuild the pages.
			keyboard.resetPages();
			break;
		default:
			break;
		}
	}
}

/*
 * Click listener for the symbol table's keys: clicking a Key sends its label to the manager as key
 * code -6 with feedback.
 */
package com.sellarel.input.keyboard;

import android.view.View;

import com.sellarel.input.views.Key;

final class SymbolKeyClickListener implements View.OnClickListener {
	final SymbolKeyboard keyboard;

	SymbolKeyClickListener(SymbolKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		if (v instanceof Key) {
			Key symbol = (Key) v;
			keyboard.manager.sendKeyWithFeedback(-6, symbol.getLabel());
		}
	}
}

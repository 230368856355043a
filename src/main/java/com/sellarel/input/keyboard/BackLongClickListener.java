/*
 * Long-click listener: on the switch-back button it sends message -1 with "7" through the
 * keyboard's manager, and returns false without consuming the event.
 */
package com.sellarel.input.keyboard;

import android.view.View;

import com.sellarel.input.R;

final class BackLongClickListener implements View.OnLongClickListener {
	final SymbolKeyboard keyboard;

	BackLongClickListener(SymbolKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btn_switch_back:
			keyboard.manager.sendMessage(-1, "7");
			break;
		default:
			break;
		}
		return false;
	}
}

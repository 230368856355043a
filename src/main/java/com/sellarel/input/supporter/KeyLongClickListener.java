/*
 * Marks a long-pressed Key as holdable and shows its sub label as a hint above it;
 * KeyTouchListener then sends that sub label on release. Other views report the long click as
 * unhandled.
 */
package com.sellarel.input.supporter;

import android.view.View;
import android.view.View.OnLongClickListener;

import com.sellarel.input.views.Key;

final class KeyLongClickListener implements OnLongClickListener {
	
	final ImeController owner;
	
	KeyLongClickListener(ImeController owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onLongClick(View view) {
		boolean handled = true;
		if (view instanceof Key) {
			Key key = (Key) view;
			key.setHoldable(true);
			String hint = key.getSubLabel();
			owner.showHint(key, hint);
		} else {
			handled = false;
		}
		return handled;
	}
}

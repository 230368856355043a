/*
 * Touch listener for candidate keys in the nine-key pinyin popup. When the finger lifts over a
 * Key, it stores the key's label as the selected candidate, sends it to the manager as message
 * -14, and dismisses the popup if it is showing.
 */
package com.sellarel.input.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.views.Key;

/** The key touch listener. */
final class KeyReleaseListener implements View.OnTouchListener {
	final PinyinNineKeyboard owner;

	KeyReleaseListener(PinyinNineKeyboard owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent me) {
		final int action = me.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			if (v instanceof Key) {
				Key key = (Key) v;
				owner.setSelectedCandidate(key.getLabel().toString());
				owner.manager.sendMessage(-14, owner.selectedCandidate);
				if ((owner.candidatePopup != null) && owner.candidatePopup.isShowing()) {
					owner.candidatePopup.dismiss();
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
}

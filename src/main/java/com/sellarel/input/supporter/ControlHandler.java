/*
 * Turns ImeController's delayed messages into UI work. MSG_SHOW_HINT asks the current keyboard to
 * show its hint. MSG_HIDE_POPUP dismisses the controller's hint popup.
 */
package com.sellarel.input.supporter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellarel.input.keyboard.BaseKeyboard;

/**
 * Bound to the main looper, whichever thread builds ImeController.
 */
final class ControlHandler extends Handler {

	static final int MSG_SHOW_HINT = 17;
	static final int MSG_HIDE_POPUP = 16;

	final ImeController owner;
	
	ControlHandler(ImeController owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}
	
    @Override
    public final void handleMessage(Message msg) {
    	switch (msg.what) {
		case MSG_SHOW_HINT:
			BaseKeyboard currentView = InputViewManager.getInstance().getCurrentView();
			currentView.onShowHint();
			break;
		case MSG_HIDE_POPUP:
			// A delayed hide can arrive after destroyViews has nulled the popup or after it was
			// already dismissed, so both are checked.
			if (owner.hintPopup != null && owner.hintPopup.isShowing()) {
				owner.hintPopup.dismiss();
			}
			break;
		}
    }
}

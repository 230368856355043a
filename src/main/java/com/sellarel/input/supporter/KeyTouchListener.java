/*
 * Handles touches on Key views for ImeController. Touch down gives feedback and may post a delayed
 * -10 message with the key code. Touch up sends a held key's sub label, or reports the press when
 * the finger stayed near the key.
 */
package com.sellarel.input.supporter;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.sellarel.input.views.Key;

public class KeyTouchListener implements OnTouchListener {

	final ImeController owner;
	
	public KeyTouchListener(ImeController owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		Key currentKey;
		if (view instanceof Key) {
			currentKey = (Key) view;
		} else {
			currentKey = null;
		}
		if (currentKey == null) {
			return false;
        }
		
		int action = motionEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		    // Drops any pending -110 message left by the previous multi-tap press.
		    ImeController.ime.removeMessages(-110);
			
			owner.vibrate();
        	owner.playSound();
        	// Cleared on every down, so only a long press during this touch makes the release send
        	// the sub label.
        	currentKey.setHoldable(false);
        	// Only sticky keys whose code the ime can handle get the delayed -10 message.
        	if(!currentKey.isSticky() || !ImeController.ime.canHandleKey(currentKey.getCode())) {
        		break;
        	}
        	owner.currentKey = currentKey;
        	Message delayed = Message.obtain();
        	delayed.what = -10;
        	delayed.arg1 = owner.currentKey.getCode();
        	ImeController.ime.postDelayedMessage(delayed);
        	break;
			
		case MotionEvent.ACTION_UP:
			ImeController.notifyInputFinished();
        	owner.hideHint(100);
        	
        	if (currentKey.isHoldable()) {
        		ImeController.sendMessage(0, currentKey.getSubLabel());
        		break;
        	}
        	
        	float x = motionEvent.getX();
			float y = motionEvent.getY();
			// The finger may drift up to touchSlop past each edge; at density 2, a 100 px wide key
			// accepts x from -16 to 116.
			boolean touchOut = (x > currentKey.getWidth() + ImeController.touchSlop) || (y > currentKey.getHeight() + ImeController.touchSlop) 
			 || (x < -ImeController.touchSlop) || (y < -ImeController.touchSlop);
			
			if (!touchOut) {
				owner.onKeyPressed(currentKey);
			}
			break;
		}
		// Returning false lets the view's own touch handling run, which is what triggers the long
		// click.
		return false;
		
	}

}

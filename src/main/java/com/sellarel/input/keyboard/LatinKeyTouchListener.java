/*
 * Handles touches on the Latin keyboard's keys: a press may show a hint of the key's label, a
 * release signals that input finished and hides the hint, and every event is then passed on to the
 * base key touch listener.
 */
package com.sellarel.input.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.views.Key;

final class LatinKeyTouchListener extends com.sellarel.input.supporter.KeyTouchListener {
	final PinyinLatinKeyboard owner;
	
	public LatinKeyTouchListener(PinyinLatinKeyboard owner) {
		super(owner.manager);
		this.owner = owner;
				
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		Key key = null;
		if ( v instanceof Key ) {
			key = ( Key ) v;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN :
		    if(InputSettings.showKeyPopup) {
			    if(key != null) {
					int code = key.getCode();
					// Keys with code -2 or -1 never show a hint.
					if(-2 != code && -1 != code) {
						String hintLabel = key.getLabel();
						if(hintLabel != null && hintLabel.length() > 0) {					
							// The hint is upper-cased unless the key already reports upper case.
							if(!key.isUpperCase()) {
								hintLabel = hintLabel.toUpperCase();
							}			
							
							owner.manager.showHint(key, hintLabel);						
						}								
					}
			    }
            }			
			break;
		case MotionEvent.ACTION_UP : 			
			// Every release ends the input and hides the key hint after 100 ms.
			ImeController.notifyInputFinished();
			owner.manager.hideHint(100);			
			break;
		default:
			break;
		}

		return super.onTouch(v, event);
	}

}

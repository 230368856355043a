package com.sellarel.input.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.KeyTouchListener;
import com.sellarel.input.views.Key;

final class LatinTouchListener extends KeyTouchListener
{
	final LatinKeyboard owner;
	public LatinTouchListener(LatinKeyboard owner)
	{
		super(owner.manager);
		this.owner = owner;
	}
	@Override
	public final boolean onTouch(View v, MotionEvent e)
    {
		//cast to key if current view is a key instance
		Key key = (v instanceof Key) ? (Key)v : null;
		switch(e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (InputSettings.showKeyPopup && key != null)
			{
				int keyCode = key.getCode();
				//show popup for keys other than codes -2 and -1
				if(-2 != keyCode 
				&& -1 != keyCode)
				{
					//show popup with the key's label
					String label = key.getLabel();
					// Keys without a label get no popup.
					if(null != label && label.length() > 0)
					{
						// The popup shows the label in upper case when the key is not already
						// upper case. For example, "a" shows "A".
						if(!key.isUpperCase())
						{
							label = label.toUpperCase();
						}
						owner.manager.showHint(key, label);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			ImeController.notifyInputFinished();
			owner.manager.hideHint(100);
			//bypass null key
			if(null == key) return false;
			switch(key.getId())
			{
			case R.id.btn_latin_back: 
				// The back key sends -7 and then -102, resets controller state and skips the
				// default handling.
				ImeController.sendKeyEvent(-7);
				ImeController.sendKeyEvent(-102);
				//reset manager's state to defaults
				owner.manager.resetState();
				return false;
			default:   
				
				break;
			}
			break;
		default:
			
			break;
		}
		//trigger default touch event listener
		return super.onTouch(v, e);
    }
}

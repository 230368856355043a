package com.sellarel.input.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.KeyTouchListener;
import com.sellarel.input.views.Key;

final class NumberTouchListener extends KeyTouchListener
{
	final NumberKeyboard owner;
	public NumberTouchListener(NumberKeyboard owner)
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
		case MotionEvent.ACTION_UP:
			ImeController.notifyInputFinished();
			//bypass null key
			if(null == key) return false;
			switch(key.getId())
			{
			case R.id.btn_switch_back:
				// The switch-back key sends -7 and then -102, resets controller state and skips
				// the default handler.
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

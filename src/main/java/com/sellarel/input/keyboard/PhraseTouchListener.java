/*
 * Touch handling for the phrase keyboard's regions and keys. A down event records which region was
 * touched and clears the expanded flag. On an up event, the comma key shows Chinese punctuation
 * candidates and clears the strokes. The space key clears strokes and then falls through to the
 * default handling. Backspace erases strokes while any exist and otherwise passes to
 * KeyTouchListener, as do all other events.
 */
package com.sellarel.input.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.KeyTouchListener;
import com.sellarel.input.supporter.SymbolTable;
import com.sellarel.input.views.Key;

final class PhraseTouchListener extends KeyTouchListener
{
	final HandwritingPhraseKeyboard owner;
	public PhraseTouchListener(HandwritingPhraseKeyboard owner)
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
		//set active input region
		case MotionEvent.ACTION_DOWN:
			if (R.id.hw_handwriting_region1 == v.getId())
			{
				owner.activeRegion = 1;
			} else if (R.id.hw_handwriting_region2 == v.getId())
			{
				owner.activeRegion = 2;
			}
			owner.expanded = false;
			break;
		case MotionEvent.ACTION_UP:
			ImeController.notifyInputFinished();
			//bypass null key
			if(null == key) return false;
			// While a long press is pending it keeps the up event, so none of the key actions
			// below run.
			if(owner.manager.isLongPressPending()) return false;
			switch(key.getId())
			{
			case R.id.btn_hw_phrase_comma:
				owner.candidates.showCandidates(SymbolTable.chinesePunctuation);
				owner.expanded = true;
				ImeController.sendKeyEvent(-110);
				owner.clearInput();
				return false;
			case R.id.btn_hw_phrase_space: 
				//clear strokes
				owner.clearInput();
				//trigger default processing action
				break;
			case R.id.btn_backspace: 
				if(!owner.firstRegion.hasStrokes() && !owner.secondRegion.hasStrokes())
				{
					return super.onTouch(v, e);
				}
				// Backspace clears the active region first. If clearStrokes returns false there,
				// the other region is cleared instead.
				if(1 == owner.activeRegion)
				{
					if(!owner.firstRegion.clearStrokes())
					{
						owner.secondRegion.clearStrokes();
					}
				} else if(2 == owner.activeRegion)
				{
					if(!owner.secondRegion.clearStrokes())
					{
						owner.firstRegion.clearStrokes();
					}
				}
				owner.expanded = false;
				if(owner.getFilledState() == 0)
				{
					ImeController.sendKeyEvent(-102);
				}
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

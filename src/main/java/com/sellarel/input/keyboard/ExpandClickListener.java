/*
 * Passes a click on the phrase keyboard's expand button to the controller, sending one of three
 * messages chosen by the owner's expanded flag and by whether its candidates view has candidates.
 */
package com.sellarel.input.keyboard;

import android.view.View;

import com.sellarel.input.supporter.ImeController;

final class ExpandClickListener implements View.OnClickListener
{
	final HandwritingPhraseKeyboard owner;
	ExpandClickListener(HandwritingPhraseKeyboard owner)
	{
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) 
	{
		//notify controller according to current state
		if(owner.expanded)
		{
			ImeController.sendMessage(-2, "2");
		} else if(owner.candidates.hasCandidates())
		{
			ImeController.sendMessage(-11, null);
		} else
		{
			ImeController.sendMessage(-5, null);
		}
	}
}

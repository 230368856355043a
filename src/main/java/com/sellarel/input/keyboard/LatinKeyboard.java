/*
 * Latin letter keyboard with no candidate bar. createView builds its touch listener once and binds
 * the keys through the controller for engMode. toggleShift flips between engMode and shiftMode and
 * rebinds the keys for the new mode.
 */
package com.sellarel.input.keyboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;

public final class LatinKeyboard extends BaseKeyboard
{
	private LatinTouchListener touchListener = null;
	
	public LatinKeyboard(SellarelIme service)
	{
		super(service);
	}

	@Override
	public final void createView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		containerView = (ViewGroup)inflater.inflate(R.layout.keyboard_latin, null);
		if(null != containerView)
		{
			if(null == touchListener)
			{
				touchListener = new LatinTouchListener(this);
			}
			mode = KeyboardMode.engMode;
			// setMode is called even though mode was just assigned, because the override also
			// binds each key to the touch listener for that mode.
			setMode(mode);
			super.createView();
		}
	}
	
	@Override
	public final void setMode(final KeyboardMode newMode)
	{
		super.setMode(newMode);
		manager.bindKeys(containerView, newMode, touchListener);
	}
	@Override
	public final void release()
	{
		super.release();
	}
	@Override
	public final int[] getFullGridSize()
	{
		return new int[]{4, 4};
	}
	@Override
	public final boolean hasCandidateBar()
	{
		return false;
	}
	@Override
	public final int getKeyboardType()
	{
		return 8;
	}

	@Override
	public final void toggleShift()
	{
		// Without a view there are no keys to rebind. In any mode other than the two Latin ones,
		// the mode stays as it is but the keys are still rebound.
		if(null == containerView) return;
			if(KeyboardMode.engMode == mode)
			{
				mode = KeyboardMode.shiftMode;
			} else if(KeyboardMode.shiftMode == mode)
			{
				mode = KeyboardMode.engMode;
			}
			manager.bindKeys(containerView, mode, touchListener);
	}
}

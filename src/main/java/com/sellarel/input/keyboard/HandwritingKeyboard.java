/*
 * Single-area handwriting keyboard. createView inflates the layout, hooks the KeyboardLayout's
 * stroke listener and layout listener, and registers the keyboard with the controller both for
 * candidates and as the candidate source. When recognition runs, getRecogMode switches the
 * controller to handwriting input and appends the layout's glyph, at x offset 0, to the
 * controller's shared glyph. onRecogDone then cancels the stroke. Suspend, clear and input-cleared
 * events all go through clearInput, which cancels the current stroke.
 */
package com.sellarel.input.keyboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.supporter.CandidateSource;
import com.sellarel.input.supporter.InputMode;
import com.sellarel.input.supporter.RecogMode;
import com.sellarel.input.views.KeyboardLayout;

/** Full handwriting input keyboard */
public final class HandwritingKeyboard extends BaseKeyboard implements CandidateSource
{
	KeyboardLayout handwritingLayout = null;
	public HandwritingKeyboard(SellarelIme service)
	{
		super(service);
	}
	
	@Override
	public final void onHide()
	{
		//clear cached point in handwriting layer
		handwritingLayout.resetLastTap();
	}

	@Override
	public final void createView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		containerView = (ViewGroup)inflater.inflate(
				R.layout.keyboard_handwriting, null);
		if(null != containerView)
		{
			// With mode none, isEnglishMode and isPinyinMode both return false for this keyboard.
			mode = KeyboardMode.none;
			handwritingLayout = (KeyboardLayout)containerView
			.findViewById(R.id.handwriting_keyboard);
			handwritingLayout.setListener(this);
			handwritingLayout
					.setLayoutListener(new HandwritingLayoutListener(this));
			manager.setKeyTouchListeners(containerView, 
					manager.getTouchListener());
			//register this keyboard with the controller
			manager.bindCandidates(this);
			manager.setCandidateSource(this);
			super.createView();
		}
	}
	@Override
	public final void onStartInput(EditorInfo attribute)
	{
		super.onStartInput(attribute);
		// Re-registers as the candidate source on every start, because the phrase keyboard also
		// sets itself as the controller's candidate source in its own createView and onStartInput.
		manager.setCandidateSource(this);
	}
	@Override
	public final void release()
	{
		super.release();
	}
	@Override
	public final int getKeyboardType()
	{
		return 2;
	}

	@Override
	public final RecogMode getRecogMode()
	{
		manager.setInputMode(InputMode.handwriting);
		manager.getHandwritingGlyph().appendGlyph(
				handwritingLayout.getGlyph(), 0);
		return RecogMode.wordRecog;
	}
	@Override
	public final void onRecogDone()
	{
		handwritingLayout.cancelStroke();
	}

	@Override
	public final void onReleaseViews()
	{
		if(null != handwritingLayout)
		{
			handwritingLayout.releaseBitmap();
		}
		super.onReleaseViews();
	}

	@Override
	public final void onSuspend()
	{
		clearInput();
	}

	@Override
	public final void clearInput()
	{
		if(null != handwritingLayout)
		{
			handwritingLayout.cancelStroke();
		}
	}

	@Override
	public final void onInputCleared()
	{
		clearInput();
	}
}

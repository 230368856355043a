package com.sellarel.input.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.InputViewManager;
import com.sellarel.input.supporter.SkinManager;
import com.sellarel.input.views.BaseCandidates;
import com.sellarel.input.views.Key;

/**
 * Shared state and default behaviour for every keyboard. getView() creates the view lazily.
 * Candidate calls go to an optional BaseCandidates, and most default hooks do nothing.
 */
public abstract class BaseKeyboard
{
	protected ViewGroup containerView;
	protected SellarelIme ime;
	protected Context context;
	protected ImeController manager;
	protected BaseKeyboard subKeyboard = null;
	/**
	 * This default holds until a subclass's createView() assigns its own mode.
	 */
	protected KeyboardMode mode = KeyboardMode.pinyinMode;
	/**
	 * markNeedsRebuild() sets this flag, and the next getView() clears it after building a new
	 * view.
	 */
	private boolean needsRebuild = false;
	/**	get type of this keyboard */
    public abstract int getKeyboardType();
    /** initialize data and prepare communication with the controller */
	public BaseKeyboard(SellarelIme service)
	{
		ime = service;
		context = ime.getApplicationContext();
		manager = ImeController.getInstance();
	}
	/**
	 * Initialize view of this keyboard. Make sure you invoke 
	 * {@code super.createView()} at the end of {@code createView()} of 
	 * subclass, so as to set the default keyboard background.
	 */
	public void createView()
	{
		// If a subclass fails to inflate, containerView stays null and no background is set.
		if(null != containerView)
		{
			SkinManager skin = SkinManager.getInstance(context);
			Drawable background = skin.getDefaultBackground();
			containerView.setBackgroundDrawable(background);
		}
	}
	/**
	 * Called when it is to use this keyboard. Updates the enter key
	 * according to the editor options and resets the candidates.
	 * @param attribute it contains target editor view's features, may
	 * be {@code null}.
	 */
	public void onStartInput(EditorInfo attribute)
	{
		// With a null attribute, the previous imeOptions stay in place for refreshEnterKey().
		if(null != attribute)
		{
			imeOptions = attribute.imeOptions;
			updateEnterKey(imeOptions);
		}
		if(null != candidates)
		{
			candidates.reset();
		}
	}
	/**
	 * Called when this keyboard no longer shows up.
	 */
	public void onHide()
	{
	
	}
    /**
     * Check whether candidate(s) will show up for input of this mode
     * @return <code>true</code> if candidate(s) will show up otherwise false
     */
    public boolean shouldShowCandidates()
    {
    	return false;
    }
    protected BaseCandidates candidates = null;
    /**
     * Set candidates view which is capable of displaying candidate list
     * and some user interaction.
     * @param view candidate view
     * @see BaseCandidates
     */
    public final void setCandidates(BaseCandidates view)
    {
    	candidates = view;
    }
    /**
     * Set alternative keyboard.
     * @param keyboard alternative keyboard to switch to
     */
    public final void setSubKeyboard(BaseKeyboard keyboard)
    {
    	subKeyboard = keyboard;
    }
    /** Get typed sub keyboard if any */
    public final BaseKeyboard getSubKeyboard()
    {
    	return subKeyboard;
    }
    /** Check whether the keyboard is in English or shift mode */
    public final boolean isEnglishMode()
    {
    	// Shift state also counts as English.
    	return (KeyboardMode.engMode == mode)
    		|| (KeyboardMode.shiftMode == mode);
    }
    /** Check whether the keyboard is in pinyin mode */
    public final boolean isPinyinMode()
    {
    	return (KeyboardMode.pinyinMode == mode);
    }
    /**
     * Change sub mode of the keyboard, for example, English and Pin Yin, etc.
     * 
     * @param newMode new sub mode for keyboard to switch
     */
    public void setMode(final KeyboardMode newMode)
    {
    	mode = newMode;
    }
    /** Get grid size of this keyboard */
    public int[] getGridSize()
    {
    	// Each call returns a fresh array, so callers may modify it.
    	return new int[]{1,1};
    }

    /** Get full grid size of this keyboard */
    public int[] getFullGridSize()
    {
    	return new int[]{1,4};
    }

    /** Show hint popup if needed. Does nothing by default. */
    public void onShowHint()
    {
    	//do nothing by default
    }
    /** update enter key icon according to field option information */
    public final void updateEnterKey(int option)
    {
    	// Before the view exists there is nothing to update.
    	if(null == containerView) return;
    	Key key = (Key)containerView.findViewById(R.id.btn_enter);
    	if(null != key)
    	{
    		//field asks for no enter action
    		if((option & EditorInfo.IME_FLAG_NO_ENTER_ACTION) > 0)
    		{
    			// The no-enter-action flag beats any action bits. For example, IME_ACTION_SEND |
    			// IME_FLAG_NO_ENTER_ACTION still shows the plain enter icon.
    			key.setAllIcons(R.drawable.enter);
    			return;
    		}
    		//icon according to the field's action
    		switch(option & EditorInfo.IME_MASK_ACTION)
    		{
    		// IME_MASK_ACTION keeps only the action bits, so other flags in the options don't
    		// prevent a match.
    		case EditorInfo.IME_ACTION_SEND:
    			key.setAllIcons(R.drawable.send);
    			break;
    		case EditorInfo.IME_ACTION_NEXT:
    			key.setAllIcons(R.drawable.next);
    			break;
    		case EditorInfo.IME_ACTION_DONE:
    			key.setAllIcons(R.drawable.done);
    			break;
    		case EditorInfo.IME_ACTION_SEARCH:
    			key.setAllIcons(R.drawable.search);
    			break;
    		default:
    			// Unspecified, none, go and any other action fall back to the plain enter icon.
    			key.setAllIcons(R.drawable.enter);
    			break;
    		}
    	}
    }
    /** Check whether we need to show candidate bar */
    public boolean hasCandidateBar()
    {
    	return true;
    }
    /** set keyboard view's height */
    public void adjustHeight()
    {
    	if(null != containerView)
    	{
    		// Only the height changes; width and other layout parameters stay as they are.
    		containerView.getLayoutParams().height = ScreenInfo.bottomRowHeight;
    	}
    }
    /** Check whether it is allowed to toggle gesture at this keyboard */
    public boolean supportsGesture()
    {
    	return true;
    }
    /** Check whether SPACE key is usable */
    public boolean isSpaceEnabled()
    {
    	return true;
    }
    /** Check whether the first candidate may be previewed as composing text */
    public boolean canSpace()
    {
    	return supportsGesture();
    }
    /** Close popups of this keyboard, does nothing by default */
    public void dismissPopup()
    {
    	
    }
    /** Refresh the text picture icon of the candidates view */
    public final void updateIconState()
    {
    	if(null != candidates)
    	{
    		candidates.updateIconState();
    	}
    }
    /**
     * Get related view of this keyboard. It creates the view when
     * there is none yet or a rebuild has been requested.
     * 
     * @return view of this keyboard
     */
    public final View getView()
    {
    	// The first call, or the first call after markNeedsRebuild(), inflates a new view. Later
    	// calls return the cached one.
    	if(null == containerView || needsRebuild)
    	{
    		createView();
    		needsRebuild = false;
    	}
    	return containerView;
    }
    /** Get current view with no view allocation triggered */
    public final View getCurrentView()
    {
    	return containerView;
    }
    /**
     * Set flag indicating that this keyboard should be rebuilt.
     */
    public final void markNeedsRebuild()
    {
    	needsRebuild = true;
    }
    /** Release controllers of this keyboard and hide it */
    public void release()
    {
    	// Subclass views are released first, while their fields still point to them.
    	onReleaseViews();
    	// With containerView cleared, the next getView() builds a fresh view.
    	containerView = null;
    	subKeyboard = null;
    	manager = null;
    }
    /** release views of this keyboard */
    public void onReleaseViews()
    {
    	//to be overridden to release views
    }

    public void onSuspend()
    {
    	//to be overridden to handle suspend event
    }

    public void clearInput()
    {
    	//to be overridden to clear current input
    }

    /** Hide necessary views when current input is cleared */
    public void onInputCleared()
	{
    	resetCandidates();
	}
    /** reset candidate bar */
	public final void resetCandidates()
    {
    	if(null != candidates)
    	{
    		candidates.clear();
    	}
    }
    /** clear candidate bar */
    public void clearCandidates()
    {
    	if(null != candidates)
    	{
    		candidates.clear();
    	}
    }
    /** Switch between normal and shift state, does nothing by default */
    public void toggleShift()
    {
    	
    }
    /**
     * Called with an updated candidate list, does nothing by default
     * @param list new candidates
     */
    public void onCandidatesUpdated(String[] list)
    {
    	
    }

    /** Get text of current candidate */
    public final String getCandidateText()
    {
    	// Returns null when no candidates view has been set.
    	return (null == candidates) ? null : candidates.getCurrentText();
    }

    /**
     * The parameter hides the field, so the field is reached through this.candidates. The call is
     * ignored when no view has been set.
     */
    public void showCandidates(String[] candidates)
    {
    	if(null != this.candidates)
    	{
    		this.candidates.showCandidates(candidates);
    	}
    }
    /** Check whether there are candidates to show */
	public final boolean hasCandidates()
    {
    	return (null == candidates) ? false : candidates.hasCandidates();
    }
	/** show next page of candidates */
	public final void nextCandidatePage()
    {
    	// Requires setCandidates() to have been called with a view.
    	candidates.nextPage();
    }
	/** Get specified candidate text */
	public final String getCandidate(int index)
    {
    	// Requires setCandidates() to have been called with a view.
    	return candidates.getCandidateText(index);
    }
	public final void flipCandidates()
    {
    	if(null != candidates)
    	{
    		candidates.flip();
    	}
    }
	/** Confirm current candidate */
	public final void confirmCandidate()
    {
    	// Does nothing when the list is empty.
    	if(null != candidates && candidates.hasCandidates())
    	{
    		candidates.confirm();
    	}
    }
	/** Handle arrow key presses for candidate list */
    public final void handleArrowKey(int keyCode)
	{
		// Arrow keys move the selection only when candidates exist; other key codes are ignored.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(hasCandidates()) candidates.selectNext();
				break;
				
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if(hasCandidates()) candidates.selectPrevious();
				break;
				
			case KeyEvent.KEYCODE_DPAD_UP:
				if(hasCandidates()) candidates.previousPage();
				break;
				
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(hasCandidates()) candidates.nextPage();
				break;
			default:
				
				break;
		}
	}
	/**
	 * Called when input restarts in the editor; updates the enter key
	 * according to the editor options.
	 * @param attribute target editor view's features
	 */
	public void onRestartInput(EditorInfo attribute)
	{
		// Unlike in onStartInput, attribute must not be null here.
		imeOptions = attribute.imeOptions;
		updateEnterKey(imeOptions);
	}
	/**
	 * Last editor options seen, reused by refreshEnterKey(). The value is 0 until the first start
	 * or restart, which gives the plain enter icon.
	 */
	private int imeOptions;

	/** Update enter key icon with the last known editor options */
	public final void refreshEnterKey()
	{
		updateEnterKey(imeOptions);
	}

	/** Check current mode of this keyboard */
	public final KeyboardMode getMode()
	{
		return mode;
	}
	/**
	 * Load sub keyboard with the given id
	 */
	public final void loadSubKeyboard(int id)
	{
		// Replaces any keyboard set through setSubKeyboard().
		subKeyboard = InputViewManager.getInstance().viewAt(id);
	}
}

/*
 * Latin keyboard with a handwriting area that acts as its own candidate source. createView
 * inflates the layout, hooks up the handwriting view, its 80% touch scaling and the key touch
 * listener, then binds keys and candidates through the manager. setMode turns handwriting input
 * off in English mode and on in pinyin mode and rebinds the keys. getRecogMode and onRecogDone
 * bracket a recognition: the first chooses the recognition type and passes the drawn glyph to the
 * manager, the second may post a candidate-table message and cancels the stroke.
 */
package com.sellarel.input.keyboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.supporter.CandidateSource;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.InputMode;
import com.sellarel.input.supporter.RecogMode;
import com.sellarel.input.views.Key;
import com.sellarel.input.views.KeyboardLayout;

public final class PinyinLatinKeyboard extends BaseKeyboard implements CandidateSource {
	/**
	 * Package-visible so KeyboardScaleListener can resize its touch area; null before createView
	 * and after release.
	 */
	KeyboardLayout keyboardLayout = null;
	private LatinKeyTouchListener touchListener = null;
	private Key sepaKey = null;
	/**
	 * Set by getRecogMode and read by onRecogDone, so onRecogDone reflects the last recognition
	 * request.
	 */
	private RecogMode recogType;

	public PinyinLatinKeyboard(SellarelIme sellarelIme) {
		super(sellarelIme);
	}
	
	@Override
	public final boolean shouldShowCandidates() {
		return true;
	}

	@Override
	public final void onHide() {
		keyboardLayout.resetLastTap();
	}

	@Override
	public final void createView() {
		containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.keyboard_pin_latin, null);
		
		if(containerView != null) {
			keyboardLayout = (KeyboardLayout)containerView.findViewById(R.id.pinyin_latin_keyboard);	
			keyboardLayout.setListener(this);
			keyboardLayout.setLayoutListener(new KeyboardScaleListener(this));
			keyboardLayout.useShortTimeout();
			
			// The listener must exist before setMode, because setMode binds keys with it.
			if(touchListener == null) {
				touchListener = new LatinKeyTouchListener(this);				
			}
			
			this.setMode(mode);
			
			sepaKey = (Key) keyboardLayout.findViewById(R.id.btn_sepa);
			manager.bindCandidates(this);
			manager.setCandidateSource(this);
			
			super.createView();
		}
	}
	
	@Override
	public final void onStartInput(EditorInfo attribute) {
		super.onStartInput(attribute);
		manager.setCandidateSource(this);
		
		if(keyboardLayout != null && keyboardLayout.hasStroke()) {
			keyboardLayout.clearStroke();
		}
		// The separator key icon follows the IME's separator setting at each input start, while
		// onRestartInput always resets it to the off icon.
		updateSepaKey(ime.isSeparatorEnabled());
	}
	
	@Override
	public final void setMode(KeyboardMode curMode) {
		super.setMode(curMode);		
		if(keyboardLayout != null) {
			if(isEnglishMode()) {
				keyboardLayout.setInputEnabled(false);
			} else if(isPinyinMode()) {
				keyboardLayout.setInputEnabled(true);
			}
		}
		
		manager.bindKeys(containerView, curMode, touchListener);
	}
	
	public final void updateSepaKey(boolean isEnabled) {
		if(sepaKey != null) {
			if(isEnabled) {
				sepaKey.setIconResourceForMode(R.drawable.sepaed, KeyboardMode.pinyinMode);
			} else {
				sepaKey.setIconResourceForMode(R.drawable.sepa, KeyboardMode.pinyinMode);
			}
		}
	}
	
	@Override
	public final void onRestartInput(EditorInfo attribute) {
		super.onRestartInput(attribute);
		updateSepaKey(false);
	}
	
	@Override
	public final void release() {
		super.release();
		this.keyboardLayout = null;
	}

	@Override
	public final int[] getFullGridSize() {
		// English mode uses a 4 by 4 grid, other modes a single row of 4.
		return isEnglishMode() ? new int[]{4, 4} : new int[]{1, 4};
	}

	@Override
	public final int getKeyboardType() {
		return 0;
	}

	@Override
	public final RecogMode getRecogMode() {
		recogType = RecogMode.wordRecog;
		
        InputMode inputMode = manager.getInputMode();
        // Pinyin input gets pinyin candidate recognition; any other input mode is switched to
        // handwriting and keeps word recognition.
        switch (inputMode) {           
            case pinyinInput:           	
            	recogType = RecogMode.pinyinCandRecog;
            	break;
            default:
                manager.setInputMode(InputMode.handwriting);
                break;
        }

        // Requires keyboardLayout, so this runs only between createView and release.
        manager.getHandwritingGlyph().appendGlyph(keyboardLayout.getGlyph(), 0);
        return recogType;
	}
	
	@Override
	public final void onRecogDone() {
		if(RecogMode.pinyinCandRecog == recogType && InputSettings.showCandidateTable) {
			ImeController.sendMessage(-11, null);
		}
		keyboardLayout.cancelStroke();
	}
	
	@Override
	public final void onReleaseViews() {
		if(keyboardLayout != null) {
			keyboardLayout.releaseBitmap();
		}
		
		super.onReleaseViews();
	}
	
	/**
	 * Switch between English and shift keyboard layout.
	 */
	@Override
	public final void toggleShift() {
		if(containerView != null) {
			if(KeyboardMode.engMode == mode) {
				setMode(KeyboardMode.shiftMode);
			} else if(KeyboardMode.shiftMode == mode) {
				setMode(KeyboardMode.engMode);
			}
			
			manager.bindKeys(containerView, mode, touchListener);
		}
		
	}
	
	@Override
	public final void onSuspend() {
		if(keyboardLayout != null) {
			keyboardLayout.cancelStroke();
		}
	}
	
	@Override
	public final void clearInput() {
		// Clearing input only cancels any pending stroke.
		this.onSuspend();
	}
}

/*
 * Nine-key pinyin keyboard with a handwriting area whose first row shows pinyin candidates.
 * onCandidatesUpdated fills that row, turning its last key into a more button when candidates
 * overflow, and showCandidates opens a three-column grid popup sized from the keyboard. resetKeys
 * returns the row to normal pinyin keys and closes the popup; it runs on pinyin mode, null
 * candidates and cleared input. Recognition pairs getRecogMode with onRecogDone, and release drops
 * the popup and its views.
 */
package com.sellarel.input.keyboard;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.supporter.CandidateSource;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.InputMode;
import com.sellarel.input.supporter.RecogMode;
import com.sellarel.input.supporter.SkinManager;
import com.sellarel.input.views.Key;
import com.sellarel.input.views.KeyboardLayout;

/**
 * Display Chinese Pinyin characters popup.
 */
public final class PinyinNineKeyboard extends BaseKeyboard implements CandidateSource {
	private SymbolAdapter candidateAdapter = null;
	KeyReleaseListener candidateTouchListener = null;
	PopupWindow candidatePopup;
	private GridView candidateGrid = null;
	private ViewGroup firstRow = null;
	KeyboardLayout keyboardLayout = null;
	/**
	 * After onCandidatesUpdated, the number of candidates placed in the first row.
	 */
	private int candidateIndex = 0;
	
	private RecogMode recogType;

	@Override
	public final int[] getGridSize() {		
		return new int[]{1, 1};
	}

	public PinyinNineKeyboard(SellarelIme sellarelIme) {
		super(sellarelIme);
		
		if(candidateTouchListener == null) {
			candidateTouchListener = new KeyReleaseListener(this);
		}
	}

	/**
	 * Latest candidates in non-English modes; null resets the first row.
	 */
	String[] pinyinCandidates = null;
	/**
	 * Label of the chosen candidate, matched case-insensitively against first-row keys; cleared on
	 * each candidate update.
	 */
	String selectedCandidate = "";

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
		containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.keyboard_pin_nine, null);
		
		if(null == containerView) {
			return;
		}
		
		keyboardLayout = (KeyboardLayout)containerView.findViewById(R.id.pinyin_nine_keyboard);
		keyboardLayout.setListener(this);
		keyboardLayout.setLayoutListener(new PopupSizeListener(this));
		
		firstRow = (ViewGroup) containerView.findViewById(R.id.pin_nine_row1);

		this.setMode(mode);

		manager.setCandidateSource(this);
		manager.bindCandidates(this);

		View candidatePopupView = LayoutInflater.from(context).inflate(R.layout.pinyin_cand_dialog, null);
		candidateGrid = (GridView) candidatePopupView.findViewById(R.id.pinyin_cand_grid);
		candidateGrid.setNumColumns(3);
		
		candidateAdapter = new SymbolAdapter(this);
		
		candidateGrid.setAdapter(candidateAdapter);
		// Zero size until showCandidates sets it from the keyboard's size; the popup takes focus.
		candidatePopup = new PopupWindow(candidatePopupView, 0, 0, true);
		
		candidatePopup.setBackgroundDrawable(new ColorDrawable());
		candidatePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

		if (null != candidatePopup && candidatePopup.isShowing()) {
			candidatePopup.dismiss();
		}

		super.createView();
	}
	
	@Override
	public final void onStartInput(EditorInfo attribute) {
		super.onStartInput(attribute);
		manager.setCandidateSource(this);
		
		if(keyboardLayout != null && keyboardLayout.hasStroke()) {
			keyboardLayout.clearStroke();
		}
	}
	
	@Override
	public final void setMode(KeyboardMode curMode) {
		super.setMode(curMode);		
		if(keyboardLayout != null) {
			if(isPinyinMode()) {
				resetKeys();
				keyboardLayout.setInputEnabled(true);
			} else if(isEnglishMode()) {
				keyboardLayout.setInputEnabled(false);
			}
		}
		
		manager.bindKeys(containerView, curMode, null);
	}

	/**
	 * Marks selected each first-row key whose label equals src ignoring case and unselects the
	 * rest, e.g. "ZHI" selects a key labelled "zhi"; children that aren't keys are left alone.
	 */
	public final void setSelectedCandidate(String src) {
		selectedCandidate = src;
		if (firstRow != null) {
			int cnt = firstRow.getChildCount();
			View v;
			for (int i = 0; i < cnt; i++) {
				v = firstRow.getChildAt(i);
				if (v instanceof Key) {
					Key bt = (Key) v;
					if (selectedCandidate.equalsIgnoreCase(bt.getLabel())) {
						bt.setSelected(true);
					} else {
						bt.setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * Sizes the popup to 80% of the keyboard width and 88% of its height, e.g. 1000 by 500 gives
	 * 800 by 440, and centers it on the keyboard; requires createView to have run.
	 */
	public final void showCandidates() {
		candidateGrid.setAdapter(candidateAdapter);
		int width = (int) (containerView.getWidth() * 0.8);
		int height = (int) (containerView.getHeight() * 0.88);
		candidatePopup.setWidth(width);

		candidatePopup.setHeight(height);
		candidatePopup.showAtLocation(containerView, Gravity.CENTER, 0, 0);
	}

	@Override
	public final void onCandidatesUpdated(String[] candidates) {		
		// Only English mode ignores updates; shift mode still fills the row.
		if (KeyboardMode.engMode != mode) {
			pinyinCandidates = candidates;
			if(pinyinCandidates == null) {
				resetKeys();
				return;
			}
			
			if (null != firstRow) {
				candidateIndex = 0;
				int colCnt = firstRow.getChildCount();
				// Counts include non-key children, so the more slot is the row's last child, and a
				// non-key there gives no more button.
				boolean hasMore = pinyinCandidates.length > colCnt;
				
				// Example: 5 keys and 7 candidates fill keys 0 to 3, make key 4 the more button
				// and leave candidateIndex at 4; 5 keys and 3 candidates fill keys 0 to 2 and
				// blank and disable keys 3 and 4.
				for (int i = 0; i < colCnt; i++) {
					View v = firstRow.getChildAt(i);
					if (!(v instanceof Key)) {
						continue;
					}

					Key key = (Key) v;
					// When the candidates overflow the row, the last key becomes a "more" button.
					if (hasMore && (colCnt - 1) == i) {
						// The more key is given the delete code, uses the shared touch listener
						// and shows only an icon; the loop stops there.
						key.setEnabled(true);
						key.setOnTouchListener(manager.getTouchListener());
						key.setDeleteCode();
						key.setLabel("");
						key.setIconResource(R.drawable.more);				
						break;
					}

					if (candidateIndex < pinyinCandidates.length) {
						key.setLabel(pinyinCandidates[candidateIndex]);
						key.setOnTouchListener(this.candidateTouchListener);	
						key.setUpperCase(true);
						key.setEnabled(true);
						key.setTextSizeSp(14);
						candidateIndex++;
					} else {
						key.setLabel("");
						key.setEnabled(false);
					}

					// Candidate and blank keys drop any icon, such as the more icon from an
					// earlier update, and lose selection.
					key.setIconResource(-1);
					key.setSelected(false);
				}
			}
			selectedCandidate = "";
		}
	}

	/**
	 * Returns first-row keys to pinyin mode with the shared touch listener, lower case, skin text
	 * size and no selection, undoing candidate display; labels and icons aren't set here.
	 */
	private void resetKeys() {	
		if (null != candidatePopup && candidatePopup.isShowing()) {
			candidatePopup.dismiss();
		}		
		
		if (null == firstRow) {
			return;
		}

		int colCnt = firstRow.getChildCount();
		Key key;
		for (int i = 0; i < colCnt; i++) {
			View v = firstRow.getChildAt(i);
			if(v instanceof Key) {
				key = (Key) v;
				key.setMode(KeyboardMode.pinyinMode);
				key.setOnTouchListener(manager.getTouchListener());
				key.setUpperCase(false);
				key.setEnabled(true);
				key.setTextSizeSp(SkinManager.keyTextSize);
				key.setSelected(false);
			}			
		}
	}

	@Override
	public final void release() {
		super.release();

		this.keyboardLayout = null;	
		// A popup still showing is closed before it is dropped.
		dismissPopup();
		candidatePopup = null;
		candidateAdapter = null;
		candidateGrid = null;
	}

	@Override
	public final int[] getFullGridSize() {
		// English mode uses a 4 by 3 grid, other modes one row of 3.
		return isEnglishMode() ? new int[]{4, 3} : new int[]{1, 3};
	}

	@Override
	public final int getKeyboardType() {
		return 1;
	}

	public final String getSelectedCandidate() {
		return selectedCandidate;
	}
	
	@Override
	public final RecogMode getRecogMode() {
		recogType = RecogMode.wordRecog;
		
        InputMode inputMode = manager.getInputMode();
        switch (inputMode) {           
            case pinyinInput:           	
            	recogType = RecogMode.pinyinCandRecog;
            	break;
            default:
                manager.setInputMode(InputMode.handwriting);
                break;
        }

        manager.getHandwritingGlyph().appendGlyph(keyboardLayout.getGlyph(), 0);
        return recogType;
	}
	
	@Override
	public final void onRecogDone() {
		// Unlike the Latin keyboard, the stroke is cancelled before the candidate-table message is
		// posted.
		keyboardLayout.cancelStroke();
		if(RecogMode.pinyinCandRecog == recogType && InputSettings.showCandidateTable) {
			ImeController.sendMessage(-11, null);
		}
	}
	
	@Override
	public final void dismissPopup() {
		if (null != candidatePopup && candidatePopup.isShowing()) {
			candidatePopup.dismiss();
		}
	}

	@Override
	public final void onReleaseViews() {
		if(keyboardLayout != null) {
			keyboardLayout.releaseBitmap();
		}
		
		super.onReleaseViews();
	}
	
	@Override
	public final void toggleShift() {
		// Only English and shift modes swap; pinyin mode is left unchanged, and setMode rebinds
		// the keys.
		if(containerView == null) {
			return;
		}
		
		if(KeyboardMode.engMode == mode) {
			setMode(KeyboardMode.shiftMode);
		} else if(KeyboardMode.shiftMode == mode) {
			setMode(KeyboardMode.engMode);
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
		this.onSuspend();
	}
	
	@Override
	public final void onInputCleared() {
		super.onInputCleared();
		if(KeyboardMode.pinyinMode == mode) {
			resetKeys();
		}
	}
}

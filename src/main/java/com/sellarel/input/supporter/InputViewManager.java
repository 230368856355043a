/*
 * Holds the ten keyboard views built by init and tracks the current one. The list order is the
 * index that InputSettings.keyboardType selects in init and that viewAt reads. getCandidateMode
 * maps the current keyboard's type to a candidate mode number. refreshAll, destroy and
 * onConfigChanged act on every view. init must run before any method that reads views, currentView
 * or ime.
 */
package com.sellarel.input.supporter;

import android.view.View;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.keyboard.BihuaKeyboard;
import com.sellarel.input.keyboard.BaseKeyboard;
import com.sellarel.input.keyboard.CandidateKeyboard;
import com.sellarel.input.keyboard.CandidateTable;
import com.sellarel.input.keyboard.HandwritingKeyboard;
import com.sellarel.input.keyboard.HandwritingPhraseKeyboard;
import com.sellarel.input.keyboard.LatinKeyboard;
import com.sellarel.input.keyboard.NumberKeyboard;
import com.sellarel.input.keyboard.PinyinLatinKeyboard;
import com.sellarel.input.keyboard.PinyinNineKeyboard;
import com.sellarel.input.keyboard.SymbolKeyboard;
import com.sellarel.input.settings.InputSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InputViewManager {
	
	private static InputViewManager instance = null;
	/**
	 * Untyped list of BaseKeyboard; null before init and after destroy.
	 */
	private List views = null;
	
	private BaseKeyboard currentView;
	private SellarelIme ime = null;

	private InputViewManager() {}
	
	public static InputViewManager getInstance() {
		if (instance == null) {
			instance = new InputViewManager();
		}
		return instance;
	}

	/**
	 * Indexes in init order, so 0 is PinyinLatinKeyboard and 9 is CandidateKeyboard; an index
	 * outside 0 to 9 throws.
	 */
	public final BaseKeyboard viewAt(final int index) {
		return (BaseKeyboard) views.get(index);
	}
	
	/**
	 * Builds a fresh list on each call; InputSettings.keyboardType must be 0 to 9 to pick the
	 * current view.
	 */
	public final void init(SellarelIme _ime) {
		ime = _ime;
		views = new ArrayList();
		views.add(new PinyinLatinKeyboard(_ime));
		views.add(new PinyinNineKeyboard(_ime));
		views.add(new HandwritingKeyboard(_ime));
		views.add(new HandwritingPhraseKeyboard(_ime));
		views.add(new BihuaKeyboard(_ime));
		views.add(new SymbolKeyboard(_ime));
		views.add(new CandidateTable(_ime));
		views.add(new NumberKeyboard(_ime));
		views.add(new LatinKeyboard(_ime));
		views.add(new CandidateKeyboard(_ime));
		
		currentView = (BaseKeyboard) views.get(InputSettings.keyboardType);
	}
	
	public final void setCurrentView(BaseKeyboard currentView) {
		this.currentView = currentView;
	}
	
	public final BaseKeyboard getCurrentView() {
		return currentView;
	}
	
	public final BaseKeyboard getAlternateView() {
		return currentView.getSubKeyboard();
	}

	/**
	 * Only marks views for rebuilding; nothing is rebuilt here.
	 */
	public final void refreshAll() {
		if (views != null) {
			for (Iterator iterator = views.iterator(); iterator.hasNext();) {
				BaseKeyboard view = (BaseKeyboard) iterator.next();
				view.markNeedsRebuild();
			}
		}
	}
	
	/**
	 * Reads the type the view reports, not its position in the list.
	 */
	public final int getCurrentIndex() {
		return currentView.getKeyboardType();
	}
	
	public final View getCurrentRootView() {
		return currentView != null ? currentView.getCurrentView() : null;
	}
	
	/**
	 * Type 0 in English gives 2. Type 1 gives 1 in pinyin and 3 in English. Type 2 gives 4, type
	 * 3 gives 5. Everything else gives 0.
	 */
	public final int getCandidateMode() {
		int mode = 0;
		int keyboardType = currentView.getKeyboardType();
		switch (keyboardType) {
		case 0:
			if (currentView.isEnglishMode()) {
				mode = 2;
			}
			break;
		case 1:
			if (currentView.isPinyinMode()) {
				mode = 1;
			} else if (currentView.isEnglishMode()) {
				mode = 3;
			}
			break;
		case 2:
			mode = 4;
			break;
		case 3:
			mode = 5;
			break;
		}
		return mode;
	}
	
	/**
	 * Marks every view stale, then hands the current keyboard's view to the ime.
	 */
	public final void refreshInputView() {
		refreshAll();
		ime.setInputView(currentView.getView());
	}
	
	/**
	 * True only in English mode, and then only when the editor asks for the symbol keyboard type
	 * or intelligent English is off; onKeyPressed uses it to choose multi-tap composing.
	 */
	public final boolean shouldShowCompose() {
		return currentView.isEnglishMode() 
				&& ((KeyboardType.symbol == ime.getEditorKeyboardType()) 
						|| !InputSettings.intelligentEnglish);
	}
	
	public final boolean shouldShowCandidates() {
		return currentView.shouldShowCandidates();
	}

	/**
	 * Releases each view before emptying and dropping the list, so a later init starts from an
	 * empty state.
	 */
	public final void destroy() {
		if (views != null) {
			for (Iterator iterator = views.iterator(); iterator.hasNext();) {
				BaseKeyboard view = (BaseKeyboard) iterator.next();
				view.release();
			}
			views.clear();
			views = null;
		}
		currentView = null;
	}

	/**
	 * Releases the views of every keyboard, then the current one's once more; currentView must be
	 * non-null here.
	 */
	public final void onConfigChanged() {
		if(views != null) {
			for (Iterator iterator = views.iterator(); iterator.hasNext();) {
				BaseKeyboard view = (BaseKeyboard) iterator.next();
				view.onReleaseViews();
			}
		}
		currentView.onReleaseViews();
	}
}

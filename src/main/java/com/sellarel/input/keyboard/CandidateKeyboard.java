/*
 * Keyboard made of a single candidates bar whose height follows ScreenInfo.numberRowHeight.
 * createView inflates the layout, wires the bar to the manager and a click listener, and registers
 * it as the candidates view before the base setup. The other methods then act on that bar, so they
 * need createView to have found it and release not yet to have run. Toggling the expanded state
 * either finishes the pending selection or shows ASCII or Chinese punctuation, chosen by the
 * current mode.
 */
package com.sellarel.input.keyboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.supporter.SymbolTable;
import com.sellarel.input.views.CandidatesBar;

/**
 * The keyboard that consists of the candidates bar only.
 */
public final class CandidateKeyboard extends BaseKeyboard {

    CandidatesBar candidateBar = null;

    /* Constructor */
    public CandidateKeyboard(SellarelIme ime) {
        super(ime);
    }

    /* Create the hierarchical views. */
    @Override
    public final void createView() {
        containerView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.keyboard_bar, null);
        if (containerView != null) {
            candidateBar = (CandidatesBar)containerView.findViewById(R.id.candidate_bar);
            candidateBar.getLayoutParams().height = ScreenInfo.numberRowHeight;
            candidateBar.onInit(manager);
            candidateBar.setClickListeners(candidateBar,
                                           new CandBarClickListener(this, (byte) 0));
            this.setCandidates(candidateBar);
            super.createView();
        }
    }

    /* Set the keyboard mode. */
    @Override
    public final void setMode(KeyboardMode mode) {
        candidateBar.onLanguageChanged(mode);
    }

    /* Check whether the candidate list is expanded. */
    public final boolean isExpanded() {
        return candidateBar.isSelectionPending();
    }

    /* Update mode label. */
    public final void updateModeLabel() {
        // engMode picks ASCII punctuation; every other mode gets Chinese punctuation.
        if (KeyboardMode.engMode == mode) {
            candidateBar.showPendingCandidates(SymbolTable.asciiPunctuation);
        } else {
            candidateBar.showPendingCandidates(SymbolTable.chinesePunctuation);
        }
    }

    /* Show or close the pending punctuation list. */
    public final void toggleExpanded() {
        // Expanded means the bar has a selection pending: closing finishes that selection, and
        // opening fills the bar with punctuation.
        if (isExpanded()) {
            candidateBar.finishSelection();
        } else {
            updateModeLabel();
        }
    }

    /* Release the references. */
    @Override
    public final void release() {
        super.release();
        candidateBar = null;
    }

    /** {@inheritDoc} */
    @Override
    public final int[] getFullGridSize() {
        // English mode reports a 4x4 grid, and every other mode reports 1x4.
        return isEnglishMode() ? new int[]{ 4, 4 } : new int[]{ 1, 4 };
    }

    @Override
    public final boolean hasCandidateBar() {
        return false;
    }

    /* Get the keyboard type. */
    @Override
    public final int getKeyboardType() {
        return 9;
    }

    /** {@inheritDoc} */
    @Override
    public final void adjustHeight() {
        // This is null before createView runs or when inflation gave nothing, and then nothing is
        // resized.
        if (containerView != null) {
            containerView.getLayoutParams().height = ScreenInfo.numberRowHeight;
        }
    }
}

/*
 * Commits a tapped candidate: only Key views react, their label is sent with code -13, then event
 * -100 follows and the table is reset.
 */
package com.sellarel.input.keyboard;

import android.view.View;

import com.sellarel.input.views.Key;

final class CandidateClickListener implements View.OnClickListener {
    final CandidateTable table;

    CandidateClickListener(CandidateTable table) {
        this.table = table;
    }

    @Override
    public final void onClick(View view) {
        if (view instanceof Key) {
            Key       key = (Key) view;
            String        text = key.getLabel();

            table.manager.sendKeyWithFeedback(-13, text);

            table.manager.sendKeyEvent(-100);

            // updateWordPhraseKey reads wordMode, so clearing it first makes the key show the
            // phrase icon.
            table.setWordMode(false);
            table.updateWordPhraseKey(true);

            table.clearCandidates();
        }
    }
}

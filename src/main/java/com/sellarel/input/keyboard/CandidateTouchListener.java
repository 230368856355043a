/*
 * Handles touches on the candidate table's own keys: word/phrase toggle, page up, page down and
 * back. A finger-up on the first three is consumed here and returns false without the base
 * KeyTouchListener. The back key clears the table and goes on to the base handling unless its
 * word-mode path returns early. Other keys and actions go straight to the base handling.
 */
package com.sellarel.input.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.supporter.KeyTouchListener;
import com.sellarel.input.views.Key;

final class CandidateTouchListener extends KeyTouchListener {
    final CandidateTable table;

    public CandidateTouchListener(CandidateTable table) {
        super(table.manager);

        this.table = table;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Key          key = view instanceof Key ? (Key) view : null;
        boolean    handled = false;

        if (key!=null) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // only react to touches within 5 pixels of the key
            if ((x<=key.getWidth()+5) && (y<=key.getHeight()+5)
                    && (x>=-5) && (y>=-5)) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int id = key.getId();

                    // Every finger-up inside the margin notifies the manager first, whatever the
                    // key.
                    table.manager.notifyInputFinished();

                    switch (id) {
                    case R.id.btn_cand_word_phrase:

                        // The new mode is sent with message -3 and the icon changed to match.
                        table.wordMode = !table.wordMode;
                        table.manager.sendMessage(-3, Boolean.valueOf(table.wordMode));

                        if (table.wordMode) {
                            table.wordPhraseKey.setIconResource(R.drawable.key_word);
                        } else {
                            table.wordPhraseKey.setIconResource(R.drawable.key_phrase);
                        }

                        return handled;

                    case R.id.btn_cand_up:
                        table.pageIndex--;

                        // On the first page the index is clamped back to 0 and nothing is redrawn;
                        // otherwise a later page exists, so lastPage is cleared.
                        if (table.pageIndex<0) {
                            table.pageIndex = 0;
                        } else {
                            table.lastPage = false;

                            if (table.pageIndex<table.pages.size()) {
                                table.showPage();
                            }

                            table.handler.sendEmptyMessage(1);
                        }

                        return handled;

                    case R.id.btn_cand_down:
                        table.pageIndex++;

                        // Stepping one past the built pages builds the next page from
                        // candidateIndex. If lastPage is already set, the index returns to the
                        // last built page and nothing is redrawn.
                        if ((table.pageIndex==table.pages.size()) && !table.lastPage) {
                            table.paginate();
                        } else if (table.lastPage) {
                            table.pageIndex = table.pages.size() - 1;
                            return handled;
                        }

                        // Reaching the last built page with every candidate placed marks the end,
                        // for example after placing all 10 of 10 candidates.
                        if ((table.pageIndex>=table.pages.size() - 1)
                                && (table.candidateIndex==table.candidateList.length)) {
                            table.lastPage = true;
                        }

                        table.showPage();
                        table.handler.sendEmptyMessage(1);

                        return handled;

                    case R.id.btn_cand_back:
                        table.clearCandidates();

                        // With a type 3 sub keyboard and keepWordMode set, events -7, -100 and
                        // -103 follow in that order and the base listener is skipped.
                        if (3==table.subKeyboard.getKeyboardType() && table.keepWordMode) {
                            table.manager.sendKeyEvent(-7);
                            table.manager.sendKeyEvent(-100);
                            table.manager.sendKeyEvent(-103);

                            return handled;
                        }

                        break;

                    default:
                        break;
                    }

                    break;

                default:
                    break;
                }

                handled = super.onTouch(view, event);
            }
        }

        return handled;
    }
}

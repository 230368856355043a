/*
 * Handles clicks on a CandidateKeyboard's candidate bar and picks the action from the clicked
 * view's id: switching language mode, showing symbols or URL suffixes, hiding, or paging.
 */
package com.sellarel.input.keyboard;

import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.supporter.SymbolTable;

final class CandBarClickListener implements View.OnClickListener {
    final CandidateKeyboard owner;

    private CandBarClickListener(CandidateKeyboard owner) {
        this.owner = owner;
    }

    CandBarClickListener(CandidateKeyboard owner, byte unused) {
        this(owner);
    }

    @Override
    public  final void onClick(View view) {
        switch (view.getId()) {
        case R.id.candbar_btn_switch_pinyin:
            // Any mode other than pinyin, English included, switches to pinyin; only pinyin
            // switches to English. The bar learns the new mode before key event -109 goes to the
            // manager.
            owner.mode = KeyboardMode.pinyinMode == owner.mode ? KeyboardMode.engMode : KeyboardMode.pinyinMode;
            owner.candidateBar.onLanguageChanged(owner.mode);
            owner.manager.sendKeyEvent(-109);
            break;

        case R.id.candbar_btn_symbol:
            owner.candidateBar.toggleSymbols();
            break;

        case R.id.candbar_btn_urls:
            owner.candidateBar.showPendingCandidates(SymbolTable.urlSuffixes);
            break;

        case R.id.candbar_btn_hide:
            // The hide message carries "2" in English mode and "1" in every other mode.
            String mode = KeyboardMode.engMode == owner.mode ? "2" : "1";

            owner.manager.sendMessage(-1, mode);

            break;

        case R.id.candbar_btn_previous_page:
            owner.candidateBar.previousPage();
            break;

        case R.id.candbar_btn_next_page:
            owner.candidateBar.nextPage();
            break;

        // Clicks on views with other ids are ignored.
        default:
            break;
        }
    }
}

/*
 * Click handler for the symbol keyboard's category strip. The left and right arrows slide the
 * category animator to the previous or next group with rightward or leftward push animations. They
 * then post message 2 so the keyboard selects the group now shown, while a category button selects
 * its symbol set directly.
 */
package com.sellarel.input.keyboard;

import android.view.View;

import com.sellarel.input.R;

/** The category button click listener. */
final class CategoryClickListener implements View.OnClickListener {
	final SymbolKeyboard keyboard;

	CategoryClickListener(SymbolKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		int buttonId = v.getId();
		switch (buttonId) {
		case R.id.symbol_btn_left:
			keyboard.categoryAnimator.setInAnimation(keyboard.animations[4]);
			keyboard.categoryAnimator.setOutAnimation(keyboard.animations[5]);
			// Message 2 is posted instead of calling selectCurrentCategory here, so the selection
			// runs after this click returns.
			keyboard.categoryAnimator.showPrevious();
			keyboard.messageHandler.sendEmptyMessage(2);
			break;
		case R.id.symbol_btn_right:
			keyboard.categoryAnimator.setInAnimation(keyboard.animations[6]);
			keyboard.categoryAnimator.setOutAnimation(keyboard.animations[7]);
			keyboard.categoryAnimator.showNext();
			keyboard.messageHandler.sendEmptyMessage(2);
			break;
		case R.id.symbol_btn_symbol:
		case R.id.symbol_btn_expression:
		case R.id.symbol_btn_urls:
		case R.id.symbol_btn_math:
		case R.id.symbol_btn_greece:
		case R.id.symbol_btn_sequence_number:
		case R.id.symbol_btn_graphs:
		case R.id.symbol_btn_punctuation:
		case R.id.symbol_btn_pinyin:
			keyboard.selectCategoryById(buttonId);
			break;
		default:
			break;
		}
	}
}

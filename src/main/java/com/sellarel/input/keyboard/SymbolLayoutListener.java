package com.sellarel.input.keyboard;

import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.views.LayoutListener;

/** A layout listener that monitor the layout event. */
final class SymbolLayoutListener implements LayoutListener {
	final SymbolKeyboard keyboard;

	SymbolLayoutListener(SymbolKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onLayout2(boolean changed, int l, int t, int r, int b) {
		// Sizes are recomputed and pages rebuilt only when the bounds changed.
		if (changed) {
			// Prepare to initialize the views.
            final int INTERVAL = 6;
			// Four keys share the width minus 4 px and a 6 px interval; e.g. 490 px gives (490 -
			// 10) / 4 = 120.
			keyboard.keyWidth = (r - l - 4 - INTERVAL)/4;
			float iconSize = keyboard.context.getResources().getDimension(R.dimen.keyboard_symbol_line1);
			// Four rows share the bottom row height minus the category icon size and 4 px.
			keyboard.rowHeight = (int) ((ScreenInfo.bottomRowHeight - iconSize - 4)/4);
			// Rebuild the pages with the new sizes.
			keyboard.messageHandler.sendEmptyMessage(3);
		}
	}
}

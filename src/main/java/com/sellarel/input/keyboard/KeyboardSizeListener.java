/*
 * After each layout, limits the table keyboard's touch area to 82% of its width and its full
 * height, so 500 wide gives 410.
 */
package com.sellarel.input.keyboard;

import com.sellarel.input.views.LayoutListener;

final class KeyboardSizeListener implements LayoutListener {
    final CandidateTable table;

    KeyboardSizeListener(CandidateTable table) {
        this.table = table;
    }

    @Override
    public final void onLayout2(boolean changed, int l, int t, int r, int b) {
        if (table.keyboard!=null) {// set area ratio
            table.keyboard.setTouchArea((int) ((r-l)*0.82), b-t);
        }
    }
}

/*
 * On a layout change, recomputes the table's cell width and queues a rebuild and then a page-key
 * refresh.
 */
package com.sellarel.input.keyboard;

import com.sellarel.input.views.LayoutListener;

final class CandidateLayoutListener implements LayoutListener {
    final CandidateTable table;

    CandidateLayoutListener(CandidateTable table) {
        this.table = table;
    }

    @Override
    public final void onLayout2(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // For example, 410 pixels wide gives (410-10)/4 = 100.
            table.cellWidth = (r - l - 4 - 6) / 4;

            table.handler.sendEmptyMessage(2);
            table.handler.sendEmptyMessage(1);
        }
    }
}

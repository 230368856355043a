/*
 * Runs candidate table updates as messages on the thread that created the handler: what 1
 * refreshes the up and down page keys, and what 2 rebuilds the table from its current list. The
 * table is held only weakly, so queued messages do not keep it alive.
 */
package com.sellarel.input.keyboard;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class CandidateHandler extends Handler {
    private WeakReference    tableRef;


    public CandidateHandler(CandidateTable table) {
        super();

        tableRef = new WeakReference(table);
    }

    @Override
    public final void handleMessage(Message msg) {
        CandidateTable table = (CandidateTable) tableRef.get();
        // A table already collected has nothing left to update.
        if (table==null) {
            return;
        }

        switch (msg.what) {
        case 1:
            // update the enabled state of the page keys
            table.upKey.setEnabled(true);
            table.downKey.setEnabled(true);

            // Both keys start enabled; page 0 disables up and the last page disables down, so a
            // single page disables both.
            if (0==table.pageIndex) {
                table.upKey.setEnabled(false);
            }

            if (table.lastPage) {
                table.downKey.setEnabled(false);
            }

            break;

        case 2:
            table.reloadCandidates();
            break;

        default:
            break;
        }
    }
}

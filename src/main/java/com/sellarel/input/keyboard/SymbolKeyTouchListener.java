/*
 * Handles touches on SymbolKeyboard keys. A finger-up on the back, page-up or page-down key acts
 * and returns false at once, skipping the base KeyTouchListener; all other keys and actions go to
 * the base handling.
 */
package com.sellarel.input.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.supporter.KeyTouchListener;
import com.sellarel.input.views.Key;

final class SymbolKeyTouchListener extends KeyTouchListener {
    final SymbolKeyboard  owner;


    public SymbolKeyTouchListener(SymbolKeyboard owner) {
        super(owner.manager);

        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Key          key = view instanceof Key ? (Key) view : null;
        boolean    handled = false;

        // Views that are not Keys return false unhandled.
        if (key!=null) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int id = key.getId();

                // Every finger-up on a key notifies the manager first, whatever the key.
                owner.manager.notifyInputFinished();

                switch (id) {
                case R.id.btn_switch_back:
                    // The back key sends events -7 then -102, in that order.
                    owner.manager.sendKeyEvent(-7);
                    owner.manager.sendKeyEvent(-102);

                    return false;

                case R.id.btn_symbol_up:
                    owner.pageUp();
                    return false;

                case R.id.btn_symbol_down:
                    owner.pageDown();
                    return false;

                default:
                    break;
                }

                break;

            default:
                break;
            }

            handled = super.onTouch(view, event);
        }

        return handled;
    }
}

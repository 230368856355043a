/*
 * Builds the view for keyboard type 4: it inflates the keyboard_bihua layout, sets its first row
 * to the shared bottom row height, has the manager attach its touch listener to the container's
 * keys and bind candidates, and then lets the base class finish setup.
 */
package com.sellarel.input.keyboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;

public final class BihuaKeyboard extends BaseKeyboard {
    public BihuaKeyboard(SellarelIme owner) {
        super(owner);
    }

    @Override
    public final void createView() {
        LayoutInflater inflater = LayoutInflater.from(context);

        containerView = (ViewGroup) inflater.inflate(R.layout.keyboard_bihua, null);

        // If inflation gives null, nothing is wired and the base createView is skipped.
        if (containerView!=null) {
            containerView.findViewById(R.id.bihua_row1).getLayoutParams().height = ScreenInfo.bottomRowHeight;

            manager.setKeyTouchListeners(containerView, manager.getTouchListener());
            manager.bindCandidates(this);
            super.createView();
        }
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final int getKeyboardType() {
        return 4;
    }
}

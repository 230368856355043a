/*
 * Keeps one shared PopupWindow and shows content views in it at a given position, hiding whatever
 * was shown before. init must supply a Context before the first showPopup. The window is built
 * only once, and later init calls only replace the stored context.
 */
package com.sellarel.input.supporter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.PopupWindow;

import com.sellarel.input.R;

public final class PopupWindowManager {
	private static PopupWindowManager instance = null;
    private Context context = null;
    private PopupWindow popupWindow;

	private PopupWindowManager() {
	}

    public static PopupWindowManager getInstance() {
        if (instance == null) {
            instance = new PopupWindowManager();
        }
        return instance;
    }

    public final void init(Context context) {
        this.context = context;
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            Resources res = context.getResources();
            popupWindow.setBackgroundDrawable(res.getDrawable(R.drawable.bg_dialog));
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // The popup takes focus but is told it does not need the soft keyboard.
            popupWindow.setFocusable(true);
        }
    }

    public final void showPopup(View parent, View contentView,
                                  int gravity, int width, int height, int x, int y) {
        if (popupWindow == null) {
            // Builds the window lazily from the context last passed to init.
            init(context);
        }

        // The popup is hidden first so the one window can take the new content view; size and
        // position are set anew on every call.
        hidePopup();
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public final void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}

package com.sellarel.input.keyboard;

import com.sellarel.input.views.LayoutListener;

/** Sizes the nine-key layout's touch area when it is laid out. */
final class PopupSizeListener implements LayoutListener {
   final PinyinNineKeyboard ownerKeyboard;

   PopupSizeListener(PinyinNineKeyboard owner) {
       this.ownerKeyboard = owner;
   }

   @Override
   public final void onLayout2(boolean changed, int l, int t, int r, int b) {
       if (null != ownerKeyboard.keyboardLayout) {
           // The layout gets 82% of the width and 80% of the height, truncated; e.g. 500x300 gives
           // 410x240.
           ownerKeyboard.keyboardLayout.setTouchArea((int)((r-l)*0.82), (int)((b-t)*0.8));
       }
   }
}

/*
 * Runnable that starts a slide-out animation on a view: type 256 plays the IME's leftOutAnimation
 * and 257 its rightOutAnimation, while any other type or a null view does nothing.
 */
package com.sellarel.input;

import android.view.View;

/** The animation start runnable. */
final class AnimationStarter implements Runnable {
   final SellarelIme ime;
   private final View view;
   private final int animationType;

   public AnimationStarter(SellarelIme ime, View view, int animationType) {
	  this.ime = ime;
	  this.view = view;
	  this.animationType = animationType;
   }

   @Override
   public final void run() {
	  if (view != null) {
		 switch (animationType) {
		 case 256:
			view.startAnimation(ime.leftOutAnimation);
			break;
		 case 257:
			view.startAnimation(ime.rightOutAnimation);
			break;
		 default: // No animation
			break;
		 }
	  }
   }
}

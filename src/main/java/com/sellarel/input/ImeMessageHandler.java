package com.sellarel.input;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A handler that forwards messages to the IME; key-repeat messages (-10)
 * are handled and posted again every 50 ms. */
final class ImeMessageHandler extends Handler {
   WeakReference imeRef;

   public ImeMessageHandler(SellarelIme ime){
	  imeRef = new WeakReference(ime);
   }

   @Override
   public final void handleMessage(Message msg) {
	  SellarelIme ime = (SellarelIme)imeRef.get();

	  // Key-repeat messages dispatch arg1 and then post a copy of themselves 50 ms later, so
	  // repetition continues until pending -10 messages are removed from this handler.
	  if (msg.what == -10) {
	     ime.handleImeMessage(msg.arg1, msg.obj);

		 // A new Message is built because the one being handled is recycled once this method
		 // returns.
		 Message repeat = Message.obtain();
		 repeat.what = msg.what;
		 repeat.arg1 = msg.arg1;
		 repeat.obj = msg.obj;

		 this.sendMessageDelayed(repeat, 50L);
	  } else {
		 ime.handleImeMessage(msg.what, msg.obj);
	  }
   }
}

/*
 * Stand-in for Android's system side of selection reports: the field's editor reports each change of its
 * selection or composing span to InputMethodManager, which passes the changed ones to the bound input method's
 * session; the session gets them on its own thread later, as Android's binder call arrives there.
 */
package com.sellarel.host;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSession;
import android.widget.TextView;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowInputMethodManager;

@Implements(InputMethodManager.class)
public class ShadowSelectionReports extends ShadowInputMethodManager {
	private static InputMethodSession session;
	private static View served;
	private static int[] last;

	/** Serves the field to the input method's session, from the field's selection with nothing composed. */
	public static void bind(InputMethodSession imeSession, TextView field) {
		session = imeSession;
		served = field;
		last = new int[] {field.getSelectionStart(), field.getSelectionEnd(), -1, -1};
	}

	@Implementation
	protected void updateSelection(View view, int selStart, int selEnd, int candidatesStart, int candidatesEnd) {
		final int[] now = {selStart, selEnd, candidatesStart, candidatesEnd};
		if (session == null || view != served || Arrays.equals(now, last)) return;
		final int[] old = last;
		final InputMethodSession to = session;
		last = now;
		new Handler(Looper.getMainLooper()).post(() -> to.updateSelection(old[0], old[1], now[0], now[1], now[2], now[3]));
	}

	@Resetter
	public static void reset() {
		session = null;
		served = null;
		ShadowInputMethodManager.reset();
	}
}

/*
 * Wraps a native recognition library reached through JNI. The static block loads it. The
 * constructor creates the library, sets the GB13000 charset and a 64-candidate limit, then creates
 * a phrase library from fields that stay 0 here. release() deletes the phrase library before the
 * library itself. getGlyph() always returns the same HW_Glyph, so callers share one point buffer
 * for the life of this object.
 */
package com.sellarel.input.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class HWReng {
	private HW_Glyph hw_glyph = new HW_Glyph();

	private int library = 0;
	private int phraseLibrary = 0;
	
	private int delay_millisecond = 500;
	
	private int phraseBufferBase = 0;
	private int phraseBufferSize = 0;
	
	private int pssb_20902_handle = 0;
	
	/**
	 * Handler bound to the main Looper, so this object can be built on any thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	
	static {
        // A failed load is only logged, so the class still initialises and each native method then
        // throws UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("JNI_HWReng");
        } catch (UnsatisfiedLinkError e) {
            Log.e("load library", e.getMessage());
        }
    }

	public native boolean CreateLibrary();
	public native void DeleteLibrary();
	
	public native boolean SetCharset(int charset);
	public native boolean SetMaxCandidate(int maxCand);
	public native boolean SetRect(int index, int left, int top, int right, int bottom);
	public native boolean SetRectCount(int count);
	
	public native int CreatePhraseLibrary(int base, int size);
	public native void DeletePhraseLibrary();
	public native boolean SetPhrases(int base, int size);
	
	public native String Recognise(int candidateAddress, boolean cleanCache);
	public native String RecogniseWord(boolean recogniseGesture);
	public native String RecogniseGesture();
	public native String RecognisePhrase(int codePoint);
	public native String RecogniseCompose();
	
	public HWReng() {
		// When CreateLibrary() fails, no setup runs, yet release() still calls both delete
		// methods.
		if (CreateLibrary()) {
			SetCharset(HWCharset.HW_CHARSET_GB13000.getValue());
			SetMaxCandidate(64);
			CreatePhraseLibrary(phraseBufferBase, phraseBufferSize);
		}
	}
	
	public final void release() {
        DeletePhraseLibrary();
        DeleteLibrary();
    }
	
	public final HW_Glyph getGlyph() {
		return hw_glyph;
	}
	
	public final int getPssbHandle() {
        return pssb_20902_handle;
    }
}

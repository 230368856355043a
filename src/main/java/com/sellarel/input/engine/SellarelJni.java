/*
 * Declares JNI bindings into a native library that is loaded when the class is first initialised.
 * It also declares public int and String fields with preset values, which no method here reads or
 * writes.
 */
package com.sellarel.input.engine;

import android.util.Log;

public class SellarelJni {
	/**
	 * Every method below is implemented natively, and its int, String or byte[] result reaches the
	 * caller with no checking on the Java side.
	 */
	public native int Create(String userPhrasePath, String hotPhrasePath);
	public native int Commit(String cand, boolean can_udp);
	public native int SetSequence(int sequence);
	public native int GetPhrase(int index);
	public native String GetPinyinCand();
	public native int FilterEvent(int keycode, int alt, int shift, boolean down);
	public native String GetCand(int maxCount, boolean can_change_status);
	public native String GetAssnCandByUnicodes(String unicodes,boolean can_change_status);
	public native boolean CommitPinyin(String cand);
	public native void Destroy();
	public native int SetCurrentIME(int type, int language);
	public native int Setting(int cmd, int val, int mask);
	public native int GetSetting(int dwCmd);
	public native int SyncHotPhrases(byte[] hotPhrases);
	public native byte[] SyncUserPhrases(byte[] userPhrases);
	public native int MergeContactPhrases(String phrasePath, String hotPath);
    public native void CleanUserPhrases();
	
	/**
	 * These are plain public fields that any caller may change; their starting values are the only
	 * state this class sets itself.
	 */
	public String compbuffer = "";
	public String commitbuffer = "";
	public String buffer1 = "";
	public String buffer2 = "";
	public String encodebuffer = "";
	public int encode_len = 0;
	public int word_only = 0;
	public int dwPC = 1;
	public int compflags = 1;
	public int flags1 = 1;
	public int hotspot1 = 1;
	public int dwflags1 = 1;
	public int flags2 = 1;
	public int hotspot2 = 1;
	public int dwflags2 = 1;
	public int id = 1;
	public int cmd = 1;
	public int m_ims = 1;
	public int m_inputID = 1;
	public int m_kbID = 1;
	public int m_phraseLen = 0;
	public int m_candAddr = 0;
	public int m_candLen = 0; 
	public int m_option_maxLen = 0;
	public int m_option_fuzzy = 0;
	public int m_option_flags = 3;
	
	public int flag_sepa = 0x100;
    
	static {
        // A failed load is only logged; the native methods then throw UnsatisfiedLinkError when
        // called.
        try {
            System.loadLibrary("gtpinyin.android");
        } catch (UnsatisfiedLinkError e) {
            Log.e("load library", e.getMessage());
        }
    }


}

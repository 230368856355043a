// Stand-in for the iFlytek speech SDK's SpeechUtility, which sets up the cloud service for an app
// id. The stand-in service needs no setup; see SpeechRecognizer for what it hears.
package com.iflytek.cloud;

import android.content.Context;

public final class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}

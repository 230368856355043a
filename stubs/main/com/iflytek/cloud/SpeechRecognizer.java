// Stand-in for the iFlytek speech SDK's SpeechRecognizer, a cloud recogniser fed by the microphone.
// What the microphone "hears" is the text of the Java system property speech.heard (e.g.
// -Dspeech.heard=你好 or System.setProperty("speech.heard", "你好")), read when listening starts.
// startListening drives the listener on the main looper, as the service does: onBeginOfSpeech,
// onVolumeChanged, onEndOfSpeech, then onResult with the heard text as the service's JSON (one
// "ws" item per word; the items joined give the text back), or, when the property is unset or
// empty, onError (nothing heard).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class SpeechRecognizer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    /** Domain, language and accent change nothing here: the heard text is taken as it is. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final String heard = System.getProperty("speech.heard", "");
        handler.post(new Runnable() {
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        handler.post(new Runnable() {
            public void run() {
                listener.onVolumeChanged(Math.min(30, heard.length() * 5));
            }
        });
        handler.post(new Runnable() {
            public void run() {
                listener.onEndOfSpeech();
                if (heard.length() == 0)
                    listener.onError(new SpeechError(1, "No speech heard"));
                else
                    listener.onResult(new RecognizerResult(toJson(heard)), true);
            }
        });
        return 0;
    }

    /**
     * Ends the recording. The heard text is all queued when listening starts, so the end of
     * speech and the result still arrive, as they do after the service stops recording.
     */
    public void stopListening() {
    }

    private static String toJson(String text) {
        StringBuilder json = new StringBuilder("{\"ws\":[");
        String[] words = text.split("(?<=\\s)");
        for (int i = 0; i < words.length; i++) {
            if (i > 0)
                json.append(',');
            json.append("{\"cw\":[{\"w\":").append(JSONObject.quote(words[i])).append("}]}");
        }
        return json.append("]}").toString();
    }
}

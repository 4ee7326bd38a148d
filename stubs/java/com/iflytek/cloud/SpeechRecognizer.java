// Stand-in for com.iflytek.cloud.SpeechRecognizer (iFlytek speech SDK): there is no speech engine,
// so when listening stops the recognizer gives back the result a test handed to setResult (the
// SDK's JSON text) as the last result, or reports "no speech" when none was handed. Callbacks run
// on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    /** The SDK's code for "no speech heard". */
    public static final int ERROR_NO_MATCH = 10118;

    private static String result;
    private RecognizerListener listener;

    public static void setResult(String resultJson) {
        result = resultJson;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (listener != null) listener.onInit(0);
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        return 0;
    }

    public void stopListening() {
        final RecognizerListener l = listener;
        listener = null;
        if (l == null) return;
        final String text = result;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onEndOfSpeech();
            if (text != null) {
                l.onResult(new RecognizerResult(text), true);
            } else {
                l.onError(new SpeechError(ERROR_NO_MATCH, "您好像没有说话哦"));
            }
        });
    }

    public void cancel() {
        listener = null;
    }
}

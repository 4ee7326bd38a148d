// Stand-in for com.telviria.speek.BaiDuTTS, the app's wrapper over the Baidu TTS SDK: there is no
// speech engine, so speaking a text only reports its start and end to the listener (on the main
// thread).
package com.telviria.speek;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaiDuTTS {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStateChangeListener listener;

    public BaiDuTTS(Context context) {
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void speak(String text) {
        stop();
        handler.post(() -> {
            if (listener != null) listener.onStart();
        });
        handler.post(() -> {
            if (listener != null) listener.onEnd();
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        listener = null;
    }

    public interface OnStateChangeListener {
        void onStart();

        void onEnd();
    }
}

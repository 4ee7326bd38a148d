/*
 * Wraps the system AudioManager for media playback focus. requestFocus asks for full focus and
 * reports the result code both as its return value and to an optional result listener. Focus
 * changes from the system are relayed to an optional change listener, and releaseAudioFocus gives
 * focus back. On Android O and later, one AudioFocusRequest is built on the first request and
 * reused, so a release there must follow a request to use the matching call.
 */
package com.tormevex.base;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

// 用来请求音频焦点，并做后续的音频焦点变化处理
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager mAudioManager;
    private AudioFocusRequest mFocusRequest;
    private AudioAttributes mAudioAttributes;
    private OnAudioFocusChangeListener mAudioFocusChangeListener;
    private onRequestFocusResultListener mOnRequestFocusResultListener;

    public AudioFocusManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onAudioFocusChange(int focusChangeCode) {
        if (mAudioFocusChangeListener != null) {
            mAudioFocusChangeListener.onAudioFocusChange(focusChangeCode);
        }
    }

    public void releaseAudioFocus() {
        try {
            // On O and later, once a request has been built, the request-based call is used.
            // Before any request, or on older releases, the listener-based legacy call runs
            // instead. Failures are swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mFocusRequest != null) {
                mAudioManager.abandonAudioFocusRequest(mFocusRequest);
            } else {
                mAudioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) {

        }
    }

    public int requestFocus() {
        int focusRequest;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Built once and reused, so attributes set later don't reach an existing request.
            // willPauseWhenDucked makes the system send duck events to this listener rather than
            // lowering the volume itself.
            if (mFocusRequest == null) {
                if (mAudioAttributes == null) {
                    mAudioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                }
                mFocusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(mAudioAttributes)
                                .setWillPauseWhenDucked(true)
                                .setOnAudioFocusChangeListener(this)
                                .build();
            }
            focusRequest = mAudioManager.requestAudioFocus(mFocusRequest);
        } else {
            // Older releases request full, lasting focus on the music stream, with this object as
            // the listener.
            focusRequest = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        // The result listener must be set before this call to see the code; it gets the same value
        // that is returned.
        if (mOnRequestFocusResultListener != null) {
            mOnRequestFocusResultListener.onHandleResult(focusRequest);
        }
        return focusRequest;
    }

    public void setOnAudioFocusChangeListener(OnAudioFocusChangeListener audioFocusChangeListener) {
        this.mAudioFocusChangeListener = audioFocusChangeListener;
    }

    public void setOnHandleResultListener(onRequestFocusResultListener onHandleResultListener) {
        mOnRequestFocusResultListener = onHandleResultListener;
    }

    public interface OnAudioFocusChangeListener {
        void onAudioFocusChange(int focusChangeCode);
    }

    public interface onRequestFocusResultListener {
        void onHandleResult(int audioFocusRequestCode);
    }
}

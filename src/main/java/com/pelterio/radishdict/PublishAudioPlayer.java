/*
 * Shows a voice-message bubble with an animated icon and a seconds counter, and starts or stops
 * playback through AudioPlayerUtil when tapped. The static currentStopListener links all
 * instances: the player that started last owns it. Starting or stopping first calls the owner's
 * stop, which clears its playing flag and posts messages that reset its icon and show its total
 * length again. All view updates go through the handler, which reschedules a tick each second
 * while isPlaying holds. The counter, length, target and playing flag are kept across state saving
 * in a Bundle.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.publish.view.AudioPlayerActionListener;

public class PublishAudioPlayer extends RelativeLayout {
    private ImageView icon;
    private TextView timer;
    private AnimationDrawable animation;

    public interface StopListener {
        void stop();
    }

    private static StopListener currentStopListener;
    private boolean isPlaying=false;

    private String audioTarget;
    private boolean isOnlineTarget;
    private long seconds=0;
    private long audioLength=0;

    private static final int MSG_TICK=1;
    private static final int MSG_RESET=2;
    private static final int MSG_START_ANIM=3;
    private static final int MSG_SET_LENGTH=4;

    /**
     * Handler() with no looper binds to the looper of the thread that builds the view, so work
     * posted here runs on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    // The tick chain ends by itself: once isPlaying is false, the next MSG_TICK
                    // neither ticks nor reschedules.
                    if (isPlaying) {
                        tick();
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    }
                    break;
                case MSG_RESET:
                    // Setting the resource again loads a fresh drawable, and animation is read
                    // again because the old reference points to the replaced drawable.
                    icon.setImageResource(R.drawable.anim_player_voice);
                    animation = (AnimationDrawable) icon.getDrawable();
                    animation.stop();
                    break;
                case MSG_START_ANIM:
                    animation.start();
                    break;
                case MSG_SET_LENGTH:
                    setAudioLength(audioLength);
                    break;
            }
        }
    };

    private void createStopListener(){
        currentStopListener=new StopListener() {
            @Override
            public void stop() {
                // isPlaying is cleared before MSG_SET_LENGTH is handled, so setAudioLength
                // rewrites the timer with the full length instead of the stopped count.
                isPlaying=false;

                PublishAudioPlayer.this.handler.sendEmptyMessage(MSG_RESET);
                PublishAudioPlayer.this.handler.sendEmptyMessage(MSG_SET_LENGTH);
                if(actionListener!=null){
                    actionListener.onPlayStop();
                }
            }
        };
    }
    private void tick(){
        // The count never passes audioLength. With length 3 the timer shows 1", 2", 3" and then
        // stays at 3" while ticks keep arriving until stop.
        if (seconds < audioLength) {
            seconds++;
            updateTimerText(seconds);
        }
    }
    private void initView() {

        setBackgroundResource(R.drawable.ic_speak_bubble);

        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_audio_player, this, true);
        this.icon = (ImageView) findViewById(R.id.audio);
        this.timer = (TextView) findViewById(R.id.timer);

        animation = (AnimationDrawable) icon.getDrawable();
        animation.stop();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }
    public synchronized  void stopPlayback(){
        AudioPlayerUtil.stop2();
    }

    /**
     * A click while any AudioPlayerUtil playback is running only stops it. Otherwise, the previous
     * owner is reset, the count is zeroed, this instance claims the listener, and playback starts.
     */
    private synchronized void togglePlay(){
        if (AudioPlayerUtil.isPlaying2()) {
            stopPlayback();
            if(currentStopListener!=null)
            currentStopListener.stop();
            return;
        }

        // Resets whichever instance owns the listener, which may be this one, before
        // createStopListener below replaces it with one bound to this instance.
        if(currentStopListener!=null)
        currentStopListener.stop();
        seconds=0;

        createStopListener();

        AudioPlayerUtil.playUrl(audioTarget, new AudioPlayerUtil.PlaybackCallback() {
            @Override
            public void playover() {
                if(currentStopListener!=null)
                currentStopListener.stop();
            }

            @Override
            public void success() {
                // The first MSG_TICK has no delay, so the counter shows 1" as soon as playback
                // succeeds and then rises once a second.
                isPlaying=true;
                handler.sendEmptyMessage(MSG_START_ANIM);
                handler.sendEmptyMessage(MSG_TICK);
                if(actionListener!=null){
                    actionListener.onPlayStart();
                }
            }

            @Override
            public void fail(String msg) {
            }
        });
    }

    private void updateTimerText(long seconds) {
        // A double quote serves as the seconds mark, so 12 becomes 12".
        timer.setText(seconds + "\"");
    }
    public PublishAudioPlayer(Context context) {
        super(context);
        initView();
    }
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The superclass gets null because the saved value is this class's own Bundle, not the
        // superclass state.
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle b = (Bundle) state;
            seconds = b.getLong("seconds");
            audioLength = b.getLong("audioLength");
            isPlaying = b.getBoolean("isPlaying");
            audioTarget = b.getString("audioTarget");
            isOnlineTarget = b.getBoolean("isOnlineTarget");

            setAudioTarget(audioTarget, isOnlineTarget);
            setAudioLength(audioLength);
            // Only view state resumes here, and no AudioPlayerUtil call is made. The first tick is
            // delayed one second so the restored count isn't bumped at once.
            if (isPlaying) {
                createStopListener();
                updateTimerText(seconds);
                handler.sendEmptyMessage(MSG_START_ANIM);
                handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
            }
        }
    }
    @Override
    protected Parcelable onSaveInstanceState() {
        // The call is kept even though its result is dropped, because View requires derived
        // classes to call through to super.onSaveInstanceState.
        super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putLong("seconds", seconds);
        bundle.putLong("audioLength", audioLength);
        bundle.putBoolean("isPlaying", isPlaying);
        bundle.putString("audioTarget", audioTarget);
        bundle.putBoolean("isOnlineTarget", isOnlineTarget);
        return bundle;
    }
    public PublishAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PublishAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setAudioTarget(String target, boolean isOnline) {
        this.audioTarget = target;
        this.isOnlineTarget = isOnline;
    }

    public void setAudioLength(long length) {
        audioLength=length;
        // While playing, the running count stays on the timer; otherwise the timer shows the total
        // length.
        if (!isPlaying) {
            updateTimerText(length);
        }
    }
    private AudioPlayerActionListener actionListener;

    public void setAudioPlayerActionListener(AudioPlayerActionListener actionListener) {
        this.actionListener = actionListener;
    }
}

/*
 * Wraps one shared ExoPlayer instance that plays audio from a URL and reports the outcome through
 * PlaybackCallback. getPlayer creates the player lazily. play discards it and builds a new one for
 * each URL, so the static field always points at the player for the latest request. playUrl is the
 * entry point: it checks connectivity and makes sure a player exists before handing over to play.
 * pause, resume, seekTo, setSpeed, stop2 and the state getters act on whichever player the field
 * holds at the time of the call.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.tormevex.base.ETApplication;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ToastUtils;

public class AudioPlayerUtil {
    /**
     * Application context, so building players here never holds on to an activity.
     */
    private static Context appContext = ETApplication.getInstance();

    private static SimpleExoPlayer player;

    /**
     * Returns the current player's position in milliseconds, narrowed from long to int; positions
     * up to Integer.MAX_VALUE ms, about 24.8 days, keep their value.
     */
    public static int getCurrentPositionMs() {
        SimpleExoPlayer player = getPlayer();
        if (player != null) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Builds the player on first use and returns the same instance afterwards; play and release
     * replace the field with a new player, so a returned object should not be kept across those
     * calls.
     */
    public static synchronized SimpleExoPlayer getPlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(appContext).build();
        }
        return player;
    }

    public static boolean isLoading2() {
        SimpleExoPlayer player = getPlayer();
        return player.isLoading();
    }

    public static boolean isPlaying2() {
        return getPlayer().isPlaying();
    }

    /**
     * 释放当前播放器并播放新的地址
     *
     * @param playUrl 播放地址
     */
    public static void play(String playUrl, final PlaybackCallback callback) {

        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(appContext,
                        Util.getUserAgent(appContext, appContext.getPackageName()));
        // Progressive source: the URL is fetched as one media file, not as an adaptive stream.
        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(playUrl));
        // Releasing the previous player stops events from an earlier play call once a new one
        // starts; playUrl calls getPlayer first so there is a player here to release.
        player.release();
        player = new SimpleExoPlayer.Builder(appContext).build();
        player.prepare(mediaSource);
        // Playback starts on its own as soon as enough data is buffered.
        player.setPlayWhenReady(true);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady) {
                    switch (playbackState) {
                        case Player.STATE_ENDED:
                            // Playback has completed playing a finite media such as a file or a link.
                            pause();
                            // pause has already turned playWhenReady off, so the state changes
                            // caused by this rewind are ignored by the listener; the item stays
                            // loaded at position 0 and resume plays it again.
                            seekTo(0);
                            callback.playover();
                            break;
                        // IDLE with an error means loading or playback failed; IDLE without an
                        // error reaches no callback.
                        case Player.STATE_IDLE:
                            Exception error = player.getPlayerError();
                            if (error != null) {
                                callback.fail(error.getMessage());
                            }
                            break;
                        case Player.STATE_BUFFERING:
                            break;
                        // READY also comes back after each rebuffer while playing, so success can
                        // be called more than once for one URL.
                        case Player.STATE_READY:
                            // When media starts playing, playback state will enter this value.
                            callback.success();
                            break;
                    }
                }
            }
        });
    }

    public static void pause() {

        SimpleExoPlayer player = getPlayer();
        if (player != null) {
            player.setPlayWhenReady(false);
            int state = player.getPlaybackState();
        }
    }

    /**
     * Builds a fresh player right after releasing, so the field never holds a released player and
     * later calls keep working.
     */
    public static void release() {
        if (player != null) {
            player.release();
            player = new SimpleExoPlayer.Builder(appContext).build();
        }
    }

    public static void seekTo(int ms) {
        BasePlayer player = getPlayer();
        if (player != null) {
            player.seekTo(ms);
        }
    }

    /**
     * Speed is a multiplier, 1.0 being normal; it belongs to the current player and is lost when
     * play builds a new one.
     */
    public static void setSpeed(float speed) {
        SimpleExoPlayer player = getPlayer();
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    public static void resume() {
        SimpleExoPlayer player = getPlayer();
        if (player != null) {
            player.setPlayWhenReady(true);
            int state = player.getPlaybackState();
        }
    }

    public interface PlaybackCallback {
        void success();

        void fail(String msg);

        void playover();
    }

    /**
     * Checks connectivity before the URL. With no network the user sees a toast and callback.fail
     * receives the URL itself as its message. With a network, a null URL returns without calling
     * the callback at all.
     */
    public static void playUrl(String url, PlaybackCallback callback) {

        // Makes sure the field holds a player, because play starts by releasing the player in the
        // field.
        getPlayer();
        if (!AndroidUtils.isNetworkConnected(XiaoYouApplication.getInstance())) {
            ToastUtils.show("网络连接失败");
            callback.fail(url);
            return;
        }
        if (url == null) {
            return;
        }

        play(url, callback);
    }

    /**
     * Unlike release, keeps the same player instance, which can take new media afterwards.
     */
    public static void stop2() {
        // Clearing the items also resets the player's state, not just stops output.
        getPlayer().stop();
        getPlayer().clearMediaItems();
    }

}

/*
 * Plays one audio URL at a time through a single lazily created MediaPlayer and tracks each URL's
 * progress in playMap. startPlayVoice records a zeroed PlayData, marks the URL as current and runs
 * a PlayTask. The task resets the shared player, loads and prepares the URL off the main thread,
 * then starts it in onPostExecute. Player callbacks fill in the duration, mark completion and
 * clear currentUrl, and getPlayProgress polls the player against that state. Translation strings
 * are kept in a separate map keyed by URL.
 */
package com.tormevex.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.tormevex.base.util.AsyncTasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioMgr {
    private static MediaPlayer mMediaPlayer;

    private static Map<String, PlayData> playMap = new ConcurrentHashMap<String, PlayData>();//播放状态缓存，key:播放url

    private static String currentUrl;//正在播放的url

    private static Map<String, String> audioTranslateMap = new ConcurrentHashMap<String, String>();

    /**
     * Returns an empty string, not null, when the url is null or has no stored translation.
     */
    public static String getAudioTranlate(String url) {
        String result = "";
        if (url != null) {
            String r = audioTranslateMap.get(url);
            if (r != null) {
                result = r;
            }
        }
        return result;
    }

    /**
     * Null urls are ignored; a null translation throws NullPointerException because
     * ConcurrentHashMap rejects null values.
     */
    public static void putAudioTranslateMap(String url, String audioTranslate) {
        if (url != null) {
            audioTranslateMap.put(url, audioTranslate);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one player. Every play reuses this
     * instance, so each PlayTask replaces the listeners set by the previous one.
     * ETApplication.initConfig must have run to supply the Context.
     */
    public static synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            Context context = ETApplication.getInstance();
            mMediaPlayer = MediaPlayer.create(context, R.raw.office);
        }
        return mMediaPlayer;
    }


    /**
     * 返回 -1表示未参与过播放 ,0表示尚未加载，加载成功后 后续会重新获取
     */
    public static int getPlayProgress(String url) {
        // Only the url marked current yields a progress; any other url, or null, returns -1.
        if (currentUrl != null && url != null && currentUrl.equalsIgnoreCase(url)) {
            PlayData data = playMap.get(url);
            if (data == null) {
                return -1;
            } else {
                // Polling also stores the position in playTime as a side effect.
                int prev = getMediaPlayer().getCurrentPosition();
                data.playTime = prev;
                // dura stays 0 until onPrepared fills it in, which also avoids dividing by zero.
                if (data.dura == 0) {
                    return 0;
                } else {
                    // Position and duration are in milliseconds; e.g. 30000 of 120000 gives 25.
                    return (int) (prev * 100.0 / data.dura);
                }
            }
        } else {
            return -1;
        }
    }

    public static void startPlayVoice(final String url, SuccessListener listener) {
        if (url == null) {
            return;
        }
        // Replaces any earlier entry for this url, so progress restarts and reads 0 until the
        // duration is known.
        playMap.put(url, new PlayData(url, 0, 0));
        // Set before the task runs so getPlayProgress sees this url at once; cleared again if
        // starting the task throws.
        currentUrl = url;
        try {
            PlayTask task = new PlayTask(url, listener);
            AsyncTasks.safeExecuteOnExecutor(task);
        } catch (Exception e) {
            Log.d("AudioMgr", "fail to fetch data: ", e);
            currentUrl = null;
        }
    }

    public static void stop() {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Removing the entry makes getPlayProgress return -1 for this url, while currentUrl itself
        // is left unchanged.
        if (currentUrl != null) {
            playMap.remove(currentUrl);
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so loading and
     * starting happen on different threads.
     */
    static class PlayTask extends AsyncTask<Void, Void, Void> {
        private SuccessListener listener;
        private String mUrl;
        private boolean mFailed;

        public PlayTask(String url, SuccessListener listener) {
            mUrl = url;
            this.listener = listener;

        }

        @Override
        protected Void doInBackground(Void... params) {
            MediaPlayer player = getMediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Setting playTime to dura marks the entry as fully played.
                    PlayData playData = playMap.get(mUrl);
                    if (playData != null) {
                        playData.playTime = playData.dura;
                    }
                    if (listener != null) {
                        listener.playover();
                    }
                    currentUrl = null;
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    PlayData playData = playMap.get(mUrl);
                    if (playData != null) {
                        playData.playTime = playData.dura;
                    }
                    currentUrl = null;
                    // Returning false leaves the error unhandled, so MediaPlayer also calls the
                    // completion listener and playover fires.
                    return false;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    int dura = mp.getDuration();
                    PlayData playData = playMap.get(mUrl);
                    if (playData != null) {
                        // Once the duration is stored, getPlayProgress switches from 0 to a
                        // percentage.
                        playData.dura = dura;
                    }
                }
            });
            try {
                // reset returns the shared player to the idle state so a new source can be set,
                // whatever it was doing before. prepare blocks until the source is ready, which is
                // why this runs in the background.
                player.reset();
                player.setDataSource(mUrl);
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("test error", "盲听资源播放异常url：" + mUrl + "\n" + e.getMessage());
                // mFailed stops onPostExecute from starting the player; fail is called here on the
                // worker thread.
                mFailed = true;
                currentUrl = null;
                if (listener != null) {
                    listener.fail(mUrl);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onCancelled does nothing, so a cancelled task just never starts playback.
            if (isCancelled()) {
                onCancelled();
            } else if (!mFailed) {
                try {
                    MediaPlayer player = getMediaPlayer();
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    currentUrl = null;
                    if (listener != null) {
                        listener.fail(mUrl);
                    }
                    return;
                }
                // success is reported only after start returned without an exception.
                if (listener != null) {
                    listener.success();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }


    public interface SuccessListener {

        void success();

        void playover();

        void fail(String url);
    }

    /**
     * Per-url duration and played position, both in milliseconds.
     */
    public static class PlayData {

        public PlayData(String url, int dura, int playTime) {
            this.playUrl = url;
            this.dura = dura;
            this.playTime = playTime;
        }

        public String playUrl; //url
        public int dura;
        public int playTime;
    }
}

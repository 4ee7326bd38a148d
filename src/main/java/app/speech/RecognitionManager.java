/*
 * Runs speech recognition through one shared SpeechRecognizer and plays audio through one shared
 * MediaPlayer. startListening applies the full parameter set before listening; recognizeFile sets
 * only the audio source and language and feeds in a file's bytes. Results and errors reach the
 * caller's RecognitionCallback, and playback start and end reach the PlayListener last passed to
 * play. AppContextHolder must hold the Application before the first getInstance, because SDK setup
 * and the players take their context from it.
 */
package app.speech;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.sunflower.FlowerCollector;
import com.pelterio.radishdict.R;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;

public class RecognitionManager {
    private static RecognitionManager instance;
    /**
     * Static, so one player is shared across calls; getPlayer creates it lazily.
     */
    private static MediaPlayer player;

    /**
     * Held as "1" or "0", the form applyParameters passes on.
     */
    private String pttEnabled = "1";
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int result) {
        }
    };
    private PlayListener playListener;

    /**
     * Static, so useChinese and useEnglish affect every caller from the next startListening or
     * recognizeFile.
     */
    private static String language = "en_us";
    private static String TAG = "RecognitionDataMan";
    private String audioPath;
    private SpeechRecognizer recognizer;

    private RecognitionManager() {
        recognizer = SpeechRecognizer.createRecognizer(AppContextHolder.getApplication(), initListener);
    }

    /**
     * SDK setup runs once, before the recognizer is built; a failure there is ignored and
     * construction goes ahead.
     */
    public static synchronized RecognitionManager getInstance() {
        if(instance == null) {
            try {
                SpeechUtility.createUtility(AppContextHolder.getApplication(), "appid=" + "YOUR_APP_ID");
            } catch (Exception e) {
            }
            instance = new RecognitionManager();
        }
        return instance;
    }

    private void applyParameters() {
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("result_type", "json");

        recognizer.setParameter("language", language);

        recognizer.setParameter("vad_bos", "40000");

        recognizer.setParameter("vad_eos", "40000");

        recognizer.setParameter("asr_ptt", pttEnabled);

        recognizer.setParameter("audio_format", "wav");
        // Until setAudioPath is called, audioPath is null.
        recognizer.setParameter("asr_audio_path", audioPath);
    }

    public synchronized MediaPlayer createPlayer() {
        return MediaPlayer.create(AppContextHolder.getApplication(), R.raw.office);
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Both listeners are installed again on every call. They read playListener when they fire, so
     * the listener from the latest play is the one notified.
     */
    public synchronized MediaPlayer getPlayer() {
        if(player == null) {
            player = MediaPlayer.create(AppContextHolder.getApplication(), R.raw.office);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.start();
                if(playListener != null)
                    playListener.onStart();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if(playListener != null)
                    playListener.onEnd();
            }
        });
        return player;
    }

    public void recognizeFile(final Context context, String path, final RecognitionCallback callback) {
            // applyParameters is not called here, so apart from source and language the session
            // keeps the last settings. The order is start, write all bytes, then stopListening.
            recognizer.setParameter("audio_source","-1");
        RecognizerListener recogListener = new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {}

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isFinal) {
                String text = JsonParser.parseResult(recognizerResult.getResultString());
                System.out.println(text);
                callback.onResult(text,isFinal);
            }

            @Override
            public void onError(SpeechError speechError) {
                // Errors are printed and reported through callback.fail.
                System.out.println(speechError);
                callback.fail(speechError.getPlainDescription(true));
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {}
        };
        recognizer.setParameter("language", language);
        int errorCode = recognizer.startListening(recogListener);
        // A nonzero start code fails at once, and the file is not read.
        if(errorCode != 0) {
            callback.fail("识别失败,错误码："+errorCode);
        }else {
            byte[] audioData = AudioFileReader.readAudio(context, path);

            if (null != audioData) {
                recognizer.writeAudio(audioData, 0, audioData.length);
                recognizer.stopListening();
            } else {
                // An unreadable file cancels the session and reports the failure.
                recognizer.cancel();
                callback.fail("识别失败,无法读取音频文件");
            }
        }
    }

    public void setAudioPath(String path) {
        this.audioPath = path;
    }

    public void useChinese() {
        language = "zh_cn";
    }

    public void useEnglish() {
        language = "en_us";
    }

    public void setPttEnabled(boolean flag) {
        if(flag)
            pttEnabled = "1";
        else
            pttEnabled = "0";
    }

    public void startListening(Context context, final RecognitionCallback callback) {
        RecognizerListener recogListener = new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                callback.onVolumeChanged(i);
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {}

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isFinal) {
                String text = JsonParser.parseResult(recognizerResult.getResultString());
                callback.onResult(text, isFinal);
            }

            @Override
            public void onError(SpeechError speechError) {
                ToastUtils.show(speechError.getPlainDescription(true));
                callback.fail(speechError.getPlainDescription(true));
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {}
        };
        FlowerCollector.onEvent(context, "iat_recognize");
        applyParameters();
        int errorCode = recognizer.startListening(recogListener);
        // The behaviour log is sent even when starting fails.
        if(errorCode != 0) {
            callback.fail("识别失败,错误码："+errorCode);
        }
        BehaviourLogUtils.sendBehaviourLog(context, "iflytek_recognition_operation");
    }

    /** Play an audio file
     * @param path - an audio file path
     */
    public synchronized void play(String path, PlayListener listener) {
        MediaPlayer mPlayer = getPlayer();
        // reset returns the shared player to idle so a new data source can be set.
        mPlayer.reset();
        playListener = listener;
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            // Any exception from setting the source, preparing or starting is dropped, so the
            // caller gets no error.
            mPlayer.start();
        } catch (Exception e) {
        }
    }

    public void stopListening() {
        recognizer.stopListening();
    }

    /***
     *  播放监听接口
     */
    public interface PlayListener {
        void onStart();
        void onEnd();
    }

    /**
     * Only startListening forwards volume changes; recognizeFile ignores them.
     */
    public interface RecognitionCallback {
        void fail(String msg);
        void onResult(final String text,boolean isFinal);
        void onVolumeChanged(int i);
    }
}

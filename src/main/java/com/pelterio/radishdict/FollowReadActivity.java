/*
 * Plays a sentence aloud, then lets the user record themselves reading it and shows a score.
 * onCreate reads "content", builds the views and handlers, and gives RecognitionManager a fixed
 * WAV path. The first onResume styles the text and plays the US pronunciation; when that ends,
 * microphone permission is requested, and a grant starts recognition in startFollowRead.
 * Recognized text is scored against content once the animated button is back to idle. A Timer
 * polls the shared MediaPlayer every 10 ms to colour the text as playback advances, and the button
 * switches between stopping recognition and starting a new attempt.
 */
package com.pelterio.radishdict;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.speech.RecognitionManager;

import com.tormevex.base.ETActivity;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.comment.FollowReadUtils;
import app.speech.AudioFileUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FollowReadActivity extends ETActivity {

    private ProgressTextView progressText;//跟读内容文字
    private LinearLayout playLayout;//放音按钮
    private LinearLayout myReadLayout;//我的朗读按钮
    private TextView scoreView;//评分
    private FollowReadAnimButton animButton;//跟读按钮
    private TextView hintView;//跟读提示文字
    /**
     * Holds the current progress poller; it is replaced on each playback start and cancelled at
     * playback end and in onDestroy.
     */
    private Timer timer;
    private String content;
    /**
     * Accumulates recognized text across onResult calls for one attempt and is cleared at each
     * startFollowRead.
     */
    private StringBuilder userText = new StringBuilder();

    private void initView() {
        progressText = findViewById(R.id.tv_follow_read_content);
        playLayout = findViewById(R.id.ll_play_follow_read_content);
        myReadLayout = findViewById(R.id.ll_play_my_read_content);
        scoreView = findViewById(R.id.tv_score);
        animButton = findViewById(R.id.bt_follow_read);
        hintView = findViewById(R.id.tv_hint);
    }

    private void requestRecordPermission() {
        // Request code 100 is matched in onRequestPermissionsResult, which starts recording only
        // if the first result is granted, so the two numbers must stay equal.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
    }

    private String getRecordFilePath() {
        File wordsFolder = AudioFileUtil.getAudioDir();
        // The file name is the same for every attempt, so each recording replaces the last and the
        // my-read button plays only the latest one.
        return new File(wordsFolder, "word_details_follow_read.wav").getPath();
    }

    private void startFollowRead() {//开始跟读
        // Progress 1 of 1 shows the whole sentence in the positive colour while recording.
        progressText.setProgress(1, 1);
        animButton.showRecording();
        userText.delete(0, userText.length());
        scoreView.setVisibility(View.GONE);
        myReadLayout.setVisibility(View.GONE);
        RecognitionManager.getInstance().useEnglish();
        RecognitionManager.getInstance().startListening(mInstance, new RecognitionManager.RecognitionCallback() {
            @Override
            public void onResult(String content, boolean isLast) {
                // Fragments are appended in order; the score is computed only when the button is
                // already idle, that is after the user tapped stop, while results arriving during
                // recording just hide the score.
                userText.append(content);
                if (!animButton.isPlaying()) {
                    myReadLayout.setVisibility(View.VISIBLE);
                    scoreView.setVisibility(View.VISIBLE);
                    // Scores the whole accumulated text against the activity's sentence field,
                    // reached through the outer reference because the callback parameter shadows
                    // it, and appends the unit suffix.
                    scoreView.setText(FollowReadUtils.markReadScores(userText.toString(), FollowReadActivity.this.content) + "分");
                    BehaviourLogUtils.sendBehaviourLog(mInstance, "-sentence-follow-read-end", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "跟读界面-结束跟读").putValue("score", scoreView.getText().toString())
                            .putValue("content", FollowReadActivity.this.content).putValue("userCotent", userText.toString()));
                } else {
                    scoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(String error) {

            }

            @Override
            public void onVolumeChanged(int volume) {

            }
        });
        hintView.setText("点击停止跟读");
        BehaviourLogUtils.sendBehaviourLog(mInstance, "-sentence-follow-read-start", BehaviourLogUtils.getValueMap()
                .putValue("keyName", "跟读界面-开始跟读"));
    }

    private void startProgressTimer() {
        // Cancels any previous timer first, so two pollers never update the text at once.
        cancelTimer();
        timer = new Timer();
        // The task runs on a background thread, so the view update is posted to the UI thread; it
        // starts after 100 ms and repeats every 10 ms until cancelTimer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayer player = RecognitionManager.getInstance().getPlayer();
                        // Passing duration minus 700 fills the text 700 ms before the audio ends;
                        // for a 3000 ms clip the text is fully coloured at 2300 ms.
                        progressText.setProgress(player.getCurrentPosition(), player.getDuration() - 700);//进度提前700毫秒到满
                    }
                });
            }
        }, 100, 10);
    }

    private void cancelTimer() {
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * Makes the automatic first playback and styling happen on the first onResume only, not again
     * after the permission dialog or another screen returns.
     */
    private boolean needData = true;//只在首次onResume时执行

    protected void initData() {
        if (!needData) return;
        needData = false;
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        progressText.setTypeface(typeface, Typeface.BOLD);
        progressText.setText(content);
        progressText.setPositiveColor(0xFF1F1D1C);
        progressText.setNegativeColor(0xFF999693);
        // Fills the US-voice URL template with the URL-encoded sentence. Playback start begins the
        // progress poller; its end stops the poller, sets progress to full and requests microphone
        // permission, which leads into recording.
        RecognitionManager.getInstance().play(String.format(getResources().getString(R.string.youdao_voice_us_url), Uri.encode(content)), new RecognitionManager.PlayListener() {

            @Override
            public void onEnd() {
                cancelTimer();
                progressText.setProgress(1, 1);
                requestRecordPermission();
            }

            @Override
            public void onStart() {
                startProgressTimer();
            }
        });
    }

    protected void initEvent() {
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the sentence with the other voice template; unlike the first playback,
                // its end does not lead into recording.
                RecognitionManager.getInstance().play(String.format(getResources().getString(R.string.youdao_voice_en_url), Uri.encode(content)), new RecognitionManager.PlayListener() {
                    @Override
                    public void onEnd() {
                        cancelTimer();
                        progressText.setProgress(1, 1);
                    }

                    @Override
                    public void onStart() {
                        startProgressTimer();
                    }
                });
            }
        });

        myReadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recordFilePath = getRecordFilePath();
                // Plays the user's last recording only if the file exists, so the button does
                // nothing before the first attempt.
                if (new File(recordFilePath).exists()) {
                    AudioPlayerUtil.playUrl(recordFilePath, new AudioPlayerUtil.PlaybackCallback() {
                        @Override
                        public void success() {

                        }

                        @Override
                        public void fail(String errorMsg) {

                        }

                        @Override
                        public void playover() {

                        }
                    });
                }
            }
        });

        animButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlaying here means recording. A tap while recording stops recognition and
                // returns the button to idle, which lets the next onResult compute the score.
                if (animButton.isPlaying()) {
                    animButton.showIdle();
                    RecognitionManager.getInstance().stopListening();
                    hintView.setText("点击按钮跟读");
                } else {
                    // Stops sentence playback first; the new attempt then begins through the
                    // permission result.
                    RecognitionManager.getInstance().getPlayer().stop();
                    requestRecordPermission();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_read);
        content = getIntent().getStringExtra("content");
        if (TextUtils.isEmpty(content)) {
            finish();
        }
        initView();
        initEvent();
        // Gives RecognitionManager the same path that the my-read button later checks for a file.
        RecognitionManager.getInstance().setAudioPath(getRecordFilePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        // Stops recognition that is still running when the screen closes, then resets the shared
        // player.
        if (animButton.isPlaying()) {
            animButton.showIdle();
            RecognitionManager.getInstance().stopListening();
        }
        RecognitionManager.getInstance().getPlayer().reset();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty results array is ignored without a toast.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startFollowRead();
                } else {
                    Toast.makeText(this, "录音需要权限!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}

/*
 * Plays through a list of words passed in the launching intent as swipeable cards, one word per
 * page, and lets the user pause, step, jump from a play list or open a word's definition. The
 * pager adapter reports when a page has settled and when playback starts, and the speech engine's
 * end callback also feeds scheduleAutoAdvance. That method replays the current page up to the
 * configured loop count, or after the configured delay moves to the next page when auto play is
 * on. The playing flag and the play/pause icon are updated together by the handlers that stop or
 * start audio. onCreate wires the views, pager and listeners, and the words are loaded on the
 * first onResume, once the adapter exists.
 */
package com.pelterio.radishdict;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telviria.speek.BaiDuTTS;
import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBookSetting;
import com.tormevex.base.ETActivity;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ClickUtils;
import com.tormevex.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WordLearnActivity extends ETActivity {

    private TextView settingButton;
    private ImageView backButton;
    private ViewPager wordPager;
    private ImageView playStatusButton;
    private View prevButton;
    private View nextButton;
    private View playListButton;

    private WordPagerAdapter cardAdapter;
    private List<String> words;
    /**
     * Static, so one timer field is shared across instances of this activity; each scheduling
     * cancels the previous timer, and onDestroy cancels it and sets it to null.
     */
    private static Timer autoPlayTimer;
    private Drawable playIcon;
    private Drawable pauseIcon;
    /**
     * True while audio for the current card should be playing; it decides what the play/pause
     * button does and whether onRestart resumes playback.
     */
    private boolean playing;
    /**
     * Makes loadWords run on the first onResume only, not on each return to the activity.
     */
    private boolean firstResume = true;
    /**
     * Snapshot of loop count, delay and auto play, replaced when a refresh event arrives.
     */
    private WordBookSetting bookSetting = WordBookSetting.newInstance();
    private View wordDetailsView;
    private PlayListDialog wordListDialog;
    /**
     * Number of times the current word has finished playing; compared with the loop count and
     * reset to zero when the page reports a steady state.
     */
    private int loopCounter = 0;
    private long startTime;

    // Replays the current word until the loop count is reached, then moves on if auto play is enabled.
    private void scheduleAutoAdvance(boolean steady) {
        // The count rises before the steady check, so every finished playback is counted; the icon
        // goes back to play because audio has just ended.
        loopCounter++;
        playStatusButton.setImageDrawable(playIcon);
        playing = false;

        // A steady page ends the cycle: the counter resets so the next word starts its loops from
        // zero, and any pending timer is cancelled without a new one being scheduled.
        if (steady) {
            loopCounter = 0;
            if (autoPlayTimer != null) {
                autoPlayTimer.cancel();
            }
            return;
        }

        // Cancelling the old timer keeps at most one pending advance, so quick successive end
        // callbacks do not stack up page moves.
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
        }
        autoPlayTimer = new Timer();
        autoPlayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so pager and adapter calls are posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with a loop count of 3 and no reset in between, the first two
                        // ends reload the same page, and the third end brings the counter to 3 and
                        // moves one page forward if auto play is on.
                        if (loopCounter < bookSetting.getLoopCount()) {
                            cardAdapter.reloadCurrentPage();
                        } else {
                            // On the last page neither branch acts, so playback stops there.
                            if (bookSetting.isWordPlayAuto() && (wordPager.getCurrentItem() < cardAdapter.getCount() - 1)) {
                                wordPager.setCurrentItem(wordPager.getCurrentItem() + 1);
                            }
                        }
                    }
                });
            }
        }, bookSetting.getWordPlayDelayTime());
    }

    /**
     * Looks up the views and loads the play and pause icons; it must run before setupViewPager and
     * bindClickListeners, which use these fields.
     */
    private void init() {
        wordPager = (ViewPager) findViewById(R.id.word_card);
        playStatusButton = (ImageView) findViewById(R.id.iv_play_status_controller);
        settingButton = (TextView) findViewById(R.id.action_bar_setting);
        backButton = (ImageView) findViewById(R.id.action_bar_back);
        prevButton = findViewById(R.id.playPre);
        nextButton = findViewById(R.id.playNext);
        playListButton = findViewById(R.id.iv_play_list);
        wordDetailsView = findViewById(R.id.wordDetails);
        playIcon = getResources().getDrawable(R.mipmap.icon_word_book_play);
        pauseIcon = getResources().getDrawable(R.mipmap.icon_word_book_pause);

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openWordBookSetting(WordLearnActivity.this);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindClickListeners() {
        playStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops both the audio player and the speech engine and cancels any
                // pending advance, so nothing restarts behind the play icon; resuming reloads the
                // current page to start it again.
                if (playing) {
                    playing = false;
                    AudioPlayerUtil.release();
                    if (Tabhome.getInstance() != null) {
                        Tabhome.getInstance().ttsEngine.stop();
                    }
                    playStatusButton.setImageDrawable(playIcon);
                    if (autoPlayTimer != null) {
                        autoPlayTimer.cancel();
                    }
                } else {
                    playing = true;
                    cardAdapter.reloadCurrentPage();
                    playStatusButton.setImageDrawable(pauseIcon);
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking the bound here shows a message at the first card instead of a silent
                // no-op.
                if (wordPager.getCurrentItem() == 0) {
                    ToastUtils.show("已经是第一个");
                    return;
                }
                wordPager.setCurrentItem(wordPager.getCurrentItem() - 1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last index is count minus one; at that card a message is shown rather than
                // moving.
                if (wordPager.getCurrentItem() == cardAdapter.getCount() - 1) {
                    ToastUtils.show("已经是最后一个");
                    return;
                }
                wordPager.setCurrentItem(wordPager.getCurrentItem() + 1);
            }
        });

        wordDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeated taps are rejected so the definition screen is not opened twice.
                if (ClickUtils.isFastDoubleClick()) {
                    ToastUtils.show("点太快啦~");
                    return;
                }
                int i = wordPager.getCurrentItem();
                ActivityLauncher.openWordDefinition(words.get(i), WordLearnActivity.this);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-card-to-word-detail-activity",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "单词播放-点击跳转单词释义界面按钮")
                                .putValue("word", words.get(i))
                );
                // Leaving for the definition screen stops all audio and drops the speech listener,
                // so an end callback cannot schedule an advance while this screen is hidden;
                // onResume sets the listener again.
                AudioPlayerUtil.release();
                if (Tabhome.getInstance() != null) {
                    Tabhome.getInstance().ttsEngine.stop();
                    Tabhome.getInstance().ttsEngine.setOnStateChangeListener(null);
                }
                if (autoPlayTimer != null) {
                    autoPlayTimer.cancel();
                }
                playStatusButton.setImageDrawable(playIcon);
                playing = false;
            }
        });

        playListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = wordPager.getCurrentItem();
                // The dialog gets the current word to mark it, and the reference is kept so the
                // adapter's word listener can move that mark while the dialog is open.
                wordListDialog = new PlayListDialog(WordLearnActivity.this, words, words.get(i));
                wordListDialog.setSelectListener(new PlayListDialog.PlayListSelectListener() {
                    @Override
                    public void onItemSelected(int position, String word) {
                        wordPager.setCurrentItem(position);
                        wordListDialog.dismiss();
                        // Clearing the field makes the word listener skip updates once the dialog
                        // is gone.
                        wordListDialog = null;
                    }
                });
                wordListDialog.show();

                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-play-play-list-click",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "单词播放-点击播放列表"));
            }
        });
    }

    private void setupViewPager() {
        wordPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private static final float MIN_SCALE = 0.9f;
            private static final float ALPHA_START = 0.5f;
            @Override
            public void transformPage(View page, float position) {
                // Pages a full page width or more away are shown at half alpha and 90% scale.
                if (position <= -1 || position >= 1) {
                    page.setAlpha(ALPHA_START);
                    page.setScaleX(MIN_SCALE);
                    page.setScaleY(MIN_SCALE);
                } else if (position <= 1) {
                    // This value feeds only the alpha: at position 0.05 it is 0.95, giving alpha
                    // 0.5 + 0.5 × 0.5 = 0.75, and from position 0.1 outward it stays at 0.9,
                    // giving alpha 0.5. The visible scale is computed apart from it and falls
                    // linearly from 1 at the centre to 0.95 at half a page.
                    float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    if (position < 0) {
                        float scale1 = 1 + position * 0.1f;
                        page.setScaleX(scale1);
                        page.setScaleY(scale1);
                    }
                    if (position >= 0) {
                        float scale2 = 1 - position * 0.1f;
                        page.setScaleX(scale2);
                        page.setScaleY(scale2);
                    }
                    float alpha = ALPHA_START + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - ALPHA_START);
                    page.setAlpha(alpha);
                }
            }
        });
        wordPager.setPageMargin(10);
        // Keeps up to three pages on each side alive, so nearby cards are not rebuilt on every
        // swipe.
        wordPager.setOffscreenPageLimit(3);
        cardAdapter = new WordPagerAdapter(getSupportFragmentManager());
        wordPager.setAdapter(cardAdapter);
        // The adapter is registered both as the data source and as a page-change listener.
        wordPager.addOnPageChangeListener(cardAdapter);
        cardAdapter.setPageListener(new WordPagerAdapter.PageStateListener() {
            @Override
            public void onPageSettled(boolean steady) {
                // Both this callback and the speech engine's end callback lead into the same
                // scheduling, so either one can trigger a replay or an advance.
                scheduleAutoAdvance(steady);
            }

            @Override
            public void onStart() {
                playing = true;
                playStatusButton.setImageDrawable(pauseIcon);
            }
        });
        cardAdapter.setWordListener(new WordPagerAdapter.WordSelectListener() {
            @Override
            public void onWordSelected(String word) {
                // Only a showing dialog is updated; otherwise the selection is ignored.
                if (wordListDialog != null && wordListDialog.isShowing()) {
                    wordListDialog.updateSelectedWord(word);
                }
            }
        });
    }

    private void loadWords() {
        Intent intent = getIntent();
        // The words array extra must be present, and the start index defaults to the first card.
        String[] required = intent.getStringArrayExtra("words");
        final int position = intent.getIntExtra("index", 0);

        // Two lists are kept: plain strings for the play list and definition lookups, and Word
        // objects holding only the name for the adapter.
        words = new ArrayList<>(Arrays.asList(required));
        List<Word> wordList = new ArrayList<>();
        for (String name : required) {
            Word word = new Word();
            word.setWord(name);
            wordList.add(word);
        }
        cardAdapter.setWords(wordList);

        // Binding is posted so it runs after the pager is attached and laid out. Page 0 is always
        // bound first, and an index below the count then selects and binds that page; an index at
        // or past the count is ignored, so the first card stays shown.
        wordPager.post(new Runnable() {
            @Override
            public void run() {
                cardAdapter.bindPage(0);
                if (position < cardAdapter.getCount()) {
                    wordPager.setCurrentItem(position);
                    cardAdapter.bindPage(position);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_learn);

        com.githang.statusbar.StatusBarCompat.setColor(this, -1, 0);
        com.githang.statusbar.StatusBarCompat.setLightMode(this);

        // Start of the stay time logged in onDestroy.
        startTime = System.currentTimeMillis();

        init();
        setupViewPager();
        bindClickListeners();

        // The isRegistered check means a second registration is never attempted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        AudioPlayerUtil.release();

        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            autoPlayTimer = null;
        }

        // Elapsed milliseconds are divided by 1000 as a long and then by 60.0f; for example,
        // 150500 ms becomes 150 seconds, logged as 2.50 minutes.
        float v = (System.currentTimeMillis() - startTime) / 1000L / 60.0f;
        BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-learn-stay-time",
                BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "用户在单词学习页面停留事件")
                        .putValue("stay_time", String.format("%.2f minute", v)));

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The engine is reached through Tabhome.getInstance() rather than held by this activity,
        // so its listener is cleared here to stop it from calling scheduleAutoAdvance after
        // destruction.
        if (Tabhome.getInstance() != null) {
            Tabhome.getInstance().ttsEngine.stop();
            Tabhome.getInstance().ttsEngine.setOnStateChangeListener(null);
        }
        super.onDestroy();
    }

    /**
     * EventBus delivers String events here on the main thread; only two messages are handled, and
     * any other string is ignored.
     */
    public void onEventMainThread(String message) {
        if ("refreshWordBookSetting".equals(message)) {
            // A fresh settings object makes the next scheduling use the changed loop count, delay
            // or auto play setting.
            bookSetting = WordBookSetting.newInstance();
        } else if ("toWordBookSetting".equals(message)) {
            // Opening settings stops playback the same way as opening a definition.
            AudioPlayerUtil.release();
            if (Tabhome.getInstance() != null) {
                Tabhome.getInstance().ttsEngine.stop();
                Tabhome.getInstance().ttsEngine.setOnStateChangeListener(null);
            }
            if (autoPlayTimer != null) {
                autoPlayTimer.cancel();
            }
            playStatusButton.setImageDrawable(playIcon);
            playing = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from another screen, playback resumes only when paused and auto play is on;
        // onResume, which follows, reattaches the speech listener.
        if (!playing) {
            if (bookSetting.isWordPlayAuto()) {
                playing = true;
                cardAdapter.reloadCurrentPage();
                playStatusButton.setImageDrawable(pauseIcon);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadWords needs the adapter created in onCreate, and the flag prevents a reload on later
        // resumes.
        if (firstResume) {
            firstResume = false;
            loadWords();
        }
        // The listener is set on every resume because leaving for the definition or settings
        // clears it; each end of spoken audio counts as one finished loop.
        if (Tabhome.getInstance() != null) {
            Tabhome.getInstance().ttsEngine.setOnStateChangeListener(new BaiDuTTS.OnStateChangeListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    scheduleAutoAdvance(false);
                }
            });
        }
    }
}

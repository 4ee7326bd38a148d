/*
 * Runs a staged review of the words handed over in ActivityLauncher.reviewWords, with one
 * ViewPager card per word. Each stage builds fragments for the current mode. Card callbacks either
 * count a right answer per word id or queue the word in wrongWords, and removeWordAt drops the
 * card. Once a pass is empty, the wrong words are replayed, or finishSession moves on to the next
 * enabled stage. After the last stage, submitResults writes the ids that reached requiredCorrect
 * to the database and posts refresh events, and a check-in or completion dialog closes the
 * activity.
 */
package com.pelterio.radishdict;

import de.greenrobot.event.EventBus;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordReviewSetting;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.TipDialog;
import com.tormevex.base.view.TipDialog2;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WordReviewActivity extends ETActivity {

    /**
     * These public values share 0–2 with the private stage constants. Only MODE_CN_TO_EN is read
     * here, and because it is 2 it matches MODE_MEANING_TO_WORD when compared with mode.
     */
    public static final int MODE_MIXED = 0;
    public static final int MODE_EN_TO_CN = 1;
    public static final int MODE_CN_TO_EN = 2;

    /**
     * Stage constants for mode: 0 shows WordCardFactoryMode0 cards, 1 shows EnChWordFragment and 2
     * shows WordChoiceFragment. finishSession advances through them in that order and skips
     * disabled stages.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_WORD_TO_MEANING = 1;
    private static final int MODE_MEANING_TO_WORD = 2;

    private MyViewPager viewPager;

    private FragmentListPagerAdapter pagerAdapter;

    /**
     * The current stage. It changes only in finishSession, and buildSettingItems and playWordVoice
     * read it.
     */
    private int mode = MODE_DEFAULT;

    /**
     * Comes from the intent extra "type", default 0. A value of 0 counts check-ins and shows the
     * check-in flow, 2 skips submitResults, and any other value submits and then finishes with a
     * toast.
     */
    private int reviewType;

    /**
     * Written on the main thread and read on the Timer thread, hence volatile.
     */
    private volatile boolean paused;

    private Timer timer;

    /**
     * Seconds spent unpaused, incremented on the Timer thread and logged in onStop.
     */
    private volatile int elapsedSeconds;

    /**
     * Fragments are first built in onResume, not onCreate; this flag keeps later resumes from
     * rebuilding them.
     */
    private boolean firstResume = true;

    /**
     * Number of words that reached requiredCorrect while reviewType is 0; it is sent to
     * saveMasterWordNum when it is not zero.
     */
    private int checkinCount;

    /**
     * Parallel lists: fragments.get(i) is the card for words.get(i), and removeWordAt removes both
     * at the same index to keep them aligned.
     */
    private List<Word> words = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private WordReviewSetting setting;

    /**
     * Per word id, how many times a card reported the word through onWordRemoved. Words with
     * isTataWordBook true go to tataRightCounts instead, and each map is submitted through a
     * different database call.
     */
    private Map<Integer, Integer> rightCounts = new HashMap<>();
    private Map<Integer, Integer> tataRightCounts = new HashMap<>();
    /**
     * Number of right answers a word needs before submitResults counts it; countRequiredCorrect
     * recomputes it.
     */
    private int requiredCorrect = 1;

    /**
     * Set on the first effective submitResults, so the later call from onDestroy does nothing.
     */
    private boolean submitted;

    private View settingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_review);

        // The word list arrives through a static field; with nothing to review, the activity
        // closes at once.
        if (ActivityLauncher.reviewWords == null || ActivityLauncher.reviewWords.isEmpty()) {
            finish();
            return;
        }
        reviewType = getIntent().getIntExtra("type", 0);
        // Copied, so the removals below leave ActivityLauncher.reviewWords intact; finishSession
        // reloads the full list from it for each later stage.
        words.addAll(ActivityLauncher.reviewWords);

        // Loaded first because countRequiredCorrect reads the setting.
        setting = WordReviewSetting.newInstance();
        countRequiredCorrect();
        initView();
        initListener();
        setupViewPager();

        // The first tick comes one second after creation. Ticks while paused are skipped, not
        // queued, so only visible time accumulates.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (paused) {
                    return;
                }
                elapsedSeconds++;
            }
        }, 1000L, 1000L);
    }

    /**
     * The adapter is attached here over the still-empty fragments list; loadFragments fills the
     * list and reattaches it on the first onResume.
     */
    private void setupViewPager() {
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private static final float MIN_SCALE = 0.9f;
            private static final float MIN_ALPHA = 0.5f;

            @Override
            public void transformPage(View view, float position) {
                // Pages a full page or more away rest at 0.9 scale and 0.5 alpha.
                if (position <= -1f || position >= 1f) {
                    view.setAlpha(MIN_ALPHA);
                    view.setScaleX(MIN_SCALE);
                    view.setScaleY(MIN_SCALE);
                } else if (position <= 1f) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    // Both branches give a scale of 1 - abs(position) × 0.1, so a page halfway off
                    // (±0.5) is drawn at 0.95. Alpha uses scaleFactor = max(0.9, 1 -
                    // abs(position)), so it falls from 1 at position 0 to 0.75 at 0.05 and reaches
                    // 0.5 at 0.1 or beyond, fading much faster than the page shrinks.
                    if (position < 0) {
                        float scale = 1 + position * 0.1f;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    } else {
                        float scale = 1 - position * 0.1f;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // Fade the page relative to its size.
                    view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                }
            }
        });
        viewPager.setPageMargin(10);
        // Keeps up to three pages on each side alive, so the neighbours that
        // updateVisibleFragments touches stay attached.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page is told it is ready, gets progress updates and plays
                // its word's voice.
                updateVisibleFragments(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initListener() {
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingDialog();
            }
        });
    }

    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        settingButton = findViewById(R.id.setting);
    }

    /**
     * Counts the enabled checks, giving 0 to 3; for example, details plus English-to-Chinese gives
     * 2. With all three off the result is 0, so every counted id qualifies in submitResults.
     */
    private void countRequiredCorrect() {
        requiredCorrect = 0;
        if (setting.isRememberWordDetails()) {
            requiredCorrect++;
        }
        if (setting.isChineseChooseEnglish()) {
            requiredCorrect++;
        }
        if (setting.isEnglishChooseChinese()) {
            requiredCorrect++;
        }
    }

    private void playWordVoice(int index) {
        // Returns early when auto-play is off, and also whenever mode is 2, the meaning-to-word
        // stage.
        if (!setting.isAutoPlay() || mode == MODE_CN_TO_EN) {
            return;
        }
        // The audio URL is the youdao_voice_us_url format string with the URI-encoded word
        // inserted; playback results are ignored.
        AudioMgr.startPlayVoice(String.format(this.getResources().getString(R.string.youdao_voice_us_url), Uri.encode(words.get(index).getWord())), new AudioMgr.SuccessListener() {
            @Override
            public void success() {

            }

            @Override
            public void playover() {

            }

            @Override
            public void fail(String msg) {

            }
        });
    }

    /**
     * Rebuilds fragments from words for the current mode, rebinds the callbacks and resets the
     * adapter, so the pager starts again from the new list.
     */
    private void loadFragments() {
        switch (mode) {
            case MODE_DEFAULT:
                loadFragmentsMode0();
                break;
            case MODE_WORD_TO_MEANING:
                loadFragmentsMode1();
                break;
            case MODE_MEANING_TO_WORD:
                loadFragmentsMode2();
                break;
        }

        // Callbacks must be bound after the fragments are created, because each loader clears and
        // recreates them.
        bindFragmentCallbacks();
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Each card receives its index and the pass size at creation; later size changes reach it only
     * through setProgress.
     */
    private void loadFragmentsMode0() {
        fragments.clear();
        int index = 0;
        for (Word word : words) {
            fragments.add(WordCardFactoryMode0.newInstance(word, index, words.size()));
            index++;
        }
    }

    private void loadFragmentsMode1() {
        fragments.clear();
        int index = 0;
        for (Word word : words) {
            fragments.add(EnChWordFragment.newInstance(word, index, words.size()));
            index++;
        }
    }

    private void loadFragmentsMode2() {
        fragments.clear();
        int index = 0;
        for (Word word : words) {
            fragments.add(WordChoiceFragment.newInstance(word, index, words.size()));
            index++;
        }
    }

    /**
     * Only fragments that implement WordDictionary report results. The position they pass indexes
     * both words and fragments, so it must be the card's current index.
     */
    private void bindFragmentCallbacks() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof WordDictionary) {
                ((WordDictionary) fragment).setListener(new WordDictionary.WordListener() {
                    @Override
                    public void onWordSelected(int position) {
                        // A word reported here leaves the current pass and comes back once the
                        // pass is empty.
                        wrongWords.add(words.get(position));
                        removeWordAt(position);
                    }

                    @Override
                    public void onWordRemoved(int position) {
                        // Each report adds one to the word's count; for example, a word reported
                        // in stages 0 and 1 ends at 2, which meets a requiredCorrect of 2.
                        int wordId = words.get(position).getId();
                        if (words.get(position).isTataWordBook()) {
                            if (tataRightCounts.containsKey(wordId)) {
                                tataRightCounts.put(wordId, tataRightCounts.get(wordId) + 1);
                            } else {
                                tataRightCounts.put(wordId, 1);
                            }
                        } else {
                            if (rightCounts.containsKey(wordId)) {
                                rightCounts.put(wordId, rightCounts.get(wordId) + 1);
                            } else {
                                rightCounts.put(wordId, 1);
                            }
                        }

                        removeWordAt(position);
                    }
                });
            }
        }
    }

    private void removeWordAt(int position) {
        int delayMillis = 0;
        // Outside the first stage, the removal waits one second with swiping disabled; in stage 0
        // it is posted with no delay.
        if (mode != MODE_DEFAULT) {
            viewPager.setCanScroll(false);
            delayMillis = 1000;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            // The position is copied into a field because the clamp below may change it.
            int index = position;

            @Override
            public void run() {
                words.remove(index);
                fragments.remove(index);
                pagerAdapter.notifyDataSetChanged();
                // An empty pass with wrong words refills words with them and rebuilds the cards
                // for the same stage; the stage ends only when both lists are empty.
                if (words.isEmpty()) {
                    if (wrongWords.isEmpty()) {
                        finishSession();
                    } else {
                        words.addAll(wrongWords);
                        wrongWords.clear();
                        loadFragments();
                        updateVisibleFragments(0);
                    }
                } else {
                    // Removing the last card leaves index past the end, so the new last card is
                    // used instead; for example, removing index 4 of 5 selects index 3.
                    if (index >= fragments.size()) {
                        index = fragments.size() - 1;
                    }
                    updateVisibleFragments(index);
                }
                // Re-enables swiping, which removeWordAt turned off for delayed removals.
                viewPager.setCanScroll(true);
            }
        }, delayMillis);
    }

    /**
     * The current page gets onReadyToLearn and a progress update, and its two neighbours get
     * progress only, with the adapter's count as the total. Then the page's voice plays. Assumes
     * position is inside fragments.
     */
    private void updateVisibleFragments(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment instanceof BaseLearnFragment) {
            ((BaseLearnFragment) fragment).onReadyToLearn();
            ((BaseLearnFragment) fragment).setProgress(position, pagerAdapter.getCount());
        }
        int prev = position - 1;
        if (prev >= 0) {
            fragment = fragments.get(prev);
            if (fragment instanceof BaseLearnFragment) {
                ((BaseLearnFragment) fragment).setProgress(prev, pagerAdapter.getCount());
            }
        }
        int next = position + 1;
        if (next < pagerAdapter.getCount()) {
            fragment = fragments.get(next);
            if (fragment instanceof BaseLearnFragment) {
                ((BaseLearnFragment) fragment).setProgress(next, pagerAdapter.getCount());
            }
        }
        playWordVoice(position);
    }

    private List<Word> wrongWords = new ArrayList<>();

    /**
     * Cases fall through: when a stage's next check is off, control drops into the following case,
     * so with both choice checks off, stage 0 goes straight to submission. Each new stage refills
     * the empty words list from ActivityLauncher.reviewWords.
     */
    private void finishSession() {
        switch (mode) {
            case MODE_DEFAULT:
                if (setting.isEnglishChooseChinese()) {
                    mode = MODE_WORD_TO_MEANING;
                    words.addAll(ActivityLauncher.reviewWords);
                    loadFragments();
                    updateVisibleFragments(0);
                    return;
                }
            case MODE_WORD_TO_MEANING:
                if (setting.isChineseChooseEnglish()) {
                    mode = MODE_MEANING_TO_WORD;
                    words.addAll(ActivityLauncher.reviewWords);
                    loadFragments();
                    updateVisibleFragments(0);
                    return;
                }
            case MODE_MEANING_TO_WORD:
                // Results are written before any dialog appears or finish() is called.
                submitResults();
                if (reviewType == 0) {
                    showCheckInDialog();
                } else {
                    finish();
                    ToastUtils.show("完成！");
                }
                return;
        }
    }

    private void showCheckInDialog() {
        // Below today's target, the remaining-count dialog is shown instead; both dialogs end by
        // finishing the activity.
        if (DictDataMan.getInstance().getKeyWordReviewCount() < DictDataMan.getInstance().getWordReviewTargetCount()) {
            showCompleteDialog();
            return;
        }
        TipDialog2 dialog = new TipDialog2();
        dialog.setImageResId(R.drawable.dialog_image);
        dialog.setOkBtnContent("去打卡");
        dialog.setCancelContent("取消");
        dialog.setTitleContent("去打卡");
        dialog.setSubTitleContent("恭喜你完成今天的任务，快去打卡记录这个时刻吧~");
        dialog.setBtnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the check-in screen, logs the tap and closes this review.
                ActivityLauncher.openClockIn(WordReviewActivity.this);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-review-to-daka", BehaviourLogUtils.getValueMap().putValue("keyName", "单词复习-点击去打卡"));
                finish();
            }

        });
        dialog.show(getSupportFragmentManager(), "daka");
    }

    private void showCompleteDialog() {
        int currentCount = DictDataMan.getInstance().getKeyWordReviewCount();
        TipDialog dialog = TipDialog.newInstance();
        dialog.setBtnCommitContent("知道了");
        // The remaining count is the target minus today's count; for example, a target of 20 with
        // 15 done shows 5.
        dialog.setContent("再复习" + (DictDataMan.getInstance().getWordReviewTargetCount() - currentCount) + "个单词即可完成今天的任务！快去添加单词学习吧~");
        dialog.setSwitch(false);
        dialog.isShowTitle(false);
        dialog.setBtnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "showDakadialog");
    }

    /**
     * Called from finishSession and again from onDestroy, and the submitted flag lets only the
     * first run write. reviewType 2 returns before setting the flag, so nothing is written for it.
     */
    private void submitResults() {
        if (submitted) {
            return;
        }
        if (reviewType == 2) {
            return;
        }
        submitted = true;
        boolean changed = false;
        User user = UserDataMan.getUserDataMan().getUser();
        StringBuilder sb = new StringBuilder();
        // Ids that meet requiredCorrect are joined with commas. For example, counts {5:2, 9:1,
        // 12:2} with requiredCorrect 2 give "5,12" or "12,5", since HashMap order is not fixed.
        for (Map.Entry<Integer, Integer> entry : rightCounts.entrySet()) {
            if (entry.getValue() >= requiredCorrect) {
                sb.append(entry.getKey()).append(",");

                // For reviewType 0, each qualifying word also adds one to the stored daily review
                // count and to checkinCount.
                if (reviewType == 0) {
                    recordCheckin();
                }
            }
        }
        if (sb.length() != 0) {
            changed = true;
            // Drops the trailing comma before the ids are passed on.
            sb.deleteCharAt(sb.length() - 1);

            DictQueryDbMan.getInstance().updateWordBookReviewLevels(user.getUserId(), sb.toString());
        }


        sb = new StringBuilder();
        // The same pass for the words kept in tataRightCounts, written through updateReviewLevels
        // instead.
        for (Map.Entry<Integer, Integer> entry : tataRightCounts.entrySet()) {
            if (entry.getValue() >= requiredCorrect) {
                sb.append(entry.getKey()).append(",");

                if (reviewType == 0) {
                    recordCheckin();
                }
            }
        }
        if (sb.length() != 0) {
            changed = true;
            sb.deleteCharAt(sb.length() - 1);
            DictQueryDbMan.getInstance().updateReviewLevels(user.getUserId(), sb.toString());
        }

        // Refresh events are posted only if at least one id was written.
        if (changed) {
            EventBus.getDefault().post("loadInitWord");
            EventBus.getDefault().post("refreshAllFragment");
        }
        if (checkinCount != 0) {
            // The result of the server call is ignored in both callbacks.
            DictDataMan.getInstance().saveMasterWordNum(checkinCount, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object o, Object o1) {

                }

                @Override
                public void onFail(Object o, String s) {

                }
            });
        }

    }

    private void recordCheckin() {
        DictDataMan.getInstance().addKeyWordReviewCount(1);
        checkinCount++;
    }

    private void showSettingDialog() {
        new WordReviewSettingDialog(mInstance, buildSettingItems()).setOnConfirmListener(new WordReviewSettingDialog.OnConfirmListener() {
            @Override
            public void onConfirm(List<WordMultipleChoiceAdapter.OptionItem> items) {
                // Settings are read back by position, so this order must match buildSettingItems.
                setting.setAutoPlay(items.get(0).isSelected());
                setting.setRememberWordDetails(items.get(1).isSelected());
                setting.setEnglishChooseChinese(items.get(2).isSelected());
                setting.setChineseChooseEnglish(items.get(3).isSelected());
                setting.save();
                // requiredCorrect is recomputed at once, but the current cards are not rebuilt;
                // the stage flags are read again the next time finishSession runs.
                countRequiredCorrect();
                ToastUtils.show("设置成功");
            }
        }).show();
    }

    /**
     * Items are ordered auto-play, details, English-to-Chinese, Chinese-to-English, matching
     * indices 0–3 in showSettingDialog. Only the first item is enabled unconditionally; the third
     * is enabled only in stage 0, and the fourth when mode is not 2.
     */
    private List<WordMultipleChoiceAdapter.OptionItem> buildSettingItems() {
        List<WordMultipleChoiceAdapter.OptionItem> items = new ArrayList<>();
        WordMultipleChoiceAdapter.OptionItem item = new WordMultipleChoiceAdapter.OptionItem("自动发音", setting.isAutoPlay());
        item.setEnabled(true);
        items.add(item);
        item = new WordMultipleChoiceAdapter.OptionItem("默记单词释义", setting.isRememberWordDetails());
        items.add(item);
        item = new WordMultipleChoiceAdapter.OptionItem("根据英文单词选择中文释义", setting.isEnglishChooseChinese());
        if (mode == MODE_DEFAULT) {
            item.setEnabled(true);
        }
        items.add(item);

        item = new WordMultipleChoiceAdapter.OptionItem("根据中文释义选择英文单词", setting.isChineseChooseEnglish());
        if (mode != MODE_CN_TO_EN) {
            item.setEnabled(true);
        }
        items.add(item);

        return items;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer from counting; the timer itself is not cancelled until onDestroy.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        if (firstResume) {
            firstResume = false;

            // The first card does not go through updateVisibleFragments here, so only its voice is
            // triggered.
            loadFragments();
            playWordVoice(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops audio, stops the home screen's TTS engine when that instance exists, and cancels
        // the timer.
        AudioPlayerUtil.release();
        if (null != Tabhome.getInstance()) {
            Tabhome.getInstance().ttsEngine.stop();
        }
        if (timer != null) {
            timer.cancel();
        }
        // Submits the counts reached so far if the session ended early, then clears the shared
        // list so it is not reused.
        submitResults();
        ActivityLauncher.reviewWords = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs the unpaused seconds counted so far each time the activity stops.
        BehaviourLogUtils.sendBehaviourLog(this, "-word-review-time", BehaviourLogUtils.getValueMap().putValue("keyName", "单词复习界面停留时间").
                putValue("time", "" + elapsedSeconds));
    }
}

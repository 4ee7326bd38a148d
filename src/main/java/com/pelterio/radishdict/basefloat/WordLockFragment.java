/*
 * Shows one word as a lock-screen page: the word over a background picked by page index, the clock
 * and date, the US and UK phonetics, and a meaning that stays hidden until asked for. onCreateView
 * reads the arguments, binds views and wires click handlers. onResume then refreshes the text,
 * background and time and starts a new phonetic and meaning query, so this runs on every resume. A
 * click on the collect icon sets a flag; when the collector later reports the collected state, the
 * flag makes the word fly into the icon. The details button first reveals the meaning, and a
 * second click opens the full definition and leaves the lock screen.
 */
package com.pelterio.radishdict.basefloat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelterio.radishdict.ActivityLauncher;
import com.pelterio.radishdict.AudioPlayerUtil;
import com.pelterio.radishdict.CollectWordUtil;
import com.pelterio.radishdict.R;
import com.pelterio.radishdict.data.Word;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.WordQuery;

import java.util.Calendar;
import java.util.Map;

/**
 * One lock-screen page for a single word. newInstance puts the word and wordIndex in the arguments
 * bundle, so a page that the system recreates still has them.
 */
public class WordLockFragment extends Fragment {
    private Activity activity;
    private TextView wordView, animWordView, timeView, dateView, usPhoneticView, enPhoneticView, clickShowView;
    private ImageView backgroundView, playUsButton, playEnButton;
    private ImageView addToWordBookButton;
    private TextView detailsView;
    private Word word;
    private CollectWordUtil wordCollector;
    /**
     * Set by the collect click and cleared once the fly animation starts. An icon update with no
     * click before it only changes the image.
     */
    private boolean collecting;
    /**
     * Records that the user revealed the meaning, so each later query result makes the details
     * view visible again.
     */
    private boolean detailsShown;
    private int wordIndex;
    /**
     * Seven drawables indexed by wordIndex modulo their count; for example, wordIndex 9 gives 9 %
     * 7 = 2, the third background.
     */
    private int[] backgrounds = new int[]{R.drawable.daily_sentence_bg1, R.drawable.daily_sentence_bg2, R.drawable.daily_sentence_bg3,
            R.drawable.daily_sentence_bg4, R.drawable.daily_sentence_bg5, R.drawable.daily_sentence_bg6, R.drawable.daily_sentence_bg7};
    /**
     * Held so a new fly animation can cancel one still running. The cancel listener puts the view
     * back in place before the new start point is read.
     */
    private AnimatorSet animatorSet = null;

    /**
     * Pauses current playback first so two pronunciations never overlap. Only a failure gives
     * feedback, a network-failure toast.
     */
    private void playVoice(String url) {
        AudioPlayerUtil.pause();
        AudioPlayerUtil.playUrl(url, new AudioPlayerUtil.PlaybackCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(String message) {
                ToastUtils.show("网络连接失败");
            }

            @Override
            public void playover() {

            }
        });
    }

    /**
     * Turns the first slash into " [" and the next into "]". For example, "/ræd/" becomes "
     * [ræd]"; text without slashes is returned unchanged.
     */
    private String formatSpell(String spell) {
        return spell.replaceFirst("/", " [").replaceFirst("/", "]");
    }

    private void bindViews(View view) {
        wordView = (TextView) view.findViewById(R.id.word);
        animWordView = (TextView) view.findViewById(R.id.animWord);
        timeView = (TextView) view.findViewById(R.id.time);
        dateView = (TextView) view.findViewById(R.id.date);
        usPhoneticView = (TextView) view.findViewById(R.id.us_phonetic);
        enPhoneticView = (TextView) view.findViewById(R.id.en_phonetic);
        playUsButton = (ImageView) view.findViewById(R.id.play_us_phonetic);
        playEnButton = (ImageView) view.findViewById(R.id.play_en_phonetic);
        clickShowView = (TextView) view.findViewById(R.id.click_show_details);
        backgroundView = (ImageView) view.findViewById(R.id.background);
        addToWordBookButton = (ImageView) view.findViewById(R.id.add_to_wordBook);
        detailsView = (TextView) view.findViewById(R.id.tv_word_details);
        // The collector needs the word text, so bindViews must run after word has been read from
        // the arguments, as onCreateView does.
        wordCollector = new CollectWordUtil(activity, word.getWord()) {
            @Override
            public void updateCollectIcon(boolean isCollect) {
                // The callback can arrive while the activity is finishing; views are left
                // untouched then.
                if (activity.isFinishing())
                    return;
                if (isCollect) {
                    addToWordBookButton.setImageResource(R.drawable.app_word_collected);
                } else {
                    addToWordBookButton.setImageResource(R.drawable.app_word_collect);
                }

                // Only a collect that follows a click animates. An uncollect, or an update with no
                // click, stops after setting the icon.
                if (!collecting || !isCollect) {
                    return;
                }
                collecting = false;
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                // Start coordinates are captured as finals so the end and cancel listeners can
                // return the view to exactly this spot.
                final float a = animWordView.getX();
                final float b = animWordView.getY();
                float c = addToWordBookButton.getX();
                float d = addToWordBookButton.getY();

                // fly the word along a curve into the word book icon
                Path path = new Path();
                path.moveTo(a, b);
                // The control point lies 300px left of and 600px above the start, which bows the
                // curve. The end X lines up the centres: with the icon at x 500, a 200px word and
                // a 40px icon, the end is 500 - 100 + 20 = 420.
                path.quadTo(a - 300, b - 600, c - animWordView.getWidth() / 2.0F + addToWordBookButton.getWidth() / 2.0F, d);
                // The two-property Path overload of ObjectAnimator.ofFloat needs API 21; on older
                // devices only the icon image changes.
                if (Build.VERSION.SDK_INT >= 21) {
                    ObjectAnimator posAnim = ObjectAnimator.ofFloat(animWordView, View.X, View.Y, path);
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(animWordView, "scaleX", 1f, 0f);
                    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(animWordView, "scaleY", 1f, 0f);

                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(posAnim, scaleXAnim, scaleYAnim);
                    animatorSet.setDuration(500);
                    animatorSet.setInterpolator(new AccelerateInterpolator());
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        // Restores full scale and the start position, so the next collect animates
                        // from the same place.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animWordView.setScaleX(1f);
                            animWordView.setScaleY(1f);
                            animWordView.setX(a);
                            animWordView.setY(b);
                        }

                        // Same reset as on end, so a cancelled flight does not leave the word
                        // shrunk or moved.
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            animWordView.setScaleX(1f);
                            animWordView.setScaleY(1f);
                            animWordView.setX(a);
                            animWordView.setY(b);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

                    animatorSet.start();
                }
            }
        };
    }

    private void setListeners() {
        playEnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(word.getEnSpeakResourceUrl());
            }
        });
        enPhoneticView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(word.getEnSpeakResourceUrl());
            }
        });
        playUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(word.getUsSpeakResourceUrl());
            }
        });
        usPhoneticView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(word.getUsSpeakResourceUrl());
            }
        });
        addToWordBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before toggling so the flag is already true when the collector reports the
                // new state.
                collecting = true;
                wordCollector.toggleCollect(word);
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-lock-collect-word-click", BehaviourLogUtils.getValueMap()
                        .putValue("keyName", "单词锁屏-点击收藏单词")
                        .putValue("word", word.getWord()));
            }
        });
        clickShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text holds the state: the first click reveals the meaning and changes
                // the label, and any other label opens the full definition.
                if ("查看释义".equals(clickShowView.getText().toString())) {
                    detailsShown = true;
                    clickShowView.setText("查看更多释义");
                    detailsView.setVisibility(View.VISIBLE);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-word-lock-show-word-details-click", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "单词锁屏-点击查看释义")
                            .putValue("word", word.getWord()));
                } else {
                    ActivityLauncher.openWordDefinition(word.getWord(), activity);
                    BehaviourLogUtils.sendBehaviourLog(activity, "-word-lock-show-more-word-details-click", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "单词锁屏-点击查看更多释义")
                            .putValue("word", word.getWord()));

                    // Closes the lock-screen activity after the definition screen is launched.
                    activity.finish();
                }
            }
        });
    }

    /**
     * Called on each resume, so the clock, background and query are redone every time the page
     * returns.
     */
    private void refreshContent() {
        wordView.setText(word.getWord());
        animWordView.setText(word.getWord());
        ImageManager.bindImage(backgroundView, backgrounds[wordIndex % backgrounds.length]);
        updateTime();
        queryWord();
    }

    public static WordLockFragment newInstance(Word word, int wordIndex) {
        WordLockFragment fragment = new WordLockFragment();
        Bundle args = new Bundle();
        args.putSerializable("word", word);
        args.putInt("wordIndex", wordIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The result map's "wordResult" entry is cast to WordQuery. An empty spelling hides both that
     * phonetic's text and its play button.
     */
    private void queryWord() {
        SpeakDataMan.getSpeakDataMan().query(word.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object tag, Object o) {
                WordQuery query = (WordQuery) ((Map<String, Object>) o).get("wordResult");
                if (TextUtils.isEmpty(query.getUsSpell())) {
                    usPhoneticView.setVisibility(View.GONE);
                    playUsButton.setVisibility(View.GONE);
                } else {
                    usPhoneticView.setVisibility(View.VISIBLE);
                    playUsButton.setVisibility(View.VISIBLE);
                    usPhoneticView.setText(formatSpell(query.getUsSpell()));
                }
                if (TextUtils.isEmpty(query.getSpell())) {
                    enPhoneticView.setVisibility(View.GONE);
                    playEnButton.setVisibility(View.GONE);
                } else {
                    enPhoneticView.setVisibility(View.VISIBLE);
                    playEnButton.setVisibility(View.VISIBLE);
                    enPhoneticView.setText(formatSpell(query.getSpell()));
                }

                // An empty or missing meaning is shown as is. Only one trailing
                // newline is dropped.
                String mean = query.getMean();
                if (!TextUtils.isEmpty(mean) && mean.charAt(mean.length() - 1) == '\n')
                    mean = mean.substring(0, mean.length() - 1);
                detailsView.setText(mean);
                // The view is only ever shown here, never hidden, and only after the user has
                // revealed the meaning.
                if (detailsShown)
                    detailsView.setVisibility(View.VISIBLE);
            }

            // On failure the views keep whatever the last query put in them.
            @Override
            public void onFail(Object tag, String msg) {

            }
        });
    }

    /**
     * Builds zero-padded "HH:mm" and "MM月dd日 weekday" strings; for example, hour 9 and minute 5
     * give "09:05".
     */
    public void updateTime() {
        Calendar cld = Calendar.getInstance();
        int hour = cld.get(Calendar.HOUR_OF_DAY);
        int minutes = cld.get(Calendar.MINUTE);
        String[] XingQiStrings = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes this
        // Sunday-first array.
        String XingQiString = XingQiStrings[(cld.get(Calendar.DAY_OF_WEEK) - 1)];
        // Calendar.MONTH is zero-based, so one is added for display.
        int month = cld.get(Calendar.MONTH) + 1;
        int day = cld.get(Calendar.DAY_OF_MONTH);

        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append("0");
        }
        builder.append(hour)
                .append(":");
        if (minutes < 10) {
            builder.append("0");
        }
        builder.append(minutes);
        timeView.setText(builder.toString());

        builder = new StringBuilder();
        if (month < 10) {
            builder.append("0");
        }
        builder.append(month)
                .append("月");
        if (day < 10) {
            builder.append("0");
        }
        builder.append(day)
                .append("日 ")
                .append(XingQiString);
        dateView.setText(builder.toString());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // Assumes the arguments bundle was set by newInstance; without it getArguments returns
        // null and this line throws.
        word = (Word) getArguments().getSerializable("word");
        wordIndex = getArguments().getInt("wordIndex");
        View view = inflater.inflate(R.layout.float_lock_item_layout, container, false);
        bindViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the collector created in bindViews when the fragment is destroyed.
        wordCollector.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than once at creation keeps the clock current each time the page
        // comes back.
        refreshContent();
    }
}

/*
 * Shows one multiple-choice quiz item: the target word's meaning is displayed and the learner
 * picks the matching word from a list of options. loadOptions gathers up to three distractor
 * words, first from ActivityLauncher.reviewWords and then from the inherited words list. showWord
 * inserts the target word at a random slot and hands the list and that slot to OptionAdapter. A
 * pick reports back through the inherited listener. Drawing waits for the views: setWord,
 * setProgress and onReadyToLearn return early while progressView is null, and the first onResume
 * draws the progress and the word.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.Word;
import com.tormevex.base.util.BehaviourLogUtils;

import java.util.ArrayList;
import java.util.List;

public class WordChoiceFragment extends WordDictionary {
    private TextView meaningView;
    private TextView progressView;
    private RecyclerView optionsView;

    private OptionAdapter optionsAdapter;
    /**
     * Distractor words only; the target word is added in showWord, so this list never holds it.
     */
    private List<String> optionWords = new ArrayList<>();
    /**
     * Lets onResume draw only on the first resume; later resumes keep what setWord or
     * onReadyToLearn last drew.
     */
    private boolean firstResume = true;

    /**
     * Builds "[pronunciation] " plus one placeholder character drawn as the play icon, with one
     * ClickableSpan over the whole range so both the text and the icon start playback.
     */
    private SpannableStringBuilder buildPronunciationText(final String word, final String pronunciation) {
        SpannableStringBuilder sspr = new SpannableStringBuilder("[" + pronunciation + "] ");
        int start = sspr.length();
        // The ImageSpan over this one character replaces it on screen with the icon.
        sspr.append("1");
        int end = sspr.length();
        sspr.setSpan(new ImageSpan(activity, R.mipmap.ic_voice_play_orange),
                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan playPronunciationSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Stops Tabhome's ttsEngine, when an instance exists, before the pronunciation
                // starts playing.
                if (Tabhome.getInstance() != null) {
                    Tabhome.getInstance().ttsEngine.stop();
                }
                AudioPlayerUtil.getPlayer();
                // All three playback callbacks are empty, so end, success and failure of playback
                // are ignored here.
                AudioPlayerUtil.playUrl(word, new AudioPlayerUtil.PlaybackCallback() {
                    @Override
                    public void playover() {
                    }

                    @Override
                    public void success() {
                    }

                    @Override
                    public void fail(String text) {
                    }
                });
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-learn-play-pronunciation",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "单词学习-播放读音")
                                .putValue("pronunciation", pronunciation).putValue("word", WordChoiceFragment.this.word.getWord()));
            }

            // An empty body skips ClickableSpan's default link colour and underline, so the text
            // keeps its normal look.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        };
        // The span starts at 0 rather than at start, so the bracketed pronunciation is tappable
        // too.
        sspr.setSpan(playPronunciationSpan, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sspr;
    }

    private void showWord() {
        String word = this.word.getWordMeaning();
        // Drops one trailing newline, if present, before the meaning is shown.
        if (word.charAt(word.length() - 1) == '\n') {
            word = word.substring(0, word.length() - 1);
        }
        meaningView.setText(word);

        // Picks a slot from 0 up to the number of distractors, so the insert stays within the list.
        int answerIndex = (random.nextInt(optionWords.size() + 1));
        List<String> options = new ArrayList<>(optionWords);
        // For example, distractors [a, b, c] with answerIndex 1 give [a, target, b, c], and 1 is
        // passed on as the answer slot. Each call draws a new slot, so redrawing can move the
        // answer.
        options.add(answerIndex, this.word.getWord());
        this.optionsAdapter.setOptions(options, answerIndex);
    }

    private void loadOptions() {
        // With no review list the method returns at once and optionWords keeps its earlier
        // contents.
        if (ActivityLauncher.reviewWords == null) {
            return;
        }
        // Works on a copy, since drawn words are removed from it to avoid picking the same one
        // twice.
        List<Word> reviewWords2 = new ArrayList<>(ActivityLauncher.reviewWords);
        optionWords.clear();
        // Draws without replacement. A rejected draw undoes the increment, so the loop runs until
        // three words are accepted or the copy is empty. Words are rejected when they match the
        // target or their meaning is the literal "暂无".
        for (int i = 0; i < 3 && !reviewWords2.isEmpty(); ++i) {
            Word optionWord = reviewWords2.remove((random.nextInt(reviewWords2.size())));
            if (optionWord.getWord().equals(word.getWord())
                    || optionWord.getWordMeaning().equals("暂无")) {
                --i;
            } else {
                optionWords.add(optionWord.getWord());
            }
        }
        // If too few review words qualify, tops up from the fragment's word list, this time
        // skipping only the target word and words already picked.
        if (optionWords.size() < 3) {
            // Review words left undrawn stay in the pool alongside words. This pass skips neither
            // duplicates in the pool nor the "暂无" check, so the contains test is what keeps the
            // picks distinct.
            reviewWords2.addAll(words);
            while (optionWords.size() < 3 && !reviewWords2.isEmpty()) {
                Word optionWord = reviewWords2.remove((random.nextInt(reviewWords2.size())));
                if (optionWord.getWord().equals(word.getWord())
                        || optionWords.contains(optionWord.getWord())) {
                    continue;
                } else {
                    optionWords.add(optionWord.getWord());
                }
            }
        }
    }

    public static WordChoiceFragment newInstance(Word word, int position, int total) {
        WordChoiceFragment fragment = new WordChoiceFragment();
        Bundle args = new Bundle();
        // The Bundle stays empty; word, position and total go straight into fields and are not
        // stored in the arguments.
        fragment.setArguments(args);
        fragment.word = word;
        fragment.position = position;
        fragment.total = total;
        // Options are loaded at creation so the first showWord already has distractors.
        fragment.loadOptions();
        return fragment;
    }

    private void initView(View view) {
        meaningView = view.findViewById(R.id.word_meaning);
        progressView = view.findViewById(R.id.tv_progress);
        optionsView = view.findViewById(R.id.rvOptions);
        optionsAdapter = new OptionAdapter();
        optionsView.setAdapter(optionsAdapter);
        optionsView.setLayoutManager(new LinearLayoutManager(activity));
        optionsAdapter.setOnOptionClickListener(new OptionAdapter.OnOptionClickListener() {
            @Override
            public void onOptionClick(int index, boolean rightOrWrong) {
                // A correct pick calls onWordRemoved and a wrong one calls onWordSelected, both
                // with this fragment's position. With no listener, a pick does nothing here.
                if (listener != null) {
                    if (rightOrWrong) {
                        listener.onWordRemoved(position);
                    } else {
                        listener.onWordSelected(position);
                    }
                }
            }
        });
    }

    @Override
    public void onReadyToLearn() {
        super.onReadyToLearn();
        // A null progressView means onCreateView has not run yet; the first onResume draws the
        // word instead.
        if (progressView == null) {
            return;
        }
        showWord();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setProgress(int index, int total) {
        super.setProgress(index, total);
        if (progressView == null) {
            return;
        }
        // Shows a 1-based count: the int sum is done before the string join, so index 0 of 10
        // gives "1/10".
        progressView.setText(index + 1 + "/" + total);
    }

    @Override
    public void setWord(Word word) {
        super.setWord(word);
        // Before the view exists the word is stored and its options reloaded, but nothing is drawn.
        loadOptions();
        if (progressView == null) {
            return;
        }
        showWord();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learn_word_ch_en_layout, container, false);
        initView(view);
        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        // Uses the position field rather than an index from setProgress, and since showWord
        // reshuffles, this runs once to keep the answer slot steady across resumes.
        if (firstResume) {
            firstResume = false;
            progressView.setText(position + 1+ "/" + this.total);
            showWord();
        }
    }
}

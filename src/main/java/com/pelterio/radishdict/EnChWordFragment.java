/*
 * Shows one English word with its British and American phonetics and a list of Chinese meaning
 * options: one correct meaning and up to three distractors. newInstance stores the word and
 * progress and picks distractor meanings from ActivityLauncher.reviewWords, falling back to
 * WordDictionary.words. Views are created in onCreateView and first filled in onResume. Later
 * setWord and setProgress calls refresh the views only once they exist, which a non-null
 * progressView signals. Option clicks are passed to the inherited listener together with this
 * card's position.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

public class EnChWordFragment extends WordDictionary {
    
    private TextView wordText;
    private TextView usPhoneticView;
    private TextView enPhoneticView;
    private TextView progressView;
    private RecyclerView optionsView;
    /**
     * Makes onResume bind only the first time, so coming back to the card does not reshuffle its
     * options.
     */
    private boolean firstShow = true;
    private List<String> meanings = new ArrayList<>();
    private OptionAdapter optionAdapter;
    
    
    /**
     * Builds "text " followed by a placeholder character that an ImageSpan draws as a play icon.
     * The clickable span covers both text and icon. Tapping either one stops Tabhome's ttsEngine
     * when an instance exists, plays url, and logs the event with the phonetic text and the word.
     */
    private SpannableStringBuilder createPronunciationSpan(final String url, final String text) {
        SpannableStringBuilder pronounceBuilder = new SpannableStringBuilder(text + " ");
        int imageStart = pronounceBuilder.length();
        // The "1" never shows as text, because the ImageSpan draws over it.
        pronounceBuilder.append("1");
        int imageEnd = pronounceBuilder.length();
        pronounceBuilder.setSpan(new ImageSpan(activity, R.mipmap.ic_voice_play_orange),
            imageStart, imageEnd, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        pronounceBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                
                if (Tabhome.getInstance() != null) {
                    Tabhome.getInstance().ttsEngine.stop();
                    
                }
                AudioPlayerUtil.getPlayer();
                AudioPlayerUtil.playUrl(url, new AudioPlayerUtil.PlaybackCallback() {
                    @Override
                    public void success() {
                    
                    }
    
                    @Override
                    public void fail(String message) {
                    
                    }
    
                    @Override
                    public void playover() {
    
                    }
                });
                
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-learn-play-pronunciation",
                    BehaviourLogUtils.getValueMap().putValue("keyName", "单词学习-播放读音").putValue("pronunciation", text)
                        .putValue("word", word.getWord()));
            }
            
            // The empty override skips ClickableSpan's default link colour and underline, so the
            // phonetic keeps its normal look.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            
            }
        }, 0, imageEnd, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        return pronounceBuilder;
    }
    
    
    private void bindWord(){
        wordText.setText(word.getWord());
        // A missing phonetic hides its row instead of showing an empty span.
        if (TextUtils.isEmpty(word.getEnPhonetic())) {
            enPhoneticView.setVisibility(View.GONE);
        } else {
            enPhoneticView.setVisibility(View.VISIBLE);
            enPhoneticView.setMovementMethod(LinkMovementMethod.getInstance());
            enPhoneticView.setHighlightColor(Color.TRANSPARENT);
            // The word is URI-encoded before going into the URL format string, so spaces and
            // symbols in phrases stay valid in the URL.
            enPhoneticView.setText(createPronunciationSpan(String.format(getResources().getString(R.string.youdao_voice_en_url), Uri.encode(word.getWord())), String.format("英[%s]", word.getEnPhonetic())));
        }
        
        if (TextUtils.isEmpty(word.getUsPhonetic())) {
            usPhoneticView.setVisibility(View.GONE);
        } else {
            usPhoneticView.setVisibility(View.VISIBLE);
            usPhoneticView.setMovementMethod(LinkMovementMethod.getInstance());
            usPhoneticView.setHighlightColor(Color.TRANSPARENT);
            usPhoneticView.setText(createPronunciationSpan(String.format(getResources().getString(R.string.youdao_voice_us_url), Uri.encode(word.getWord())), String.format("美[%s]", word.getUsPhonetic())));
        }
        
        // rightPos is 0–meanings.size(), so the correct meaning can land in any of the
        // slots. The adapter is told rightPos to recognise the right answer.
        int rightPos = random.nextInt(meanings.size() + 1);
        /* 生成选项 */
        List<String> options = new ArrayList<>(meanings);
        // Example: meanings ["a","b","c"] with rightPos 1 give ["a", correct, "b", "c"]. With no
        // distractors, rightPos can only be 0 and the list holds just the correct meaning.
        options.add(rightPos, word.getWordMeaning());
        optionAdapter.setOptions(options, rightPos);
        
    }
    
    
    /**
     * Fills meanings with up to three distractors. The first pass takes random picks from
     * reviewWords; a second pass draws from the leftovers plus WordDictionary.words if fewer than
     * three were found. Returns early when reviewWords is null, leaving the previous meanings in
     * place.
     */
    private void loadDistractors() {
        if (ActivityLauncher.reviewWords == null) return;
        /* 取三个干扰词 */
        List<Word> copy = new ArrayList<>(ActivityLauncher.reviewWords);
        meanings = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // An exhausted copy makes the remaining iterations no-ops, so the loop still ends.
            if (copy.isEmpty()) continue;
            Word ele = copy.remove(random.nextInt(copy.size()));
            // skip the same word
            if (ele.getWord().equals(word.getWord()) ||
                ele.getWordMeaning().equals("暂无")) {
                // The decrement means a skipped word does not use up one of the three picks. Each
                // pick removes a word from copy, so the loop still ends once copy is empty.
                i--;
                continue;
            }
            meanings.add(ele.getWordMeaning());
        }
        if (meanings.size() < 3) {
            // copy may still hold unpicked review words, so the fallback draws from those plus all
            // dictionary words. In this pass only a matching word is skipped; the "暂无" check
            // belongs to the first pass.
            copy.addAll(WordDictionary.words);
            while (meanings.size() < 3) {
                // Stops with fewer than three meanings when both sources run out.
                if (copy.isEmpty()) break;
                Word ele = copy.remove(random.nextInt(copy.size()));
                if (ele.getWord().equals(word.getWord())) continue;
                meanings.add(ele.getWordMeaning());
            }
        }
        
    }
    
    /**
     * Fields are set directly instead of through setWord and setProgress because the view does not
     * exist yet. loadDistractors runs now so meanings are ready for the first bind in onResume.
     */
    public static EnChWordFragment newInstance(Word word, int position, int total) {
        EnChWordFragment fragment = new EnChWordFragment();
        Bundle arguments = new Bundle();
        // The bundle carries no values; the word and progress are held only in fields.
        fragment.setArguments(arguments);
        fragment.word = word;
        fragment.position = position;
        fragment.total = total;
        fragment.loadDistractors();
        return fragment;
    }
    
    
    private void initView(View view) {
        wordText = view.findViewById(R.id.word);
        enPhoneticView = view.findViewById(R.id.duyin_ying);
        usPhoneticView = view.findViewById(R.id.duyin_mei);
        progressView = view.findViewById(R.id.tv_progress);
        optionsView = view.findViewById(R.id.rvOptions);
        optionAdapter = new OptionAdapter();
        optionsView.setAdapter(optionAdapter);
        optionsView.setLayoutManager(new LinearLayoutManager(activity));
    
        optionAdapter.setOnOptionClickListener(new OptionAdapter.OnOptionClickListener() {
            @Override
            public void onOptionClick(int rightPos, boolean closePanel) {
                // closePanel chooses between onWordRemoved and onWordSelected. Both receive this
                // card's position, not the option index.
                if (listener != null) {
                    if (closePanel) {
                        listener.onWordRemoved(position);
                    }else{
                        listener.onWordSelected(position);
                    }
                }
            }
        });
    }
    
    
    @Override
    public void onReadyToLearn() {
        super.onReadyToLearn();
        // progressView is null until onCreateView, so earlier calls do nothing here and binding
        // waits for onResume.
        if (progressView == null) return;
        bindWord();
    }
    
    
    @SuppressLint("SetTextI18n")
    @Override
    public void setProgress(int position, int total) {
        super.setProgress(position, total);
        if (progressView == null) return;
        // Shows a 1-based position: position 0 of 20 reads "1/20".
        progressView.setText((position + 1) + "/" + total);
    }
    
    @Override
    public void setWord(Word word) {
        super.setWord(word);
        if (progressView == null) return;
        // A new word needs fresh distractors before binding, so loadDistractors must run before
        // bindWord.
        loadDistractors();
        bindWord();
    }
    
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learn_word_en_ch_layout, container, false);
        initView(view);
        return view;
    }
    
    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        if (firstShow) {
            firstShow = false;
            // Done here rather than in onCreateView so the view shows progress and options from
            // fields set before it existed.
            progressView.setText((position + 1) + "/" + total);
            bindWord();
        }
    }
}

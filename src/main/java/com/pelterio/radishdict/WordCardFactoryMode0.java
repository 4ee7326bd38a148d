/*
 * Shows one word card for learning: the word, its UK and US phonetics with tap-to-play icons,
 * meanings that can be shown or hidden, example sentences, and two buttons that report whether the
 * user knows the word. onCreateView builds the views. Loading starts on the first onResume, or on
 * onReadyToLearn or setWord once the views exist. loadData fetches the word details and example
 * sentences asynchronously, caches each in a field for later calls, and drops replies for a word
 * no longer shown. setWord clears both caches so the new word is fetched.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.pelterio.radishdict.data.WordBookSetting;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.TranslateDataMan;
import com.tormevex.rtranslate.TranslateWord;
import com.tormevex.rtranslate.WordQuery;

import java.util.List;
import java.util.Map;

/**
 * 记忆单词卡片
 */
public class WordCardFactoryMode0 extends WordDictionary {

    private TextView meaningText;
    private TextView ukPronunciation;
    private TextView usPronunciation;
    private TextView wordText;

    private TextView unknownButton;

    private TextView understandButton;

    private TextView toggleMeaningText;

    private TextView progressText;

    private SentenceAdapter exampSentenceAdapter;

    private RecyclerView sentenceList;

    /**
     * Whether the meaning block is shown. The same flag is passed to the sentence adapter through
     * setShowMeans and setData.
     */
    private boolean meaningVisible;

    /**
     * Lets onResume set the progress text and start loading only once. Later resumes only refresh
     * the collect helper.
     */
    private boolean firstResume = true;

    /**
     * Cached word query result. Null means it has not been fetched for the current word, so
     * loadData requests it.
     */
    private WordQuery wordQuery;

    /**
     * Cached example sentences. Null makes loadData fetch them, and setWord resets the field to
     * null.
     */
    private List<TranslateWord> demoSentences;

    //播放回调
    private AudioPlayerUtil.PlaybackCallback speechListener = new AudioPlayerUtil.PlaybackCallback() {
        @Override
        public void playover() {

        }

        @Override
        public void success() {

        }

        @Override
        public void fail(String msg) {

        }
    };

    private void initView(View root) {
        wordText = root.findViewById(R.id.word);
        ukPronunciation = root.findViewById(R.id.duyin_ying);
        usPronunciation = root.findViewById(R.id.duyin_mei);
        meaningText = root.findViewById(R.id.shiyi);
        sentenceList = root.findViewById(R.id.lijuList);
        progressText = root.findViewById(R.id.tv_progress);
        toggleMeaningText = root.findViewById(R.id.showWordContent);
        understandButton = root.findViewById(R.id.understanding);
        unknownButton = root.findViewById(R.id.doNotKnow);

        sentenceList.setNestedScrollingEnabled(false);
        exampSentenceAdapter = new SentenceAdapter(activity);
        sentenceList.setAdapter(exampSentenceAdapter);
        sentenceList.setLayoutManager(new LinearLayoutManager(activity));

        // Review show mode 0 starts with meanings hidden. Any other value starts with them shown.
        int showMode = WordBookSetting.newInstance().getWordReviewShowMode();
        if (showMode == 0) {
            toggleMeaningText.setText("点击查看释义");
            meaningText.setVisibility(View.GONE);
            meaningVisible = false;
        } else {
            toggleMeaningText.setText("点击隐藏释义");
            meaningText.setVisibility(View.VISIBLE);
            meaningVisible = true;
        }

        // Flips the flag and also tells the sentence adapter, so the card meaning and the example
        // sentences stay in step.
        toggleMeaningText.setOnClickListener(v -> {
            meaningVisible = !meaningVisible;
            exampSentenceAdapter.setShowMeans(meaningVisible);
            if (meaningVisible) {
                toggleMeaningText.setText("点击隐藏释义");
                meaningText.setVisibility(View.VISIBLE);
            } else {
                toggleMeaningText.setText("点击查看释义");
                meaningText.setVisibility(View.GONE);
            }
        });

        // Both buttons report this card's position to the listener. Whether onWordRemoved or
        // onWordSelected is called tells the two answers apart.
        understandButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWordRemoved(position);
            }
        });

        unknownButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWordSelected(position);
            }
        });
    }

    /**
     * Turns the first two slashes into brackets, so "/apl/" becomes " [apl]". Text without slashes
     * comes back unchanged.
     */
    private String getPronunciation(String phonetic) {
        phonetic = phonetic.replaceFirst("/", " [");
        phonetic = phonetic.replaceFirst("/", "]");
        return phonetic;
    }

    /**
     * Builds the meaning text one input line at a time. Each line splits at its first '.': the
     * part up to and including the dot is the prefix, written only when needNumber is true, and
     * the rest gets a dark foreground colour.
     */
    private SpannableStringBuilder appendNumber(String mean, boolean needNumber) {
        SpannableStringBuilder spannableMeanText = new SpannableStringBuilder();
        if (TextUtils.isEmpty(mean)) {
            return spannableMeanText;
        }
        String[] meanSplit = mean.split("\n");
        for (String s : meanSplit) {
            // If a line has no '.', indexOf gives -1, so the prefix is empty and the whole line
            // becomes the meaning. For example, "n. apple" gives prefix "n." and meaning " apple",
            // shown as "n.  apple".
            String prefix = s.substring(0, s.indexOf(".") + 1);
            String meanStr = s.substring(s.indexOf(".") + 1);
            if (needNumber) {
                spannableMeanText.append(prefix).append(" ");
            }
            int spanStartPos = spannableMeanText.length();
            spannableMeanText.append(meanStr);
            int spanEndPos = spannableMeanText.length();
            spannableMeanText.setSpan(new ForegroundColorSpan(0xFF1F1D1C), spanStartPos, spanEndPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableMeanText.append("\n");
        }
        // Drops the newline appended after the last line, so the text does not end in an empty
        // line.
        if (spannableMeanText.length() != 0) {
            spannableMeanText.delete(spannableMeanText.length() - 1, spannableMeanText.length());
        }
        return spannableMeanText;
    }

    /**
     * Builds "[phonetic] " followed by a speaker icon. The clickable span runs from 0 to the end,
     * so tapping either the text or the icon plays speakRes.
     */
    private SpannableStringBuilder buildSpell(final String speakRes, String spell, final AudioPlayerUtil.PlaybackCallback speechListener) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getPronunciation(spell) + " ");

        int start = spannableStringBuilder.length();
        // The "1" is a placeholder character that the ImageSpan draws over with the speaker icon.
        spannableStringBuilder.append("1");
        int end = spannableStringBuilder.length();

        spannableStringBuilder.setSpan(new ImageSpan(activity, R.mipmap.ic_voice_play_orange), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                // Stops any running text-to-speech and current audio before playing, so two sounds
                // don't overlap.
                if (Tabhome.getInstance() != null) {
                    Tabhome.getInstance().ttsEngine.stop();
                }
                AudioPlayerUtil.stop2();
                AudioPlayerUtil.playUrl(speakRes, speechListener);
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-learn-play-pronunciation",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "单词学习-播放读音")
                                .putValue("pronunciation", spell)
                                .putValue("word", word.getWord()));
            }

            // Left empty so the span keeps the text's normal look instead of the default link
            // colour and underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        }, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private void loadData() {
        // Reuses the cached query if present and otherwise fetches it. Both paths end in
        // showWordQuery.
        if (wordQuery == null) {
            SpeakDataMan.getSpeakDataMan().query(word.getWord(), new HttpModuleHandleListener() {
                // Set when the listener is created, that is when the request starts, so onComplete
                // can ignore a reply for an earlier word.
                private final String queriedWord = word.getWord();

                @Override
                public void onComplete(Object tag, Object obj) {
                    if (!TextUtils.equals(queriedWord, word.getWord())) {
                        return;
                    }
                    if (obj instanceof Map) {
                        Map<String, Object> resultMap = (Map<String, Object>) obj;
                        // A missing "wordResult" entry leaves wordQuery null. showWordQuery then
                        // shows the failure toast, and the next loadData asks again.
                        wordQuery = (WordQuery) resultMap.get("wordResult");
                        showWordQuery(wordQuery);
                    }
                }

                @Override
                public void onFail(Object tag, String errMsg) {

                }
            });
        } else {
            showWordQuery(wordQuery);
        }

        if (demoSentences == null) {
            TranslateDataMan.getDataMan().queryWordDemo(word.getWord(), new HttpModuleHandleListener() {
                // Captures the word string when the request starts. A reply that arrives after
                // setWord changed the card is dropped.
                private String word = WordCardFactoryMode0.this.word.getWord();

                @Override
                public void onComplete(Object tag, Object obj) {
                    if (!TextUtils.equals(word, WordCardFactoryMode0.this.word.getWord())) {
                        return;
                    }
                    if (obj instanceof List) {
                        demoSentences = (List<TranslateWord>) obj;
                        // Here word is the listener's captured string, which shadows the Word
                        // field, so setData receives the text of the queried word.
                        exampSentenceAdapter.setData(demoSentences, meaningVisible, word);
                    }
                }

                @Override
                public void onFail(Object tag, String errMsg) {

                }
            });
        } else {
            exampSentenceAdapter.setData(demoSentences, meaningVisible, word.getWord());
        }
    }

    /**
     * Fills the card from the query result. A null result only shows a failure toast and leaves
     * the views as they were.
     */
    private void showWordQuery(WordQuery wordResult) {
        if (wordResult == null) {
            ToastUtils.show("单词加载失败，请重试");
            return;
        }
        wordText.setText(wordResult.getWord());
        //英音
        if (wordResult.getSpell() != null && !wordResult.getSpell().isEmpty()) {
            ukPronunciation.setVisibility(View.VISIBLE);
            // LinkMovementMethod is what makes the ClickableSpan respond to taps, and the
            // transparent highlight hides the tap background.
            ukPronunciation.setMovementMethod(LinkMovementMethod.getInstance());
            ukPronunciation.setHighlightColor(Color.TRANSPARENT);
            // The UK line pairs getSpell with getUkSpeakResourceUrl, while the US line pairs
            // getUsSpell with getSpeakResourceUrl.
            SpannableStringBuilder builder = buildSpell(wordResult.getUkSpeakResourceUrl(), wordResult.getSpell(), speechListener);
            ukPronunciation.setText(builder);
        } else {
            ukPronunciation.setVisibility(View.GONE);
        }

        //美音
        if (wordResult.getUsSpell() != null && !wordResult.getUsSpell().isEmpty()) {
            usPronunciation.setVisibility(View.VISIBLE);
            usPronunciation.setMovementMethod(LinkMovementMethod.getInstance());
            usPronunciation.setHighlightColor(Color.TRANSPARENT);
            SpannableStringBuilder builder = buildSpell(wordResult.getSpeakResourceUrl(), wordResult.getUsSpell(), speechListener);
            usPronunciation.setText(builder);
        } else {
            usPronunciation.setVisibility(View.GONE);
        }

        //释义
        if (wordResult.getMean() != null && !wordResult.getMean().isEmpty()) {
            // Visibility follows the current toggle rather than the show-mode setting, so a newly
            // loaded word keeps the user's choice.
            if (meaningVisible) {
                meaningText.setVisibility(View.VISIBLE);
            } else {
                meaningText.setVisibility(View.GONE);
            }
            // Stores the fetched meaning on the Word object as well as showing it.
            word.setWordMeaning(wordResult.getMean());

            SpannableStringBuilder builder = appendNumber(wordResult.getMean(), true);
            meaningText.setText(builder);
        } else {
            meaningText.setVisibility(View.GONE);
        }
    }

    /**
     * The word, position and total go straight into fields, and the arguments Bundle stays empty.
     */
    public static WordCardFactoryMode0 newInstance(Word word, int position, int total) {
        WordCardFactoryMode0 fragment = new WordCardFactoryMode0();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        fragment.word = word;
        fragment.position = position;
        fragment.total = total;

        return fragment;
    }

    @Override
    public void onReadyToLearn() {
        super.onReadyToLearn();
        // Before onCreateView the views are null, so loading waits and the first onResume does it
        // instead.
        if (sentenceList == null)
            return;

        loadData();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setProgress(int position, int total) {
        super.setProgress(position, total);
        if (progressText == null) {
            return;
        }
        // Shows a one-based position, so position 0 of 20 reads "1/20".
        progressText.setText((position + 1) + "/" + total);
    }

    @Override
    public void setWord(Word word) {
        super.setWord(word);
        if (sentenceList == null) {
            return;
        }
        // Clearing both caches makes loadData fetch the new word instead of reusing the old word's
        // results.
        wordQuery = null;
        demoSentences = null;
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_learn_word_remember_layout, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sentence adapter's collect helper when the fragment is destroyed.
        if (exampSentenceAdapter.getCollectHelper() != null) {
            exampSentenceAdapter.getCollectHelper().unregister();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();

        if (firstResume) {
            firstResume = false;
            // The first resume sets the progress text and loads data, since setProgress and
            // onReadyToLearn may have run before the views existed.
            progressText.setText((position + 1) + "/" + total);
            loadData();
        }

        // Runs on every resume, so the sentence adapter's word-book state is refreshed whenever
        // the card comes back into view.
        if (exampSentenceAdapter.getCollectHelper() != null) {
            exampSentenceAdapter.getCollectHelper().refreshWordBook();
        }
    }
}

/*
 * Shows one word card: the word, two tappable phonetic lines, numbered meanings, a list of example
 * sentences and the current auto-play settings. The host calls showWord, which starts two separate
 * queries, one for the definition and one for the examples. Each callback drops its result if a
 * newer word has been shown since, sets its loaded flag and calls playSequence. Once both flags
 * are set, playSequence plays the word audio and, unless simple play is on, speaks the meaning and
 * example sentences through the TTS engine. Start and finish are reported to the PlaybackListener
 * given to setCallback.
 */
package com.pelterio.radishdict;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.Word;
import com.pelterio.radishdict.data.WordBookSetting;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.TranslateDataMan;
import com.tormevex.rtranslate.WordQuery;

import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class WordCardFragment extends Fragment {

    private FragmentActivity activity;

    private static final String TAG = "MogekoWordCardFragment";
    private TextView wordView;
    private TextView ukPhoneticView;
    private TextView usPhoneticView;
    private TextView meaningView;
    private RecyclerView exampleList;
    private SentenceAdapter exampleAdapter;
    private TextView progressView;
    private LinearLayout settingLayout;
    private TextView delayTimeView;
    private TextView loopCountView;

    /**
     * Holds a snapshot of the word book settings. showWord and the refresh event each replace it
     * with a fresh newInstance, and the query callbacks read whichever instance is held when they
     * run.
     */
    private WordBookSetting settings = WordBookSetting.newInstance();
    /**
     * A no-op callback used for taps on the phonetic icons, so manual playback reports nothing
     * back through it.
     */
    private AudioPlayerUtil.PlaybackCallback playListener;
    private Word word;
    private int position;
    /**
     * showWord resets both flags, and the matching query callback sets its flag on failure and on
     * a result of the expected type. playSequence waits until both are true.
     */
    private boolean wordLoaded = false;
    private boolean demoLoaded = false;
    /**
     * The host listener. It is told when automatic playback starts and when a card finishes, and
     * also on icon taps, where userTrigger is true.
     */
    private PlaybackListener callback;


    /**
     * Turns the first slash into " [" and the next one into "]", so "/hi/" becomes " [hi]". A
     * string with no slash comes back unchanged.
     */
    private String formatPhonetic(String phonetic) {
        return phonetic.replaceFirst("/", " [").replaceFirst("/", "]");
    }

    /**
     * Each line is split just after its first period. With needOutline the prefix, such as "n.",
     * is kept and followed by a space, and the rest of the line gets a dark foreground colour. A
     * line with no period has an empty prefix, so only the space comes before it. Null or empty
     * input gives an empty builder.
     */
    private SpannableStringBuilder buildMeaningText(String meaning, boolean needOutline)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (TextUtils.isEmpty(meaning)) {
            return builder;
        }
        String[] lines = meaning.split("\n");
        for (String line : lines) {
            String idxText = line.substring(0, line.indexOf(".") + 1);
            String meanText = line.substring(line.indexOf(".") + 1);
            if (needOutline) {
                builder.append(idxText);
                builder.append(" ");
            }
            int start = builder.length();
            builder.append(meanText);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(0xFF1F1D1C), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append("\n");
        }
        // Removes the newline added after the last line. The length check matters because input
        // made only of newlines splits into no lines and leaves the builder empty.
        if (builder.length() != 0) {
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder;
    }

    /**
     * Appends a one-character placeholder after the formatted phonetic and draws it as the play
     * icon through an ImageSpan. The ClickableSpan covers both the text and the icon, so a tap
     * anywhere on it stops the TTS engine, plays the URL, logs the tap and reports onFinish(true)
     * to the host.
     */
    private SpannableStringBuilder buildPronunciation(final String url, final String pronunciation, final String text, final AudioPlayerUtil.PlaybackCallback callback)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder(formatPhonetic(text) + " ");
        int start = builder.length();
        builder.append("1");
        int end = builder.length();
        builder.setSpan(new ImageSpan(activity, R.mipmap.ic_voice_play_orange), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Tabhome.getInstance() != null) {
                    Tabhome.getInstance().ttsEngine.stop();
                }
                AudioPlayerUtil.getPlayer();
                AudioPlayerUtil.playUrl(url, callback);

                //单词学习-在播放读音行为
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-learn-play-pronunciation",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "单词学习-播放读音")
                                .putValue("pronunciation", pronunciation)
                                .putValue("word", word.getWord()));

                if (WordCardFragment.this.callback != null)
                    WordCardFragment.this.callback.onFinish(true);
            }

            // Left empty so the clickable text keeps its normal look instead of the default link
            // colour and underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        }, 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }


    private void bindViews(View view) {
        wordView = view.findViewById(R.id.word);
        ukPhoneticView = view.findViewById(R.id.duyin_ying);
        usPhoneticView = view.findViewById(R.id.duyin_mei);
        meaningView = view.findViewById(R.id.shiyi);
        exampleList = view.findViewById(R.id.lijuList);
        progressView = view.findViewById(R.id.tv_progress);
        settingLayout = view.findViewById(R.id.setting);
        delayTimeView = view.findViewById(R.id.tvDelayTime);
        loopCountView = view.findViewById(R.id.tvLoopCount);

        playListener = new AudioPlayerUtil.PlaybackCallback() {
            @Override
            public void playover() {}

            @Override
            public void success() {}

            @Override
            public void fail(String msg) {}
        };

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openWordBookSetting(activity);

                //点击单词卡片右上角设置按钮
                BehaviourLogUtils.sendBehaviourLog(activity, "-word-book-setting-click",
                        BehaviourLogUtils.getValueMap().putValue("keyName", "单词卡片-点击右上角设置"));

                // The fragment itself is registered on the bus, so it also receives this string,
                // but onEventMainThread ignores every name except refreshWordBookSetting.
                EventBus.getDefault().post("toWordBookSetting");
            }
        });

        // Must run after loopCountView and delayTimeView are bound above, because it writes into
        // them.
        refreshSettings();
        exampleList.setNestedScrollingEnabled(false);
        exampleAdapter = new SentenceAdapter(activity);
        exampleList.setAdapter(exampleAdapter);
         exampleList.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * A null result only shows a failure toast and leaves the previous views as they were. Each
     * phonetic line is shown only when its spelling is non-empty. LinkMovementMethod is what makes
     * the ClickableSpan respond to taps, and the transparent highlight stops the pressed span from
     * being tinted.
     */
    private void showQuery(WordQuery result) {
        if (result == null) {
            ToastUtils.show("单词加载失败，请重试");
            return;
        }
        wordView.setText(result.getWord());

        if (result.getSpell() != null && !result.getSpell().isEmpty()) {
            ukPhoneticView.setVisibility(View.VISIBLE);
            ukPhoneticView.setMovementMethod(LinkMovementMethod.getInstance());
            ukPhoneticView.setHighlightColor(Color.TRANSPARENT);
            // The UK line plays getUkSpeakResourceUrl and the US line plays getSpeakResourceUrl.
            // In both, the spelling is passed as the logged value and as the displayed text.
            ukPhoneticView.setText(buildPronunciation(result.getUkSpeakResourceUrl(), result.getSpell(), result.getSpell(), playListener));
        } else {
            ukPhoneticView.setVisibility(View.GONE);
        }

        if (result.getUsSpell() != null && !result.getUsSpell().isEmpty()) {
            usPhoneticView.setVisibility(View.VISIBLE);
            usPhoneticView.setMovementMethod(LinkMovementMethod.getInstance());
            usPhoneticView.setHighlightColor(Color.TRANSPARENT);
            usPhoneticView.setText(buildPronunciation(result.getSpeakResourceUrl(), result.getUsSpell(), result.getUsSpell(), playListener));
        } else {
            usPhoneticView.setVisibility(View.GONE);
        }

        if (result.getMean() != null && !result.getMean().isEmpty()) {
            meaningView.setVisibility(View.VISIBLE);
            // Stores the meaning on the Word so that playSequence can later read it for speech.
            word.setWordMeaning(result.getMean());
            meaningView.setText(buildMeaningText(result.getMean(), true));
        } else {
            meaningView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches an empty arguments Bundle; the word data arrives later through showWord.
     */
    public static WordCardFragment newInstance() {
        WordCardFragment fragment = new WordCardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    private void refreshSettings() {
        // The loop-count setting is used as an index into WordBookSetting.counts2, so it has to
        // lie within that array.
        loopCountView.setText(WordBookSetting.counts2[settings.getWordPlayLoopCount()]);
        // Integer division drops the remainder, so a delay of 2500 ms shows as 2 seconds.
        delayTimeView.setText("间隔" + (settings.getWordPlayDelayTime()/1000) + "秒");
    }
    public void showWord(Word word, int position, int count) {
        this.position = position;
        this.word = word;
        // Progress is 1-based. position 0 of 20 shows "1/20", because position + 1 is added as
        // numbers before the string join.
        progressView.setText(position + 1 + "/" + count);

        wordLoaded = false;
        //加载单词释义
        SpeakDataMan.getSpeakDataMan().query(
                word.getWord(),
                new HttpModuleHandleListener() {

                    @Override
                    public void onComplete(Object tag, Object resTag) {
                        // Compares the word captured for this request with the current field, so a
                        // late response for an earlier card is dropped.
                        if (word != WordCardFragment.this.word) return;
                        //显示单词释义
                        if (resTag instanceof Map) {
                            WordQuery wordQuery = (WordQuery) ((Map) resTag).get("wordResult");
                            showQuery(wordQuery);
                            wordLoaded = true;
                            if (settings.isWordPlayAuto()) playSequence();
                        }
                    }

                    @Override
                    public void onFail(Object tag, String fail) {
                        if (word != WordCardFragment.this.word) return;
                        wordLoaded = true;
                        if (settings.isWordPlayAuto()) playSequence();
                    }

                });

        demoLoaded = false;
        //加载单词例句
        TranslateDataMan.getDataMan().queryWordDemo(word.getWord(),
                new HttpModuleHandleListener() {

                    // Captured when the listener is created and passed to the adapter together
                    // with the examples.
                    private  String queryWord = word.getWord();

                    @Override
                    public void onComplete(Object tag, Object resTag) {

                        if (word != WordCardFragment.this.word) return;
                        //显示例句
                        if (resTag instanceof List) {
                            List demoList = (List) resTag;
                            exampleAdapter.setData(demoList,true, queryWord);
                            demoLoaded = true;
                            if (settings.isWordPlayAuto()) playSequence();
                        }
                    }

                    @Override
                    public void onFail(Object tag, String fail) {
                        if (word != WordCardFragment.this.word) return;
                        demoLoaded = true;
                        if (settings.isWordPlayAuto()) playSequence();
                    }

                });
        settings = WordBookSetting.newInstance();
        refreshSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_card, container, false);
        bindViews(view);

        // Registration follows the view and is undone in onDestroyView. The check keeps register
        // from being called on a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reads exampleAdapter, which exists only once onCreateView has run.
        if (exampleAdapter.getCollectHelper() != null) {
            exampleAdapter.getCollectHelper().unregister();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exampleAdapter.getCollectHelper() != null) {
            exampleAdapter.getCollectHelper().refreshWordBook();
        }
    }
    
    /**
     * All four query callbacks call this method, and it does nothing until both loads are done, so
     * the later of the two callbacks starts playback. Word audio plays first, and its playover
     * callback drives the spoken part.
     */
    public void playSequence()
    {
        if (wordLoaded && demoLoaded) {
            playPronunciation(new AudioPlayerUtil.PlaybackCallback() {
                // playover is acted on only once per playSequence call, even if completion is
                // reported more than once.
                private boolean firstCall = true;

                @Override
                public void playover() {
                    if (!firstCall) return;
                    firstCall = false;
                    // In simple play mode only the word itself is played
                    if (settings.isSimplePlay()) {
                        if (callback != null)
                            callback.onFinish(false);
                        return;
                    }

                    // 播放例句
                    String sentenceText;
                    StringBuilder builder = new StringBuilder();
                    // The meaning is built without the prefixes before each period, so only the
                    // meaning text is spoken.
                    if (settings.isPlayChinese()) {
                        builder.append(buildMeaningText(word.getWordMeaning(), false));
                    }
                    builder.append(exampleAdapter.getSentencesText());
                    sentenceText = builder.toString().trim();
                    // The emptiness test uses the trimmed text. With nothing to speak the card
                    // reports finished at once with userTrigger false. If no Tabhome instance
                    // exists, nothing is spoken and onFinish is not called here.
                    if (sentenceText.length() == 0) {
                        if (callback != null)
                            callback.onFinish(false);
                    } else if (Tabhome.getInstance() != null) {
                        Tabhome.getInstance().ttsEngine.speak(builder.toString());
                    }
                }

                @Override
                public void success() {
                    if (callback != null)
                        callback.onStart();
                }

                @Override
                public void fail(String msg) {
                }
            });
        }
    }
    
    /**
     * Voice mode 0 plays the Word's US URL and any other value plays its En URL. Both URLs come
     * from the Word given to showWord, not from the query result.
     */
    public void playPronunciation(AudioPlayerUtil.PlaybackCallback callback)
    {
        if (settings.getWordPlayVoiceMode() == 0) {
            AudioPlayerUtil.playUrl(word.getUsSpeakResourceUrl(), callback);
        } else {
            AudioPlayerUtil.playUrl(word.getEnSpeakResourceUrl(), callback);
        }
    }
    public void setCallback(PlaybackListener callback) { this.callback = callback; }
    public interface PlaybackListener {
        public void onStart();
        public void onFinish(boolean userTrigger);
    }
    /**
     * greenrobot EventBus delivers posted String events to this method on the main thread while
     * the fragment is registered.
     */
    public void onEventMainThread(String eventName) {
        if ("refreshWordBookSetting".equals(eventName)) {
            settings = WordBookSetting.newInstance();
            refreshSettings();
        }
    }
}

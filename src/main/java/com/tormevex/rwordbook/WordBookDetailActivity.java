/*
 * Shows one word: its text, meaning, UK and US phonetic spellings, example sentences, a favorite
 * button backed by the local word-book database, and pronunciation playback. It is started with a
 * WordBook under the "wordBook" extra, either directly or through open(String), which looks the
 * word up over the network first. onCreate reads that extra and renders it with show; the first
 * onResume then starts the example query plus a local and a network lookup, and each successful
 * lookup replaces wordBook and calls show again, so the lookup that finishes last decides what is
 * displayed.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.R;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.TranslateDataMan;
import com.tormevex.rtranslate.TranslateWord;
import com.tormevex.rtranslate.WordQuery;

import java.util.List;
import java.util.Map;

public class WordBookDetailActivity extends ETActivity {

    private TextView wordText;
    private TextView wordMeanText;
    private TextView wordSpellText;
    private ImageView favorBtn;
    /**
     * The word on screen; replaced wholesale by the lookups and read by every click handler and by
     * getStatValue.
     */
    private WordBook wordBook;
    private TextView wordUsSpellText;
    private ImageView readUsBtn;
    private ImageView readBtn;
    private LinearLayout followReadPanel;
    private TextView demoText;
    private View demoPanel;

    /**
     * A null word opens nothing. From an Activity the screen starts for a result with request code
     * 0 and the open animation; from any other context it uses startActivity, where Android
     * requires FLAG_ACTIVITY_NEW_TASK because the caller is not an Activity.
     */
    public static void open (WordBook word, Context context) {
        if (word == null)
            return;

        Intent intent = new Intent(context, WordBookDetailActivity.class);
        intent.putExtra("wordBook", word);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, 0);
            ((Activity) context).overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Builds numbered HTML entries, each the sentence then its translation followed by line
     * breaks, e.g. "1. sentence<br/>meaning<br/>". A failed query hides the panel, while a null
     * list returns without changing it.
     */
    private void queryWordDemo() {
        TranslateDataMan.getDataMan().queryWordDemo(wordBook.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object module, Object data) {
                List<TranslateWord> words = (List<TranslateWord>) data;
                if (words == null)
                    return;

                StringBuilder sb = new StringBuilder();
                int index = 1;
                for (TranslateWord word : words) {
                    // Swapping <b> and </b> for span boundaries colors the marked word with the
                    // accent color inside the dark sentence; for "I <b>run</b>" this yields a dark
                    // span "I ", an accent span "run", then an empty dark span.
                    String sentence = "<span style=\"color:#313232\";>" + word.getSentence().replace("<b>", "</span><span style=\"color:#3DC0CC;\">").replace("</b>", "</span><span style=\"color:#313232\";>") + "</span>";
                    String mean = "<span style=\"color:#AEB0B0\";>" + word.getMeans() + "</span>";
                    sb.append(index + ". ");
                    sb.append(sentence);
                    sb.append("<br/>");
                    sb.append(mean);
                    sb.append("<br/>");
                    index++;
                }

                demoText.setText(Html.fromHtml(sb.toString()));
                demoPanel.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFail(Object module, String message) {
                demoPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks the word up through SpeakDataMan.query and, when the result map holds a "wordResult",
     * builds a fresh WordBook from its meaning and both spellings and redisplays. Only word, time,
     * means, spell and spellUS are set, so values from the intent's WordBook such as line, newsId
     * and the speak resource URL are not on the new object when toggleWordBarStatus later saves
     * it. A missing result shows an error toast.
     */
    private void refreshWordForLocal() {
        if (wordBook == null)
            return;

        SpeakDataMan.getSpeakDataMan().query(wordBook.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object module, Object data) {
                Map<String, Object> map = (Map<String, Object>) data;
                WordQuery wordResult = (WordQuery) map.get("wordResult");
                if (wordResult != null) {
                    WordBook newWord = new WordBook();
                    newWord.setWord(wordBook.getWord());
                    newWord.setTime(System.currentTimeMillis());
                    newWord.setMeans(wordResult.getMean());
                    newWord.setSpell(wordResult.getSpell());
                    newWord.setSpellUS(wordResult.getUsSpell());
                    wordBook = newWord;
                    show();
                } else {
                    ToastUtils.show("无法查看详情");
                }
            }

            @Override
            public void onFail(Object module, String message) {

            }
        });
    }

    /**
     * Same rebuild as refreshWordForLocal but through queryFromNetwork; both start on the first
     * resume, and whichever completes later overwrites wordBook.
     */
    private void refreshWordFornetwork() {
        if (wordBook == null)
            return;

        SpeakDataMan.getSpeakDataMan().queryFromNetwork(wordBook.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object module, Object data) {
                Map<String, Object> map = (Map<String, Object>) data;
                WordQuery wordResult = (WordQuery) map.get("wordResult");
                if (wordResult != null) {
                    WordBook newWord = new WordBook();
                    newWord.setWord(wordBook.getWord());
                    newWord.setTime(System.currentTimeMillis());
                    newWord.setMeans(wordResult.getMean());
                    newWord.setSpell(wordResult.getSpell());
                    newWord.setSpellUS(wordResult.getUsSpell());
                    wordBook = newWord;
                    show();
                } else {
                    ToastUtils.show("无法查看详情");
                }
            }

            @Override
            public void onFail(Object module, String message) {

            }
        });
    }

    @Override
    public String getStatType() {
        return "wordbook_detail";
    }

    /**
     * Assumes wordBook is non-null, that is, the activity was started with the "wordBook" extra.
     */
    @Override
    public String getStatValue() {
        return wordBook.getWord();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rtranslate_wordbook_detail);
        // Null when started without the extra; show then returns early and the layout keeps its
        // defaults.
        wordBook = (WordBook) this.getIntent().getSerializableExtra("wordBook");
        wordText = (TextView) this.findViewById(R.id.word);
        wordMeanText = (TextView) this.findViewById(R.id.wordMeans);
        wordSpellText = (TextView) this.findViewById(R.id.wordSpell);
        wordUsSpellText = (TextView) this.findViewById(R.id.wordUsSpell);
        demoText = (TextView) this.findViewById(R.id.demoText);
        demoPanel = this.findViewById(R.id.demoPanel);
        followReadPanel = (LinearLayout) this.findViewById(R.id.followReadPanel);
        readBtn = (ImageView) this.findViewById(R.id.readBtn);
        readUsBtn = (ImageView) this.findViewById(R.id.readUsBtn);
        favorBtn = (ImageView) this.findViewById(R.id.favorBtn);
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWordBarStatus(wordBook);
            }
        });

        this.findViewById(R.id.dictBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an external web dictionary page with the URI-encoded word in the query
                // string.
                String url = String.format("http://m.youdao.com/dict?le=eng&q=%s", Uri.encode(wordBook.getWord()));
                ForwardHelper.toWebActivity(WordBookDetailActivity.this, url, "单词详情");
            }
        });

        // The phonetic text and the speaker icon share one listener per accent; type 1 is used for
        // the UK spelling and 2 for the US one, and playVoice puts that number into the audio URL.
        View.OnClickListener readClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(wordBook.getUkSpeakResourceUrl(), 1);
            }
        };

        View.OnClickListener readUsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(wordBook.getSpeakResourceUrl(), 2);
            }
        };

        wordSpellText.setOnClickListener(readClickListener);
        readBtn.setOnClickListener(readClickListener);
        wordUsSpellText.setOnClickListener(readUsClickListener);
        readUsBtn.setOnClickListener(readUsClickListener);

        show();
    }

    /**
     * Guards onResume so the three queries run once per activity instance, not each time the
     * screen returns to the foreground.
     */
    private boolean isFirst = true;
    @Override
    protected void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            queryWordDemo();
            refreshWordForLocal();
            refreshWordFornetwork();
        }
    }

    /**
     * Needs a network connection; without one it shows a toast and plays nothing. The audio URL is
     * built from the URI-encoded word and the type, e.g. "hello" with type 2 ends in
     * "audio=hello&type=2", and is handed to AudioMgr.startPlayVoice.
     */
    public synchronized void playVoice(String path, int type) {
        if (wordBook == null)
            return;

        if (!AndroidUtils.isNetworkConnected(mInstance)) {
            ToastUtils.show("网络连接失败");
            return;
        }

        String url = "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(wordBook.getWord()) + "&type=" + type;
        ToastUtils.show("正在发音");
        AudioMgr.startPlayVoice(url, new AudioMgr.SuccessListener() {
            @Override
            public void fail(String url) {
            }

            @Override
            public void success() {
            }

            @Override
            public void playover() {
            }
        });
    }

    /**
     * Shows the add icon when the word is not in the database and the delete icon when it is, so
     * the button offers the opposite of the current state.
     */
    public void refreshWordBarStatus(String word) {
        if (!WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
            favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed1);
        } else {
            favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed1);
        }
    }

    /**
     * An empty word or meaning leaves the earlier text on screen, while an empty UK or US spelling
     * hides that spelling and its speaker button. A single trailing newline is trimmed from the
     * meaning, so "n. book\n" shows as "n. book".
     */
    public void show() {
        if (wordBook == null)
            return;

        if (!TextUtils.isEmpty(wordBook.getMeans())) {
            if (wordBook.getMeans().endsWith("\n")) {
                wordMeanText.setText(wordBook.getMeans().substring(0, wordBook.getMeans().length() - 1));
            } else {
                wordMeanText.setText(wordBook.getMeans());
            }
        }

        if (!TextUtils.isEmpty(wordBook.getWord())) {
            wordText.setText(wordBook.getWord());
        }

        if (!TextUtils.isEmpty(wordBook.getSpell())) {
            wordSpellText.setText(wordBook.getSpell());
            wordSpellText.setVisibility(View.VISIBLE);
            readBtn.setVisibility(View.VISIBLE);
        } else {
            wordSpellText.setVisibility(View.GONE);
            readBtn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(wordBook.getSpellUS())) {
            wordUsSpellText.setText(wordBook.getSpellUS());
            wordUsSpellText.setVisibility(View.VISIBLE);
            readUsBtn.setVisibility(View.VISIBLE);
        } else {
            wordUsSpellText.setVisibility(View.GONE);
            readUsBtn.setVisibility(View.GONE);
        }

        refreshWordBarStatus(wordBook.getWord());
    }

    /**
     * Removes the word when it exists; otherwise saves a copy of its word, line, newsId, means,
     * spellings and speak resource URL, without id or time. Each add raises the current-day and
     * total favorite counters in preferences by one, e.g. 3 becomes 4, while a removal leaves both
     * unchanged. The icon is set here directly instead of through refreshWordBarStatus.
     */
    public void toggleWordBarStatus(WordBook wbk) {
        if (WordBookSQLDataMan.getDbDataManager().isExistWordBook(wbk.getWord())) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(wbk.getWord());
            favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed1);
            BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-unfavor", BehaviourLogUtils.getValueMap().putValue("id", wbk.getId() + "").putValue("word", wbk.getWord()));
        } else {
            WordBook wb = new WordBook();
            wb.setWord(wbk.getWord());
            wb.setLine(wbk.getLine());
            wb.setNewsId(wbk.getNewsId());
            wb.setMeans(wbk.getMeans());
            wb.setSpell(wbk.getSpell());
            wb.setSpellUS(wbk.getSpellUS());
            wb.setSpeakResourceUrl(wbk.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
            favorBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed1);
            BehaviourLogUtils.sendBehaviourLog(mInstance, "-word-detail-favor", BehaviourLogUtils.getValueMap().putValue("id", wbk.getId() + "").putValue("word", wbk.getWord()));

            int favorNum = (Integer) SuperDataMan.getPref("app_curr_day_word_favor_num", 0) + 1;
            SuperDataMan.savePref("app_curr_day_word_favor_num", favorNum);

            favorNum = (Integer) SuperDataMan.getPref("app_total_day_word_favor_num", 0) + 1;
            SuperDataMan.savePref("app_total_day_word_favor_num", favorNum);
        }
    }

    /**
     * Looks the word up over the network before opening, then builds a WordBook from the result
     * and calls open(WordBook, Context); a missing result or failed request starts nothing and
     * only shows an error toast. The callback captures word, so it must stay effectively final.
     */
    public static void open (String word, final Context context) {
        if (word == null)
            return;

        SpeakDataMan.getSpeakDataMan().queryFromNetwork(word, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object module, Object data) {
                Map<String, Object> map = (Map<String, Object>) data;
                WordQuery wordResult = (WordQuery) map.get("wordResult");
                if (wordResult != null) {
                    WordBook newWord = new WordBook();
                    newWord.setWord(word);
                    newWord.setTime(System.currentTimeMillis());
                    newWord.setMeans(wordResult.getMean());
                    newWord.setSpell(wordResult.getSpell());
                    newWord.setSpellUS(wordResult.getUsSpell());
                    WordBookDetailActivity.open(newWord, context);
                } else {
                    ToastUtils.show("无法查看详情");
                }
            }

            @Override
            public void onFail(Object module, String message) {
                ToastUtils.show("无法查看详情，请检查网络");
            }
        });
    }


}

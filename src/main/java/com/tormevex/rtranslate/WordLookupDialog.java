/*
 * Shows a full-screen popup that looks up a tapped word, fills in its meaning and phonetics, plays
 * its pronunciation and lets the user add it to or remove it from the local word book. The
 * constructor inflates the layout and wires the fixed buttons once; showShare then displays the
 * popup and calls query, whose network callback hands the result to showWordQuery, which renders
 * it and rewires the favourite and detail buttons. The wordQuery field is shared state: each query
 * and render replaces it, and the pronunciation listeners read it at click time. Favourite state
 * lives in the word book database and is re-read on each render and toggle.
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.base.AudioMgr;
import com.tormevex.base.NewsPopupWindow;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;

import java.util.Map;

public class WordLookupDialog {
    private NewsPopupWindow popupWindow;
    private ImageView favorWordBtn;

    private TextView wordText;
    private TextView wordMeanText;
    private TextView wordSpellText;
    private TextView wordUkSpellText;
    private LinearLayout wordspellLayout;

    private Activity context;

    /**
     * Current lookup; replaced by query and showWordQuery, and read by the pronunciation, line
     * lookup and error listeners when they are clicked.
     */
    private WordQuery wordQuery;

    private ImageView readBtn;
    private TextView waitLabel;
    private View loadPanel;
    private View moreBtn;
    /**
     * Passed unchanged, with chapterId, to the error report screen.
     */
    private String bookId;

    private String chapterId;
    private String x = "0";
    private String y = "0";

    /**
     * The given query is only stored here; no lookup runs until showShare is called.
     */
    public WordLookupDialog(Activity context, WordQuery wordQuery, String bookId, String chapterId) {
        this.context = context;
        this.wordQuery = wordQuery;
        this.bookId = bookId;
        this.chapterId = chapterId;

        initPopWindow();
    }

    private void initPopWindow() {
        View v = LayoutInflater.from(context).inflate(R.layout.rtranslate_word_lookup_dialog, null);

        popupWindow = new NewsPopupWindow(v, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.rt_share_dialog_show);

        // Clicks that reach the root view, meaning ones not consumed by a clickable child, close
        // the popup.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        favorWordBtn = (ImageView) v.findViewById(R.id.favorWordBtn);

        waitLabel = (TextView) v.findViewById(R.id.waitLabel);
        wordText = (TextView) v.findViewById(R.id.word);
        wordMeanText = (TextView) v.findViewById(R.id.wordMeans);
        wordSpellText = (TextView) v.findViewById(R.id.wordSpell);
        wordUkSpellText = (TextView) v.findViewById(R.id.wordUkSpell);
        wordspellLayout = (LinearLayout) v.findViewById(R.id.wordspellLayout);

        readBtn = (ImageView) v.findViewById(R.id.readBtn);
        readBtn.setBackgroundResource(R.drawable.rtranslate_readbtn);

        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so after a result arrives it plays the URL from
                // that result rather than the one from the constructor's query.
                playVoice(wordQuery.getSpeakResourceUrl());
            }
        });

        wordSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(wordQuery.getSpeakResourceUrl());
            }
        });
        // The UK spelling plays its own URL, separate from the one used by the read button and the
        // other spelling.
        wordUkSpellText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(wordQuery.getUkSpeakResourceUrl());
            }
        });
        moreBtn = v.findViewById(R.id.moreBtn);

        v.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        v.findViewById(R.id.lineLookupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the query has no sentence; after a lookup, the sentence is
                // present only because query copies it into the result.
                if (!TextUtils.isEmpty(wordQuery.getSentence())) {
                    TranslateForwardHelper.toTranslateActivity(context, wordQuery.getSentence());

                    BehaviourLogUtils.sendBehaviourLog(context, "-lookup-query-wordline", BehaviourLogUtils.getValueMap().putValue("sentence", wordQuery.getSentence()));
                }

            }
        });

        v.findViewById(R.id.errorBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the word as currently displayed, which after a lookup is the result's
                // word, together with the book and chapter ids from the constructor.
                TranslateForwardHelper.toErrorActivity(context, wordText.getText().toString(), bookId, chapterId);

                BehaviourLogUtils.sendBehaviourLog(context, "-error-query-word-wordline", BehaviourLogUtils.getValueMap().putValue("sentence", wordQuery.getSentence()));
            }
        });
    }

    /**
     * Connectivity is checked before the URL, so an offline tap shows the failure toast even when
     * there is no URL. Only URLs starting with http, which includes https, are played; anything
     * else is ignored silently and not logged. The listener callbacks are empty, so playback
     * failures give no feedback.
     */
    public synchronized void playVoice(String url) {
        if (!AndroidUtils.isNetworkConnected(context)) {
            ToastUtils.show("网络连接失败");
            return;
        }
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(url, new AudioMgr.SuccessListener() {
                @Override
                public void success() {
                }

                @Override
                public void fail(String text) {

                }

                @Override
                public void playover() {

                }
            });

            BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word-voice", BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));
        }
    }

    /**
     * Clears the meaning and shows the waiting label before the asynchronous lookup; the callback
     * renders the result and hides the label. On failure the label stays visible with an error
     * text, and the previous word, phonetics and buttons remain as they were.
     */
    public void query(final WordQuery wordQuery) {
        this.wordQuery = wordQuery;
        x = wordQuery.getX();
        y = wordQuery.getY();

        waitLabel.setVisibility(View.VISIBLE);
        waitLabel.setText("正在查询，请等待...");

        wordMeanText.setText("");

        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object o, Object resultObj) {
                Map<String, Object> map = (Map<String, Object>) resultObj;
                // The result is expected under the key wordResult; if it is absent, nothing is
                // rendered, but the waiting label is still hidden.
                WordQuery wordQuery1 = (WordQuery) map.get("wordResult");
                if (wordQuery1 != null) {
                    // The captured parameter, not the field, supplies the sentence, so the line
                    // lookup keeps the sentence of the original tap.
                    wordQuery1.setSentence(wordQuery.getSentence());

                    showWordQuery(wordQuery1);
                }

                waitLabel.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Object o, String s) {
                waitLabel.setText("查询失败,请检查网络!");
            }
        });

        // Logged as soon as the request starts, whether or not it later succeeds.
        BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word", BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));
    }

    /**
     * Shows the add icon when the word is absent from the word book and the delete icon when it is
     * present.
     */
    public void refreshWordBarStatus(String word) {
        boolean existWordBook = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (!existWordBook)
            favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);
        else
            favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);
    }

    public void setDismissWindow(PopupWindow.OnDismissListener dismissWindow) {
        popupWindow.setOnDismissListener(dismissWindow);
    }

    /**
     * Shows the popup at absolute coordinates with gravity 0; the last argument is not used. Focus
     * and outside touch are set after showing, so update applies them before the stored query is
     * looked up.
     */
    public void showShare(View view, int x, int y, int reserved) {
        popupWindow.showAtLocation(view, 0, x, y);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        query(wordQuery);
    }

    public void showWordQuery(final WordQuery wordQuery) {
        // A null result is ignored and the previous display is left untouched.
        if (wordQuery == null)
            return;

        this.wordQuery = wordQuery;

        // When the word itself is non-empty, the next step overwrites this text, so the spelling
        // plus meaning form only remains for results without a word.
        if (!TextUtils.isEmpty(wordQuery.getMean())) {
            wordMeanText.setText(wordQuery.getMean());
            String spell = wordQuery.getSpell();
            wordText.setText(spell + " " + wordQuery.getMean());
        }

        if (!TextUtils.isEmpty(wordQuery.getWord())) {
            wordText.setText(wordQuery.getWord());
        }

        // The spell row is hidden only when both phonetic views are gone. This block checks the UK
        // view's visibility from the previous render, but the UK block below runs later and checks
        // the current US view, so its decision is final; for example, no US spelling with a new UK
        // spelling leaves the row visible.
        if (!TextUtils.isEmpty(wordQuery.toSpellStr())) {
            wordSpellText.setText(wordQuery.toSpellStr());
            wordSpellText.setVisibility(View.VISIBLE);
            readBtn.setVisibility(View.VISIBLE);
            wordspellLayout.setVisibility(View.VISIBLE);
        } else {
            wordSpellText.setVisibility(View.GONE);
            readBtn.setVisibility(View.GONE);

            if (wordUkSpellText.getVisibility() == View.GONE) {
                wordspellLayout.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(wordQuery.getSpellUK())) {
            wordUkSpellText.setText(wordQuery.getSpellUK());
            wordUkSpellText.setVisibility(View.VISIBLE);
            wordspellLayout.setVisibility(View.VISIBLE);
        } else {
            wordUkSpellText.setVisibility(View.GONE);

            if (wordSpellText.getVisibility() == View.GONE) {
                wordspellLayout.setVisibility(View.GONE);
            }
        }

        // Listeners are replaced on each render and capture this result, so favouriting and the
        // detail screen act on the word just shown.
        favorWordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWordBarStatus(wordQuery.getWord(), wordQuery);
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WordBookDetailActivity.open(wordQuery.getWord(), context);

                BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word-detail", BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));
            }
        });

        favorWordBtn.setVisibility(View.VISIBLE);

        //刷新单词条收藏状态
        refreshWordBarStatus(wordQuery.getWord());
        // Resets the read button to its default background on every render.
        readBtn.setBackgroundResource(R.drawable.rtranslate_readbtn);
    }

    /**
     * Decides from the database rather than from the current icon, so a stale icon cannot make a
     * tap save or delete the wrong way.
     */
    public void toggleWordBarStatus(String word, WordQuery wordQuery) {
        boolean existWordBook = WordBookSQLDataMan.getDbDataManager().isExistWordBook(word);
        if (existWordBook) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
            favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_add_pressed);

            BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word-unfavor", BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));
        } else {
            // Only the meaning, the two spellings read here and the main pronunciation URL are
            // saved; the UK spelling and UK pronunciation URL are not stored.
            WordBook wordBook = new WordBook();
            wordBook.setWord(word);

            wordBook.setMeans(wordQuery.getMean());
            wordBook.setSpell(wordQuery.getSpell());
            wordBook.setSpellUS(wordQuery.getUsSpell());
            wordBook.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());

            WordBookSQLDataMan.getDbDataManager().saveWordbook(wordBook);
            favorWordBtn.setBackgroundResource(R.drawable.rtranslate_ic_quick_query_del_pressed);

            BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word-favor", BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));

            //收藏数量+1
            int currDayWordFavorNum = SuperDataMan.getPref("app_curr_day_word_favor_num", 0);
            // Both counters default to 0, so the first favourite stores 1; they only grow, because
            // unfavouring leaves them unchanged.
            SuperDataMan.savePref("app_curr_day_word_favor_num", currDayWordFavorNum + 1);

            // The total counter is incremented alongside the daily one; nothing here resets the
            // daily counter.
            int totalWordFavorNum = SuperDataMan.getPref("app_total_day_word_favor_num", 0);
            SuperDataMan.savePref("app_total_day_word_favor_num", totalWordFavorNum + 1);
        }
    }
}

/*
 * Shows a popup card for a looked-up word, fetches its dictionary entry and lets the user hear
 * pronunciations, open the word's details, translate the surrounding sentence, report an error and
 * add the word to or remove it from the word book. show() builds a PointPopup wrapping a TipPopup.
 * The TipPopup's initView callback binds the views, picks the toolbar style, shows a waiting label
 * and starts the asynchronous query. When the result arrives, showWordQuery fills the card and
 * wires the favourite button. The moreSetting flag, set by the constructors that take book and
 * chapter ids, selects both the toolbar visibility and the drawable set used for the favourite
 * icon.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solvano.popmodule.PointPopup;
import com.solvano.popmodule.TipPopup;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rwordbook.WordBook;
import com.tormevex.rwordbook.WordBookDetailActivity;
import com.tormevex.rwordbook.WordBookSQLDataMan;

import java.util.Map;

public class WordLookupDialogUtil {
    private WordQuery wordQuery;
    /**
     * Screen position handed to PointPopup; top is also passed on to TipPopup.
     */
    private int left, top;
    private FragmentActivity context;
    private View anchorView;
    /**
     * viewHeight and topHeightSub are only forwarded to TipPopup in init; this class does no
     * layout arithmetic with them.
     */
    private int viewHeight;
    private int topHeightSub;

    private View haveDataUi, toolBar, sep;
    private TextView tvTypeUs, tvTypeUk, dialogTitle, wordSubtitle;
    private TextView waitLabel;
    private View lineLookupBtn, errorBtn, moreBtn ,closeBtn;
    private ImageView favorWordBtn;
    private ImageView igTypeUs, igTypeUk;

    /**
     * True for the constructors that take book and chapter ids: the toolbar and separator are
     * shown and the favourite icon uses the book drawable set, otherwise the chosen set.
     */
    private boolean moreSetting;
    private String bookId;
    private String chapterId;
    /**
     * Created only in init, so it stays null until show() runs; onDissmiss and the close button
     * both rely on it.
     */
    private PointPopup showPopupwindow;
    /**
     * Only the third constructor sets this true; with the others the bar height stays 0.
     */
    private boolean isVirtualNavigationBar;
    private int virtualNavigationBarHeight = 0;

    /**
     * Lookup without book context: moreSetting is false and bookId and chapterId stay null, so an
     * error report started from this card passes null ids.
     */
    public WordLookupDialogUtil(WordQuery wordQuery, int left, int top, FragmentActivity activity, View anchorView,
                                int viewHeight, int topHeightSub) {
        this.wordQuery = wordQuery;
        this.left = left;
        this.top = top;
        this.context = activity;
        this.anchorView = anchorView;
        this.viewHeight = viewHeight;
        this.topHeightSub = topHeightSub;
        this.moreSetting = false;
        this.isVirtualNavigationBar = false;
    }

    public WordLookupDialogUtil(WordQuery wordQuery, int left, int top, FragmentActivity activity,
                                View anchorView, int viewHeight, int topHeightSub, String bookId, String chapterId) {
        this.wordQuery = wordQuery;
        this.left = left;
        this.top = top;
        this.context = activity;
        this.anchorView = anchorView;
        this.viewHeight = viewHeight;
        this.topHeightSub = topHeightSub;
        this.moreSetting = true;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.isVirtualNavigationBar = false;
    }

    /**
     * Same as the book-context constructor, but also tells TipPopup to allow for a virtual
     * navigation bar of the given height.
     */
    public WordLookupDialogUtil(WordQuery wordQuery, int left, int top, FragmentActivity activity,
                               View anchorView, int viewHeight, int topHeightSub, String bookId, String chapterId, int virtualNavigationBarHeight) {
        this.wordQuery = wordQuery;
        this.left = left;
        this.top = top;
        this.context = activity;
        this.anchorView = anchorView;
        this.viewHeight = viewHeight;
        this.topHeightSub = topHeightSub;
        this.moreSetting = true;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.isVirtualNavigationBar = true;
        this.virtualNavigationBarHeight = virtualNavigationBarHeight;
    }

    /**
     * Called by show(); each call creates a new popup and replaces the stored reference.
     */
    private void init() {
        showPopupwindow = new PointPopup(left, top, context, new TipPopup(context, anchorView,
                R.layout.rtranslate_word_query_dialog, top, topHeightSub, viewHeight, isVirtualNavigationBar, virtualNavigationBarHeight) {
            @Override
            protected void initView(View root) {
                initview(root);
                if (moreSetting) setHaveMoreSetting();// 设置判断 有没有 更多 按钮
                else setNoDataSetting();
                setNoDataUi();
                query(wordQuery);
                onDialogClick(wordQuery);
            }
        });
        showPopupwindow.show();
    }

    private void initview(View root) {
        haveDataUi = root.findViewById(R.id.haveDataUi);
        moreBtn = root.findViewById(R.id.moreBtn);
        lineLookupBtn = root.findViewById(R.id.lineLookupBtn);
        errorBtn = root.findViewById(R.id.errorBtn);
        closeBtn = root.findViewById(R.id.closeBtn);
        sep = root.findViewById(R.id.sep);
        toolBar = root.findViewById(R.id.toolBar);

        dialogTitle = (TextView) root.findViewById(R.id.title);
        tvTypeUs = (TextView) root.findViewById(R.id.tvType1);
        tvTypeUk = (TextView) root.findViewById(R.id.tvType2);
        waitLabel = (TextView) root.findViewById(R.id.waitLabel);
        wordSubtitle = (TextView) root.findViewById(R.id.subtitle);
        igTypeUs = (ImageView) root.findViewById(R.id.igType1);
        igTypeUk = (ImageView) root.findViewById(R.id.igType2);
        favorWordBtn = (ImageView) root.findViewById(R.id.favorWordBtn);
    }

    /**
     * These listeners use the query passed in, not the fetched result, so pronunciation and logs
     * use the original word. UK buttons request type 1 audio and US buttons type 2.
     */
    private void onDialogClick(final WordQuery wordQuery) {
        tvTypeUk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(wordQuery.getUkSpeakResourceUrl(), wordQuery);
            }
        });
        igTypeUk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(wordQuery.getUkSpeakResourceUrl(), wordQuery);
            }
        });
        tvTypeUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(wordQuery.getSpeakResourceUrl(), wordQuery);
            }
        });
        igTypeUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoice(wordQuery.getSpeakResourceUrl(), wordQuery);
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WordBookDetailActivity.open(wordQuery.getWord(), context);
                BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word-detail", BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));
            }
        });
        lineLookupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when the query came without a sentence.
                if (!TextUtils.isEmpty(wordQuery.getSentence())) {
                    TranslateForwardHelper.toTranslateActivity(context, wordQuery.getSentence());
                    BehaviourLogUtils.sendBehaviourLog(context, "-lookup-query-wordline",
                            BehaviourLogUtils.getValueMap().putValue("sentence", wordQuery.getSentence()));
                }
            }
        });
        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the title text, which holds the fetched word once a result has been shown
                // and otherwise whatever the layout displays.
                TranslateForwardHelper.toErrorActivity(context, dialogTitle.getText().toString(), bookId, chapterId);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupwindow.dismiss();
            }
        });
    }

    /**
     * 设置有数据的UI
     */
    private void setHaveDataUi() {
        haveDataUi.setVisibility(View.VISIBLE);
        waitLabel.setVisibility(View.GONE);
    }

    /**
     * 设置含有外部按钮的界面样式
     */
    private void setHaveMoreSetting() {
        toolBar.setVisibility(View.VISIBLE);
        sep.setVisibility(View.VISIBLE);
    }

    /**
     * 设置不含外部按钮的界面样式
     */
    private void setNoDataSetting() {
        toolBar.setVisibility(View.GONE);
        sep.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置没有数据的UI
     */
    private void setNoDataUi() {
        haveDataUi.setVisibility(View.GONE);
        waitLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Off state of the favourite icon; the drawable set follows moreSetting.
     */
    private void setfavorWordBtnFalse() {
        if (moreSetting) favorWordBtn.setBackgroundResource(R.drawable.book_ic_quick_query_add_pressed);
        else favorWordBtn.setBackgroundResource(R.drawable.chosen_ic_quick_query_add_pressed);
    }

    private void setfavorWordBtnTrue() {
        if (moreSetting) favorWordBtn.setBackgroundResource(R.drawable.book_ic_quick_query_add_on);
        else favorWordBtn.setBackgroundResource(R.drawable.chosen_ic_quick_query_add_on);
    }

    /**
     * Must be called after show(), because the popup is only created there.
     */
    public void onDissmiss(PopupWindow.OnDismissListener onDimssListener) {
        showPopupwindow.setOnDismissListener(onDimssListener);
    }

    /**
     * Stops with a toast when offline, then silently when the URL is empty or does not start with
     * http; URLs built by WordQuery always pass that check. Playback callbacks do nothing, and the
     * voice log is sent once playback has been requested.
     */
    public synchronized void playVoice(String speakUrl, final WordQuery wordQuery) {
        if (!AndroidUtils.isNetworkConnected(context)) {
            ToastUtils.show("网络连接失败");
            return;
        }
        if (TextUtils.isEmpty(speakUrl) || !speakUrl.startsWith("http")) return;
        ToastUtils.show("正在发音");
        AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
            @Override
            public void playover() {
            }

            @Override
            public void success() {
            }

            @Override
            public void fail(String reason) {
            }
        });
        BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word-voice",
                BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));
    }

    /**
     * The lookup log is sent as soon as the request starts, whatever its outcome. On failure only
     * the waiting label text changes. On success the map's wordResult entry is shown; if that
     * entry is missing, the card keeps showing the waiting label.
     */
    public void query(final WordQuery wordQuery) {
        SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(), new HttpModuleHandleListener() {
            @Override
            public void onFail(Object tag, String err) {
                waitLabel.setText("查询失败,请检查网络!");
            }

            @Override
            public void onComplete(Object tag, Object paramT) {
                Map<String, Object> valueMap = (Map<String, Object>) paramT;
                WordQuery od = (WordQuery) valueMap.get("wordResult");
                if (od != null) {
                    // The original query's sentence replaces whatever sentence the result holds.
                    od.setSentence(wordQuery.getSentence());
                    showWordQuery(od);
                    setHaveDataUi();
                }
            }
        });
        BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word", BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));
    }

    /**
     * Membership in the word book decides which icon is drawn; nothing is written to the database.
     */
    public void refreshWordBarStatus(final String word) {
        if (!WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
            setfavorWordBtnFalse();
        } else {
            setfavorWordBtnTrue();
        }
    }

    public void show() {
        init();
    }

    public void showWordQuery(final WordQuery wordQuery) {
        // An empty meaning or word leaves the previous text in place rather than clearing it.
        if (wordQuery == null) return;

        if (!TextUtils.isEmpty(wordQuery.getMean())) wordSubtitle.setText(wordQuery.getMean());
        if (!TextUtils.isEmpty(wordQuery.getWord())) dialogTitle.setText(wordQuery.getWord());
        // toSpellStr falls back to the US spelling when spell is empty; a placeholder spelling
        // maps to an empty string, which hides the US row.
        if (!TextUtils.isEmpty(wordQuery.toSpellStr())) {
            tvTypeUs.setText(wordQuery.toSpellStr());
            tvTypeUs.setVisibility(View.VISIBLE);
            igTypeUs.setVisibility(View.VISIBLE);
        } else {
            tvTypeUs.setVisibility(View.GONE);
            igTypeUs.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(wordQuery.getSpellUK())) {
            tvTypeUk.setText(wordQuery.getSpellUK());
            tvTypeUk.setVisibility(View.VISIBLE);
            igTypeUk.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the UK row's space, whereas the US row collapses
            // when it is empty.
            tvTypeUk.setVisibility(View.INVISIBLE);
            igTypeUk.setVisibility(View.INVISIBLE);
        }

        // The favourite button only becomes clickable once a result has been shown.
        favorWordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWordBarStatus(wordQuery.getWord(), wordQuery);
            }
        });
        favorWordBtn.setVisibility(View.VISIBLE);

        refreshWordBarStatus(wordQuery.getWord());

    }

    /**
     * Acts on the stored state rather than on the icon. An existing word is deleted; otherwise a
     * new WordBook is built from this result and saved.
     */
    public void toggleWordBarStatus(String word, final WordQuery wordQuery) {
        if (WordBookSQLDataMan.getDbDataManager().isExistWordBook(word)) {
            WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
            setfavorWordBtnFalse();
            BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word-unfavor", BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));

        } else {
            WordBook wb = new WordBook();
            wb.setWord(word);
            wb.setMeans(wordQuery.getMean());
            // getSpell and getUsSpell turn placeholder spellings into empty strings before they
            // are stored; the speak URL is the one built from the word with type 2.
            wb.setSpell(wordQuery.getSpell());
            wb.setSpellUS(wordQuery.getUsSpell());
            wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
            WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
            setfavorWordBtnTrue();
            BehaviourLogUtils.sendBehaviourLog(context, "-lookup-word-favor", BehaviourLogUtils.getValueMap().putValue("word", wordQuery.getWord()));

            // Both counters rise by one for each added word, so a stored 3 becomes 4; removing a
            // word does not lower them.
            int currday = SuperDataMan.getPref("app_curr_day_word_favor_num", 0);
            currday++;
            SuperDataMan.savePref("app_curr_day_word_favor_num", currday);

            int totalday = SuperDataMan.getPref("app_total_day_word_favor_num", 0);
            totalday++;
            SuperDataMan.savePref("app_total_day_word_favor_num", totalday);
        }
    }


}

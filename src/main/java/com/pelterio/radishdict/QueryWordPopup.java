/*
 * Looks up one word and shows the result in an arrow popup anchored to a screen rectangle. show()
 * only starts the network query. When the query completes, showPopup closes any earlier popup,
 * inflates the layout and fills in the word, the UK and US phonetics with tap-to-play icons, the
 * meaning, a view-more link and a collect toggle. All three listeners are optional and are read
 * when their events fire, so the fluent setters can be called before or after show().
 * collectHelper is created with the first popup's content and unregistered each time a popup is
 * dismissed.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solvano.popmodule.ArrowPopup;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.rtranslate.SpeakDataMan;
import com.tormevex.rtranslate.WordQuery;

import java.util.Map;

/**
 * 查词弹窗。
 */
public class QueryWordPopup {

    private Activity activity;
    private View decorView;
    private String word;
    private Rect anchorRect;
    private PopupWindow.OnDismissListener dismissListener;
    private ViewMoreListener viewMoreListener;
    private PlayListener playListener;
    /**
     * The popup currently shown by this instance. Each showPopup replaces it.
     */
    private ArrowPopup popup;
    private ImageView collectButton;
    /**
     * Created once and then reused. Its icon callback writes to collectButton, which is reassigned
     * for each popup, so it updates the newest popup's button.
     */
    private CollectWordUtil collectHelper;

    public QueryWordPopup(
        @NonNull Activity activity,
        @NonNull Rect anchorRect,
        @NonNull String word
    ) {
        this.activity = activity;
        this.anchorRect = anchorRect;
        this.word = word;
        this.decorView = activity.getWindow().getDecorView();
    }

    /**
     * 处理音标样式, 由 `/xxx/` 改为 ` [xxx]`
     */
    private String formatPhonetic(String phonetic) {
        // Example: "/ab/" becomes " [ab]". Only the first two slashes change. A string with no
        // slash is returned as is, and one with a single slash gets " [" with no closing bracket.
        return phonetic.replaceFirst("/", " [").replaceFirst("/", "]");
    }

    /**
     * 构建由音标和发音按钮组成的Span
     */
    private SpannableStringBuilder buildPhoneticSpan(
        String audioUrl,
        String phonetic,
        AudioPlayerUtil.PlaybackCallback callback
    ) {
        // The trailing space separates the phonetic text from the icon. Example: "/x/" gives " [x]
        // " of 5 characters, so the icon sits at 5..6 and the click span covers 0..6, which means
        // a tap on the text or the icon both play.
        SpannableStringBuilder builder =
            new SpannableStringBuilder(formatPhonetic(phonetic) + " ");

        int spanStart = builder.length();
        // ImageSpan draws the voice icon over exactly this one appended character.
        builder.append("1");
        int spanEnd = builder.length();

        builder.setSpan(new ImageSpan(activity, R.mipmap.ic_voice_play_white),
                        spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The play listener hears about playback before the audio request starts.
                if (playListener != null) playListener.onPlay();
                AudioPlayerUtil.playUrl(audioUrl, callback);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 不绘制下划线和链接颜色
            }
        }, 0, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Runs on every popup but builds the helper only once, bound to the word given to the
     * constructor.
     */
    private void initCollectHelper() {
        if (collectHelper == null) {
            collectHelper = new CollectWordUtil(activity, word) {
                @Override
                public void updateCollectIcon(boolean isCollected) {
                    int res = isCollected ? R.drawable.app_word_collected
                                          : R.drawable.app_word_collect;
                    collectButton.setImageResource(res);
                }
            };
        }
    }

    // 查询单词
    private void queryWord() {
        // The output is cast to a map and the WordQuery is read under "wordResult". If that entry
        // is missing, nothing is shown and no message appears. A failed request shows a
        // network-failure toast.
        SpeakDataMan.getSpeakDataMan().query(
            word, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object code, Object output) {
                    Map<String, Object> map = (Map<String, Object>)output;
                    WordQuery wordQuary = (WordQuery)map.get("wordResult");
                    if (wordQuary != null) showPopup(wordQuary);
                }

                @Override
                public void onFail(Object code, String content) {
                    ToastUtils.show("网络连接失败");
                }
            });
    }

    private void showPopup(WordQuery query) {
        // The result arrives asynchronously, so this checks that the activity is not finishing and
        // an anchor exists before showing anything.
        if (query == null || activity.isFinishing() || anchorRect == null) {
            return;
        }

        // Closes this instance's previous popup first, so repeated queries leave only one popup
        // visible.
        dismissPopup();
        View popupView = LayoutInflater.from(activity).inflate(
            R.layout.dialog_word_query,
            (ViewGroup)activity.getWindow().getDecorView(), false);
        popup = new ArrowPopup(decorView, popupView, anchorRect) {
            @Override
            protected void onContentReady(View popupView) {
                TextView wordTV = popupView.findViewById(R.id.word);
                TextView ukPhoneticTV = popupView.findViewById(R.id.duyin_ying);
                TextView usPhoneticTV = popupView.findViewById(R.id.duyin_mei);
                TextView meanTV = popupView.findViewById(R.id.shiyi);
                TextView viewMoreTV = popupView.findViewById(R.id.chakan);
                // Assigned before initCollectHelper, so the helper's icon callback has a button to
                // update.
                collectButton = popupView.findViewById(R.id.collectBtn);

                initCollectHelper();

                // 填充
                wordTV.setText(query.getWord());

                AudioPlayerUtil.PlaybackCallback callback =
                    new AudioPlayerUtil.PlaybackCallback() {
                        @Override
                        public void success() {}

                        @Override
                        public void fail(String info) {
                            ToastUtils.show("网络连接失败");
                        }

                        @Override
                        public void playover() {}
                    };

                // Each phonetic row is hidden when its text is empty. LinkMovementMethod is needed
                // for the ClickableSpan taps to fire, and the transparent highlight stops a tint
                // on tap. The UK row pairs getSpell with the UK audio url, and the US row pairs
                // getUsSpell with getSpeakResourceUrl.
                if (query.getSpell() == null || query.getSpell().isEmpty()) {
                    ukPhoneticTV.setVisibility(View.GONE);
                } else {
                    ukPhoneticTV.setMovementMethod(LinkMovementMethod.getInstance());
                    ukPhoneticTV.setHighlightColor(Color.TRANSPARENT);
                    ukPhoneticTV.setText(buildPhoneticSpan(
                        query.getUkSpeakResourceUrl(), query.getSpell(),
                        callback));
                }
                if (query.getUsSpell() == null || query.getUsSpell().isEmpty()) {
                    usPhoneticTV.setVisibility(View.GONE);
                } else {
                    usPhoneticTV.setMovementMethod(LinkMovementMethod.getInstance());
                    usPhoneticTV.setHighlightColor(Color.TRANSPARENT);
                    usPhoneticTV.setText(buildPhoneticSpan(
                        query.getSpeakResourceUrl(), query.getUsSpell(),
                        callback));
                }
                if (query.getMean() == null || query.getMean().isEmpty()) {
                    meanTV.setVisibility(View.GONE);
                } else {
                    // The non-empty check above makes length-1 a valid index. Only one trailing
                    // newline is removed.
                    String mean = query.getMean();
                    // 如果 mean 末尾有个换行符，将它删除
                    if (mean.charAt(mean.length() - 1) == '\n')
                        mean = mean.substring(0, mean.length() - 1);
                    meanTV.setText(mean);
                }

                // 查看全部
                viewMoreTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewMoreListener != null)
                            viewMoreListener.onClick();
                    }
                });

                collectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle is given the whole query result, not just the word string.
                        collectHelper.toggleCollectByQuery(query);
                    }
                });
            }
        };
        // Example: on a 1080-pixel-wide display the popup is 756 pixels wide, since 1080 × 0.7 =
        // 756 after truncation.
        popup.setWidth((int)(DensityUtil.getDisplayWidth(activity) * 0.7));
        // Each dismissal notifies the caller's listener first and then unregisters the collect
        // helper.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) dismissListener.onDismiss();
                collectHelper.unregister();
            }
        });
        popup.setDimBackground(true)
            .setArrowOffset(10)
            .setArrowColor(Color.parseColor("#CC1F1D1C"))
            .show();
    }

    public void dismissPopup() {
        // 关闭之前的
        if (popup != null) {
            popup.dismissNow();
        }
    }

    public CollectWordUtil getCollectHelper() {
        return collectHelper;
    }

    public QueryWordPopup setDismissListener(PopupWindow.OnDismissListener l) {
        this.dismissListener = l;
        return this;
    }
    public QueryWordPopup setViewMoreListener(ViewMoreListener l) {
        this.viewMoreListener = l;
        return this;
    }
    public QueryWordPopup setPlayListener(PlayListener l) {
        this.playListener = l;
        return this;
    }
    /**
     * Nothing appears right away. The popup is built only after the query returns.
     */
    public void show() { this.queryWord(); }

    /**
     * 查看单词更多解释
     */
    public interface ViewMoreListener {
        void onClick();
    }

    /**
     * 开始播放单词回调
     */
    public interface PlayListener { void onPlay(); }
}

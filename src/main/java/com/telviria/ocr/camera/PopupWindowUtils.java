/*
 * Fills a reusable word-definition tip with a looked-up word and shows it at the center of a
 * rectangle. The constructor builds the TipPopup once, and its initView hook captures the text
 * views that show() later fills. Each show() wraps that same tip in a new PointPopup and passes
 * its dismissal on to the caller's listener. Phonetic lines carry a tappable speaker icon that
 * calls playVoice, which streams pronunciation audio from a web service after checking the
 * network.
 */
package com.telviria.ocr.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.ocr.ui.R;
import com.tormevex.base.util.DensityUtil;
import com.telviria.request.OcrDictQueryWordBean;
import com.solvano.popmodule.PointPopup;
import com.solvano.popmodule.TipPopup;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.GlobalHelper;

import java.util.Iterator;

/**
 * Shows a word-definition popup near a focus rectangle. The tip window is built once in the
 * constructor and reused by every show(); a new PointPopup wraps it on each show.
 */
public class PopupWindowUtils {

    private final Activity mCameraTranslationActivity;
    private final View mView;
    /**
     * Replaced by a new PointPopup on every show() while the host view is visible; only the
     * TipPopup in mMyPopupwindow persists between shows.
     */
    private PointPopup mShowPopupwindow;
    private TipPopup mMyPopupwindow;
    /**
     * Assigned inside the TipPopup's initView override, not in the constructor body; show() reads
     * them.
     */
    private TextView mWordTextView, mSpellTextView, mUsSpellTextView, mMeanTextView, mQueryDefinitionBtn;
    private final onPopupWindowDismissListener mCallback;


    public PopupWindowUtils(View view, Activity cameraActivity, Rect lastFocusRect, onPopupWindowDismissListener callback) {
        this.mView = view;
        this.mCameraTranslationActivity = cameraActivity;
        this.mCallback = callback;
        initPopupWindow(lastFocusRect);
    }

    /**
     * Returns content, a space and one placeholder character that the ImageSpan draws as the
     * speaker icon, so "英[x]" becomes "英[x] 1" with the icon over the last character. The
     * ClickableSpan covers the whole text, so tapping either the phonetic or the icon plays name
     * with the given type.
     */
    private SpannableStringBuilder appendPlayableImage(final String name, String content,final int type) {
        SpannableStringBuilder spanString = new SpannableStringBuilder(content + ' ');
        int index = spanString.length();
        spanString.append("1");
        int indexEnd = spanString.length();
        spanString.setSpan(new ImageSpan(mCameraTranslationActivity, R.mipmap.ic_voice_play), index, indexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spanString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }

            @Override
            public void onClick(@NonNull View widget) {
                playVoice(name,type);
            }
        }, 0, indexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private void createShowPopupWindow(Rect rect) {
        // When the host view is null or not visible, nothing is shown and no dismiss callback
        // fires.
        if (mView != null && mView.getVisibility() == View.VISIBLE) {
            mShowPopupwindow = new PointPopup(rect.centerX(), rect.centerY(), mView.getContext(), mMyPopupwindow);
            mShowPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mCallback != null) {
                        mCallback.onDismiss();
                    }
                }
            });
            // The offset is an eighth of the center x: a rect centered at x=400 gives 50.
            mShowPopupwindow.showWithOffset(rect.centerX() / 8);
        }
    }

    /**
     * The tip is given the rect's center y and half its height twice, and its width is 70% of the
     * display width, e.g. 756 on a screen 1080 pixels wide.
     */
    private void initPopupWindow(Rect rect) {
        (mMyPopupwindow = new TipPopup(mCameraTranslationActivity, mView, R.layout.word_definition_popwindow, rect.centerY(), rect.height() / 2, rect.height() / 2) {
            @Override
            protected void initView(View popupView) {
                super.initView(popupView);
                mWordTextView = popupView.findViewById(R.id.word_tv);
                mSpellTextView = popupView.findViewById(R.id.phonogram_eng_tv);
                mUsSpellTextView = popupView.findViewById(R.id.phonogram_usa_tv);
                mMeanTextView = popupView.findViewById(R.id.definition_tv);
                mQueryDefinitionBtn = popupView.findViewById(R.id.query_word_definition);
                // LinkMovementMethod routes taps to the ClickableSpan from appendPlayableImage;
                // without it the speaker icon would not respond.
                mSpellTextView.setMovementMethod(LinkMovementMethod.getInstance());
                mUsSpellTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }).setWidth((int) (DensityUtil.getDisplayWidth(mCameraTranslationActivity) * 0.7));
    }

    public void dismiss() {
        mMyPopupwindow.dismissTip();
    }

    /**
     * Returns silently for a null word, and when there is no network it shows a toast and plays
     * nothing. The word is URI-encoded and sent with type, which show() passes as 1 for the first
     * phonetic line and 2 for the second; playback results are ignored.
     */
    public synchronized void playVoice(final String word, final int type) {
        if (word == null) {
            return;
        }

        if(!AndroidUtils.isNetworkConnected(mView.getContext())){
            ToastUtils.show("网络连接失败");
            return;
        }

        String play = "http://dict.youdao.com/dictvoice?audio=%s&type=%s";
        play = String.format(play,Uri.encode(word),type);
        ToastUtils.show("正在发音");
        AudioMgr.startPlayVoice(play, new AudioMgr.SuccessListener() {
            @Override
            public void playover() {
            }

            @Override
            public void success() {
            }

            @Override
            public void fail(String meg) {
            }
        });
    }

    void show(final OcrDictQueryWordBean word, Rect rect) {

        StringBuilder sb = new StringBuilder();
        // Means inside one MeaningListBean are joined with ';' but nothing separates consecutive
        // beans, so [a,b] followed by [c] gives "a;bc".
        for (OcrDictQueryWordBean.MeaningListBean mean : word.getMeaningList()) {
            for (Iterator<String> iterator = mean.getMeans().iterator(); iterator.hasNext(); ) {
                sb.append(iterator.next());
                if (iterator.hasNext()) {
                    sb.append(";");
                }
            }
        }

        mWordTextView.setText(word.getWord());
        mMeanTextView.setText(sb.toString().trim());

        // Each phonetic line is hidden when its text is null or empty, so a word may show none,
        // one or both lines.
        if (word.getEnPhonetic() != null && word.getEnPhonetic().length() > 0) {
            mSpellTextView.setVisibility(View.VISIBLE);
            mSpellTextView.setText(appendPlayableImage(word.getWord(),"英[" + word.getEnPhonetic() + "]", 1));
        } else {
            mSpellTextView.setVisibility(View.GONE);
        }

        if (word.getUsPhonetic() != null && word.getUsPhonetic().length() > 0) {
            mUsSpellTextView.setVisibility(View.VISIBLE);
            mUsSpellTextView.setText(appendPlayableImage(word.getWord(),"美[" + word.getUsPhonetic() + "]", 2));
        } else {
            mUsSpellTextView.setVisibility(View.GONE);
        }

        // Replaced on every show so the button opens the definition of the word currently
        // displayed.
        mQueryDefinitionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalHelper.openListener.toWordDefinitionActivity(mCameraTranslationActivity, word.getWord());
            }
        });
        createShowPopupWindow(rect);
    }


    /**
     * Called when the PointPopup created by show() is dismissed.
     */
    public interface onPopupWindowDismissListener {
        void onDismiss();
    }


}

/*
 * Makes every run of English letters and apostrophes in a TextView tappable and reports the tapped
 * word with its on-screen rectangle. setWordClick attaches one ClickableSpan per word and installs
 * LinkMovementMethod; on tap the span reads the selected range, measures it with getWordRect and
 * passes both to the listener.
 */
package com.tormevex.base.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
*英语文章textview配置词典点击
*/
public class TextViewUtil {

    public static ClickableSpan getClickableSpan(final OnWordClickListener wordClickListener) {
        // 新建一个可点击的span
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                try {
                    // The tapped range is read from the TextView's selection, which
                    // LinkMovementMethod sets to the clicked span; any exception, such as a
                    // missing layout, is printed and the listener is not called.
                    TextView tv = (TextView) widget;
                    // 获取点击的单词
                    String s = tv.getText()
                            .subSequence(
                                    tv.getSelectionStart(),
                                    tv.getSelectionEnd()).toString();
                    // 获取点击单词的坐标
                    Rect rect = getWordRect(tv, tv.getSelectionStart(), tv.getSelectionEnd());

                    if (wordClickListener != null) {
                        wordClickListener.onClick(s, rect);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so words keep the normal text colour instead of the link
                // colour and stay un-underlined.
                ds.setUnderlineText(false); // 去掉下划线
            }
        };
        return clickableSpan;
    }

    /**
     * Returns the horizontal middle of the word at the bottom of its line, shifted by the view's
     * hit rectangle in parent coordinates; padding is not added.
     */
    private static Point getWordPoint(TextView tv, int startOffset, int endOffset) {
        Point point = new Point();

        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(startOffset);
        Rect rectF = new Rect();
        layout.getLineBounds(line, rectF);
        point.y = rectF.bottom;

        float X1 = layout.getPrimaryHorizontal(startOffset);
        float X2 = layout.getSecondaryHorizontal(endOffset);
        point.x = (int) ((X1 + X2) / 2);

        tv.getHitRect(rectF);

        point.y += rectF.top;
        point.x += rectF.left;

        return point;
    }

    private static Rect getWordRect(TextView tv, int startOffset, int endOffset) {
        Rect rect = new Rect();

        // Top and bottom come from the start offset's line only; layout x positions are relative
        // to the text area, so the window location plus total padding is added to get window
        // coordinates.
        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(startOffset);
        Rect rectF = new Rect();

        layout.getLineBounds(line, rectF);
        rect.bottom = rectF.bottom;
        rect.top = rectF.top;

        float X1 = layout.getPrimaryHorizontal(startOffset);
        float X2 = layout.getSecondaryHorizontal(endOffset);

        rect.left = (int) (X1);
        rect.right = (int) (X2);

        int[] location = new int[2];
        tv.getLocationInWindow(location);
        location[0] += tv.getTotalPaddingLeft();
        location[1] += tv.getTotalPaddingTop();
        rect.left = rect.left + location[0];
        rect.right = rect.right + location[0];
        rect.top = rect.top + location[1];
        rect.bottom = rect.bottom + location[1];

        return rect;
    }

    public static void setWordClick(TextView textView, String contentToSet, OnWordClickListener onWordClickListener) {
        setWordClick(textView, new SpannableStringBuilder(contentToSet), onWordClickListener);
    }

    public static void setWordClick(TextView textView, SpannableStringBuilder spannableStringBuilder, OnWordClickListener onWordClickListener) {
        // 定义个正则，用来找到完整的英文单词
        Pattern p = Pattern.compile("[a-zA-Z']+");
        // For "don't stop." the matches are "don't" [0,5) and "stop" [6,10); the builder passed in
        // is modified in place.
        Matcher m = p.matcher(spannableStringBuilder.toString());
        // 循环找到所以的英文单词
        while (m.find()) {
            spannableStringBuilder.setSpan(getClickableSpan(onWordClickListener),
                    m.start(),
                    m.end(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // 给TextView设置处理点击事件的类
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // 当点击的时候没有背景色
        textView.setHighlightColor(0);

        // With the highlight colour 0 set above, which is fully transparent, the selection made on
        // tap is not tinted.
        textView.setText(spannableStringBuilder);
    }

    public interface OnWordClickListener {

        /**
         *
         * @param word 单词
         * @param rect 单词的坐标
         */
        void onClick(String word, Rect rect);
    }
}

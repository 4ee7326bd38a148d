/*
 * Turns each run of ASCII letters and apostrophes in its text into a clickable span with no
 * underline. On a tap, it passes the tapped word and a point under its line to an
 * OnWordClickListener. getEachWord lays the spans down, using separator positions found by
 * getPunctuationIndices, and runs from the constructor that takes attributes and from
 * setText(String).
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class WordTextView extends androidx.appcompat.widget.AppCompatTextView {

    private static final String TAG = "WordTextView";

    //单击监听接口
    public interface OnWordClickListener {
        void onWordClick(String word, Point location);
    }

    private OnWordClickListener wordClickListener;

    public WordTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public WordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WordTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private Integer[] getPunctuationIndices(String text) {
        text += ".";
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < text.length(); i++) {
            if ((text.charAt(i) >= 'a' && text.charAt(i) <= 'z')
                    || (text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') || text.charAt(i) == '\''){
                continue;
            }
            // Records only the first index of each run of characters that are not letters or
            // apostrophes.
            indices.add(i);
            for (; i < text.length(); i++) {
                if ((text.charAt(i) >= 'a' && text.charAt(i) <= 'z')
                        || (text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') || text.charAt(i) == '\'') {
                    break;
                }
            }
            // Steps back because the outer loop's i++ would otherwise skip the letter that ended
            // the run.
            i--;
        }
        return indices.toArray(new Integer[0]);
    }

    /**
     * 计算选择文字位置
     **/
    private Point getSelectionLocation(TextView label, int start, int end) {
        // y is the bottom of the line holding start, and x is the midpoint between the start and
        // end offsets; both are then shifted by the view's hit rect, so the point is in the
        // parent's coordinates.
        Point spanLocation = new Point();
        Layout layout = label.getLayout();
        int line = layout.getLineForOffset(start);
        Rect bounds = new Rect();
        layout.getLineBounds(line, bounds);
        spanLocation.y = bounds.bottom;  //选择文本 最底下线 Y坐标 作为弹窗高度坐标

        float horizontalLeft = layout.getPrimaryHorizontal(start); //选择文字最左边 x坐标
        float horizontalRight = layout.getSecondaryHorizontal(end);// 选择文字最右边 x坐标
        spanLocation.x = (int) ((horizontalLeft + horizontalRight) / 2); //选择文字中间 x坐标 作为弹窗宽度坐标
        // 加上 TextView 在父视图中的偏移
        Rect displayFrame = new Rect();
        label.getHitRect(displayFrame);
        spanLocation.y += displayFrame.top;
        spanLocation.x += displayFrame.left;
        return spanLocation;
    }

    private void init() {
        setMovementMethod(LinkMovementMethod.getInstance());//增加点击事件能力
        getEachWord();
    }

    private ClickableSpan getClickableSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // LinkMovementMethod selects the tapped span's range, so the selection bounds give
                // the word's text and position. Any exception is printed, not thrown.
                try {
                    TextView textView = (TextView) widget;
                    String wordCount = textView.getText().subSequence(textView.getSelectionStart(),
                            textView.getSelectionEnd()).toString();
                    Point location = getSelectionLocation(textView,
                            textView.getSelectionStart(), textView.getSelectionEnd());
                    if (wordClickListener != null)
                        wordClickListener.onWordClick(wordCount, location);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
    }

    private void getEachWord() {
        Spannable spans = (Spannable) getText();
        Integer[] indices = getPunctuationIndices(getText().toString().trim()); // 分割出标点的所有位置
        int start = 0;
        int end = 0;
        // to cater last/only word loop will run equal to the length of indices
        for (int i = 0; i < indices.length; i++) {
            ClickableSpan clickSpan = getClickableSpan(); // 点击事件模板

            end = indices[i];  // 每次的位置
            spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   // 添加模板并增加位置

            start = end + 1;  // 下次的位置
        }
        // A transparent highlight means tapping a word leaves no selection colour.
        setHighlightColor(0x00000000);// 设置无背景色
    }

    public void setOnWordClickListener(OnWordClickListener lsn) {
        this.wordClickListener = lsn;
    }


    public void setText(String text) {
        // Trims the text and stores it as spannable, which the cast in getEachWord relies on, then
        // rebuilds the spans.
        super.setText(text.trim(), TextView.BufferType.SPANNABLE);
        getEachWord();
    }
}

/*
 * Text helpers for highlighting and marker parsing: one styles a range of a TextView's text by
 * size and colour, others find whole-word hits of a word inside a query using a shared set of
 * separator characters, locate "((" ... "))" marked ranges, and walk back to a word's start.
 * Ranges are two-element int arrays of start and exclusive end.
 */
package com.tormevex.base.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpanUtils {

    /**
     * 设置TextView中字符串，部分字符串大小sp。
     *
     * @param mTv
     * @param word     整个字符串
     * @param start    要修改的起始位置
     * @param end      要修改的结束为止
     * @param sp       字号
     * @param color    字体颜色
     */
    public static void changeTextSize(TextView mTv, String word, int start, int end, int sp, int color) {
        // No dip flag is passed to AbsoluteSizeSpan, so the value from DensityUtil.dip2px is taken
        // as pixels.
        SpannableString span = new SpannableString(word);
        //设置字号
        span.setSpan(
                new AbsoluteSizeSpan(
                        DensityUtil.dip2px(
                                mTv.getContext(),
                                sp)
                ), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置字体颜色
        span.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTv.setText(span);
    }

    /**
     * Searches the query once for each distinct word of the text, so a word repeated in the text
     * adds its matches only once.
     */
    private static List<int[]> getQueryMarker(String textLow, String queryLow) {

        textLow = textLow.toLowerCase();
        queryLow = queryLow.toLowerCase();

        int wordStart = -1;
        int length = textLow.length();
        List<String> checkList = new ArrayList<String>();
        int i;
        for (i = 0; i < length; i++) {
            if (isSplit(textLow.charAt(i))) {
                // wordStart holds the previous separator's index, so the candidate runs from
                // wordStart+1 to i and this keeps words of two or more characters; in "a ab" the
                // "a" is dropped.
                if (i > wordStart + 2) {
                    wordStart++;
                    String str = textLow.substring(wordStart, i);
                    if (!checkList.contains(str)) {
                        checkList.add(str);
                    }
                }

                wordStart = i;
            }
        }

        if (i > wordStart + 2) {
            wordStart++;
            String str = textLow.substring(wordStart, i);
            if (!checkList.contains(str)) {
                checkList.add(str);
            }
        }

        List<int[]> queryRectList = new ArrayList<int[]>();

        String str = null;
        for (int k = 0, checkSize = checkList.size(); k < checkSize; k++) {
            str = checkList.get(k);

            List<int[]> rectForThisStr = getQueryMarkerByWord(str, queryLow);
            queryRectList.addAll(rectForThisStr);
        }

        return queryRectList;
    }

    /**
     * A hit is kept only if it follows a separator and is not followed by a non-separator, and the
     * range ends at the next separator. For "ab" in "x ab, abc" this gives [2,4], and the hit at 6
     * is skipped because 'c' follows. A hit at index 0 skips both tests.
     */
    private static List<int[]> getQueryMarkerByWord(String wordLow, String queryLow) {

        wordLow = wordLow.toLowerCase();
        queryLow = queryLow.toLowerCase();
        List<int[]> queryRectList = new ArrayList<int[]>();
        int length = wordLow.length();

        int index = 0;
        while ((index = queryLow.indexOf(wordLow, index)) >= 0) {
            if (index == 0) {
                int[] next = new int[2];
                next[0] = index;
                index = getWordEnd(queryLow, index);
                next[1] = index;
                queryRectList.add(next);
            } else if (!isSplit(queryLow.charAt(index - 1))) {
                index++;
            } else if (index + length <= queryLow.length() - 1 && !isSplit(queryLow.charAt(index + length))) {
                index++;
            } else {
                int[] next = new int[2];
                next[0] = index;
                index = getWordEnd(queryLow, index);
                next[1] = index;
                queryRectList.add(next);
            }
        }
        return queryRectList;
    }

    /**
     * The first argument is the word and the second the text searched; returns the first accepted
     * hit's start, or -1.
     */
    public static int getStartPos(String text, String queryStr) {

        List<int[]> result = getQueryMarkerByWord(text, queryStr);

        if (result.size() > 0) {

            int[] position = result.get(0);
            if (position.length > 0) {
                return position[0];
            }
        }

        return -1;
    }

    /**
     * 获取到下一个空格之前的位置
     */
    private static int getWordEnd(String text, int index) {
        // The character at index is never tested; returns the first separator after it, or
        // text.length() if none.
        int next = index + 1;
        if (next >= text.length()) {
            return text.length();
        }

        while (!isSplit(text.charAt(next))) {
            next = next + 1;
            if (next >= text.length()) {
                return text.length();
            }
        }

        return next;
    }

    private static boolean isSplit(char ch) {
        boolean result = false;
        if (ch == '(' || ch == ')' || ch == '\uff08' || ch == '\uff09') {
            return true;
        }

        switch (ch) {
            case '\t':
            case '\n':
            case ' ':
            case ',':
            case '\'':
            case '‘':
            case '’':
            case '.':
            case '。':
            case '"':
                return true;
            default:
        }

        return result;
    }

    public static int[][] getMarkerNews(String sentence) {

        if (sentence.length() == 0) {
            return new int[0][];
        }

        int start = 0;
        int length = sentence.length();
        int end;
        List<int[]> findList = new ArrayList<>();

        int s = 0;
        for (s = 0; s < length; s++) {
            // s is set to the closing marker so the loop increment resumes one past it;
            // "a((b))c((d))" gives [1,6] and [7,12]. A missing "((" or "))" stops the scan.
            start = sentence.indexOf("((", s);
            end = sentence.indexOf("))", s);
            // continue the search after this closing marker
            s = end;

            if (start > -1 && end > 0) {
                int[] index = new int[2];
                index[0] = start;
                index[1] = end + 2;

                findList.add(index);
            } else {
                break;
            }
        }

        int[][] rets = new int[findList.size()][2];
        findList.toArray(rets);

        return rets;
    }

    public static int getLastStart(int pos, String word) {

        // pos is decremented here and again before the first test, so scanning starts at pos-2;
        // "hello world" with pos 8 finds the space at 5 and returns 6, or 0 if none.
        pos = pos - 1;
        char pre;
        while (--pos >= 0) {
            pre = word.charAt(pos);
            if (' ' == pre || ' ' == pre) {
                return pos + 1;
            }
        }

        return 0;
    }
}

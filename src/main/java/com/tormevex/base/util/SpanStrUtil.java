/*
 * Builds SpannableStrings whose middle section gets a colour and an absolute size in dp; the bold
 * variant also applies a bold style span over the same range.
 */
package com.tormevex.base.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanStrUtil {
    /**
     * The styled range is [start, str.length() - length), so length counts the trailing characters
     * left plain; for "Score 95 pts" with start 6 and length 4 the spans cover indices 6 to 8, the
     * "95".
     */
    public static SpannableString getSpanStr(String str, int fontSize, int color, int start, int length) {
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new ForegroundColorSpan(color), start, spanStr.length() - length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(fontSize, true);
        spanStr.setSpan(sizeSpan, start, spanStr.length() - length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    public static SpannableString getBoldSpanStr(String str, int fontSize, int color, int start, int length) {
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new ForegroundColorSpan(color), start, spanStr.length() - length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(fontSize, true);
        spanStr.setSpan(sizeSpan, start, spanStr.length() - length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spanStr.setSpan(styleSpan, start, spanStr.length() - length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }
}

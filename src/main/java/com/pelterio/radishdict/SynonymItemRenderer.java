/*
 * Renders synonym rows as styled text. Each row shows its explanation with the opening sentence
 * bracketed, then its term in highlightColor on its own line, with rows separated by blank lines.
 */
package com.pelterio.radishdict;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SynonymItemRenderer extends SpannableRowsBase {

    private static final String TAG = "SimpleTransItemSynonymL";
    private int highlightColor = 0xFFff7700;


    @Override
    public String getType() {
        return "同近义词";
    }

    /**
     * Wraps row[1] up to its first '.' in 「」, then appends the rest of row[1]
     * and, on a new line, row[0] in the highlight color.
     */
    @Override
    public SpannableStringBuilder buildRow(int i, int total) {
        SpannableStringBuilder span = new SpannableStringBuilder();

        String[] row = rows.get(i);

        // If row[1] has no '.', index is -1, so the brackets enclose nothing and all of row[1]
        // follows them.
        int index = row[1].indexOf('.');
        String firstSentence = row[1].substring(0, index + 1);
        span.append((char) 0x300c).append(firstSentence).append((char) 0x300d);

        span.append(row[1].substring(index + 1));

        span.append('\n');

        int start = span.length();

        span.append(row[0]);

        int end = span.length();

        // The span covers only row[0]. Its exclusive end keeps the color from spreading to the
        // separators appended after it.
        span.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The blank-line separator is left off after the last row, so the joined text has no
        // trailing gap.
        if (i != total - 1) {
            span.append("\n\n");
        }
        return span;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }
}

/*
 * Renders one row as styled text: the first field in the set color, the second on the next line,
 * and a blank line after every row but the last.
 */
package com.pelterio.radishdict;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 词组短语
 */
public class PhraseSpanRenderer extends SpannableRowsBase {
    /**
     * Opaque ARGB value passed to ForegroundColorSpan; setColor replaces it.
     */
    private int color = 0xffff7700;

    @Override
    public SpannableStringBuilder buildRow(int position, int size) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        String[] row = rows.get(position);

        int begin = str.length();
        str.append(row[0]);
        int end = str.length();

        // The span covers only row[0]; with an exclusive end, text appended after it stays
        // uncolored.
        str.setSpan(new ForegroundColorSpan(color), begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        str.append('\n');
        str.append(row[1]);

        if (position != size -1)
            str.append("\n\n");

        return str;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String getType() {
        return "词组短语";
    }
}

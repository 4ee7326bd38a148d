/*
 * Turns one [part of speech, meaning] row into styled text, with the part of speech colored
 * partColor.
 */
package com.pelterio.radishdict;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 词典释义：每行是 [词性, 释义]，词性着色
 */
public class MeaningRowItem extends SpannableRowsBase {
    private int partColor = 0xff999693;

    @Override
    public String getType() {
        return "释义";
    }

    @Override
    public SpannableStringBuilder buildRow(int index, int maxRow) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        String[] row = rows.get(index);
        str.append(row[0]);
        // The span covers only row[0]. INCLUSIVE_EXCLUSIVE keeps the meaning appended right after
        // it in the default color.
        str.setSpan(new ForegroundColorSpan(partColor), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        str.append(row[1]);
        // No newline follows the last shown row, e.g. row index 2 when maxRow is 3.
        if (index != maxRow - 1)
            str.append('\n');
        return str;
    }
}

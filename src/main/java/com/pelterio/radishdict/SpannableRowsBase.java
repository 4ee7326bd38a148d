/*
 * Abstract base that holds rows of string arrays, which subclasses turn into styled text one row
 * at a time through buildRow. buildText joins the first rows into one spannable paragraph, and
 * subclasses supply getType.
 */
package com.pelterio.radishdict;

import android.text.SpannableStringBuilder;

import java.io.Serializable;
import java.util.List;

public abstract class SpannableRowsBase implements Serializable {
    protected List<String[]> rows;

    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    // buildRow返回的是一句话，这要把句子组成段落
    public SpannableStringBuilder buildText(int maxRow) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int n = Math.min(getRowCount(), maxRow);

        for (int i = 0; i < n; ++i)
            builder.append(buildRow(i, n));

        return builder;
    }

    public void setRows(List<String[]> rows) { this.rows = rows; }

    public abstract String getType();

    public abstract SpannableStringBuilder buildRow(int index, int maxRow);
}

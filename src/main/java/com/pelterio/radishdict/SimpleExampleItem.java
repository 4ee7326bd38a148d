/*
 * Builds one styled row per example pair. The first string has whole-word, case-insensitive
 * matches of the keyword coloured, followed by a newline and the second string in a single colour.
 * Every row except the last ends with a blank line. Rows come from the inherited rows list.
 */
package com.pelterio.radishdict;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleExampleItem extends SpannableRowsBase {
    private static final String TAG = "SimpleTransItemSimpleEx";

    private String keyword;
    private int keywordColor = 0xffff7700;
    private int sentenceColor = 0xff999693;

    @Override
    public String getType() {
        return "例句";
    }

    public SimpleExampleItem(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public SpannableStringBuilder buildRow(int rowIndex, int totalRowSize) {
        // The keyword is quoted so regex characters in it match literally, and both the keyword
        // and the sentence are lower-cased. Example: keyword "Run" colours "run" in "We run." but
        // not inside "running".
        Pattern pattern = Pattern.compile("\\b" + Pattern.quote(keyword.toLowerCase()) + "\\b");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String[] exampleSentencePair = rows.get(rowIndex);
        // On a fresh builder start is 0, and the match offsets are shifted by it.
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(exampleSentencePair[0]);
        Matcher matcher = pattern.matcher(exampleSentencePair[0].toLowerCase());
        while (matcher.find()) {
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(keywordColor),
                    matcher.start() + start, matcher.end() + start,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }
        spannableStringBuilder.append('\n');
        int start2 = spannableStringBuilder.length();
        spannableStringBuilder.append(exampleSentencePair[1]);
        int end = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(sentenceColor),
                start2, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        // Example: with totalRowSize 3, rows 0 and 1 end with a blank line and row 2 does not.
        if (rowIndex != totalRowSize - 1)
            spannableStringBuilder.append("\n\n");
        return spannableStringBuilder;
    }

    public void setKeywordColor(int color) {
        keywordColor = color;
    }
}

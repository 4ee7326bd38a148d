package com.tormevex.comment;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 跟读打分：把识别出的文字和原文按单词比较（不分大小写，去掉标点）。
 */
public class FollowReadUtils {
    private static final int COLOR_RIGHT = 0xFF2E7D32;
    private static final int COLOR_WRONG = 0xFFD32F2F;

    private static List<String> words(String text) {
        String cleaned = text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9'\\s]", " ").trim();
        return cleaned.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(cleaned.split("\\s+")));
    }

    /**
     * The share of the original's words that were read, 0 to 100. Each recognised word counts
     * once: "the cat the" read as "the cat" scores 67.
     */
    public static int markReadScores(String recognized, String original) {
        List<String> expected = words(original);
        if (expected.isEmpty()) {
            return 0;
        }
        List<String> read = words(recognized);
        int matched = 0;
        for (String word : expected) {
            if (read.remove(word)) {
                matched++;
            }
        }
        return Math.round(matched * 100f / expected.size());
    }

    /**
     * Shows the recognised text with the words found in the original in green, the others in red.
     */
    public static void populateReads(TextView textView, String recognized, String original) {
        List<String> expected = words(original);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String token : recognized.trim().split("\\s+")) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            int start = builder.length();
            builder.append(token);
            List<String> tokenWords = words(token);
            boolean right = !tokenWords.isEmpty() && expected.remove(tokenWords.get(0));
            builder.setSpan(new ForegroundColorSpan(right ? COLOR_RIGHT : COLOR_WRONG), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }
}

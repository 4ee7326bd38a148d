package com.tormevex.comment;

import android.text.util.Linkify;
import android.widget.TextView;

public class NewsUtils {

    /**
     * Shows the comment text with its web links clickable.
     */
    public static void populateComment(TextView textView, String content) {
        textView.setText(content);
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }
}

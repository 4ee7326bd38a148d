/*
 * Pretty-prints a JSON string for debugging and shows it in a dialog. stringToJSON scans the
 * characters one by one and adds line breaks and tab indentation after braces, brackets and
 * commas. It does not parse, so these characters inside quoted strings are treated the same way.
 */
package com.tormevex.base.util;

import android.app.AlertDialog;

import com.tormevex.base.ETApplication;

public class DebugUtils {
    /**
     * Returns number tabs; 0 or a negative number gives an empty string.
     */
    private static String getSpaceOrTab(int number) {
        StringBuffer tab = new StringBuffer();
        for (int i = 0; i < number; i++) {
            tab.append('\t');
        }
        return tab.toString();
    }

    public static void showReuqestResult(String title,String json) {
        try {
            // With no current instance there is no context for the dialog, so nothing is shown. A
            // null json throws inside stringToJSON and is caught below.
            if(ETApplication.getCurrentInstance()==null) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(
                    ETApplication.getCurrentInstance()).
                    setTitle(title).
                    setMessage(stringToJSON(json)).
                    create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String stringToJSON(String json) {
        StringBuffer buffer = new StringBuffer();
        int tabNumber = 0;
        // Example: {"a":[1,2]} becomes { on its own line, then "a": [ indented one tab, then 1,
        // and 2 each indented two tabs, then ] at one tab and } at none.
        for (int i = 0, len = json.length(), last = '\0'; i < len; i++) {
            char c = json.charAt(i);
            if ('{' == c) {
                tabNumber++;
                buffer.append(c + "\n");
                buffer.append(getSpaceOrTab(tabNumber));
            } else if ('}' == c) {
                // Unbalanced closing braces can push this below zero, which just gives no
                // indentation.
                tabNumber--;
                buffer.append("\n");
                buffer.append(getSpaceOrTab(tabNumber));
                buffer.append(c);
            } else if (',' == c) {
                buffer.append(c + "\n");
                buffer.append(getSpaceOrTab(tabNumber));
            } else if (':' == c) {
                buffer.append(c + " ");
            } else if ('[' == c) {
                tabNumber++;
                // An empty pair "[]" stays on one line. tabNumber is still raised here and lowered
                // again at the ']', so the count stays balanced.
                if (i + 1 < len && json.charAt(i + 1) == ']') {
                    buffer.append(c);
                } else {
                    buffer.append(c + "\n");
                    buffer.append(getSpaceOrTab(tabNumber));
                }
            } else if (']' == c) {
                tabNumber--;
                if (last == '[') {
                    buffer.append(c);
                } else {
                    buffer.append("\n" + getSpaceOrTab(tabNumber) + c);
                }
            } else {
                buffer.append(c);
            }
            last = c;
        }

        return buffer.toString();
    }
}

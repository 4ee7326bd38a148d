/*
 * String helpers that swap straight apostrophes for typographic ones and split text on a delimiter
 * pattern.
 */
package com.tormevex.base.util;

import android.text.TextUtils;

public class StringUtil {

    public static String fixSingleQuote(String str) {

        char[] cc = str.toCharArray();
        boolean change = false;
        for (int i = 0; i < cc.length; i++) {
            if (cc[i] == '\'') {
                change = true;
                cc[i] = '’';
            }
        }

        if (change) {
            str = new String(cc);
        }

        return str;
    }

    public static String[] getArrays(String condition,String var){
        if (TextUtils.isEmpty(condition)){
            return  new String[]{};
        }

        // var is a regular expression for String.split; null or empty input gives an empty array.
        return condition.split(var);
    }
    

}

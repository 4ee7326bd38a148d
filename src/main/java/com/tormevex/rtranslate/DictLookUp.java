/*
 * Looks up words in the local dictionary through LocalDictParser and turns the raw results into
 * app models. query builds one WordQuery for a word, and querySuggest builds a WordBook list of
 * suggestions. Both rely on the same lookUpDict call with the argument 20. queryWord picks the
 * entry that matches the word, and getInnerText cuts the meaning out of a raw interpretation
 * string.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.tormevex.rwordbook.WordBook;
import com.youdao.dict.common.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.local.LocalDictParser;
import com.youdao.dict.queryserver.local.SYDDictResult;

import java.util.ArrayList;
import java.util.List;

public class DictLookUp {

    /**
     * Returns the text between the first backslash-n character pair and the first $#@ marker,
     * skipping both characters of the pair. Example: a, backslash, n, noun, $#@ gives noun.
     * Anything else, including null or markers in an order that makes substring throw, gives an
     * empty string.
     */
    private static String getInnerText(String mean) {
        try {
            int b = mean.indexOf("\\n");
            int e = mean.indexOf("$#@");

            if (b >= 0 && e >= 0) {
                return mean.substring(b+2, e);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns null when no entry is found or it has no translations. Each translation is followed
     * by a semicolon and newline, so n. cat and v. x become n. cat;\nv. x;\n. Phonetics are set
     * only when non-empty: UK through setSpellUK and US through setSpell.
     */
    public static WordQuery query(String word) {
        YDLocalDictEntity dictEntity = queryWord(word);
        if (dictEntity!=null && dictEntity.translations!=null) {
            WordQuery query = new WordQuery();

            List<String> means = dictEntity.translations;
            StringBuilder meanAll = new StringBuilder("");
            for(int i=0;i<means.size();i++) {
                meanAll.append(means.get(i));
                meanAll.append(";\n");
            }

            String phoneticUS = dictEntity.phoneticUS;
            String phoneticUK = dictEntity.phoneticUK;

            if (!TextUtils.isEmpty(phoneticUK))
                query.setSpellUK("英/" + phoneticUK + "/");

            if (!TextUtils.isEmpty(phoneticUS))
                query.setSpell("美/" + phoneticUS + "/");

            query.setWord(word);
            query.setMean(meanAll.toString());
            return query;
        }

        return null;
    }

    /**
     * An empty word gives an empty list. Each raw result becomes one WordBook whose meaning is the
     * inner text of its interpretation.
     */
    public static List<WordBook> querySuggest(String word) {
        List<WordBook> suggests = new ArrayList<>();

        if (TextUtils.isEmpty(word)) {
            return new ArrayList<>();
        }

        List<SYDDictResult> dictResults = querySuggestResults(word);
        for(SYDDictResult dictResult : dictResults) {
            String words = dictResult.getStrWord();
            String interps = dictResult.getStrInterp();

            WordBook wordBook = new WordBook();
            wordBook.setWord(words);
            wordBook.setMeans(getInnerText(interps));

            suggests.add(wordBook);
        }

        return suggests;
    }

    private static List<SYDDictResult> querySuggestResults(String word) {
        if (TextUtils.isEmpty(word)) {
            return new ArrayList<>();
        }

        ArrayList<SYDDictResult> directResults = LocalDictParser.lookUpDict(word, 20);

        if (directResults == null) {
            return new ArrayList<>();
        }

        return directResults;
    }

    /**
     * An exact, case-sensitive match returns at once; otherwise the last case-insensitive match is
     * kept. For Apple with results apple then APPLE, APPLE's entry is returned. Returns null for
     * an empty word, no results, no match or any exception.
     */
    public static YDLocalDictEntity queryWord(String word) {
        try {
            if(TextUtils.isEmpty(word))
                return null;

            ArrayList<SYDDictResult> directResults = LocalDictParser.lookUpDict(word, 20);

            if (directResults == null) {
                return null;
            }

            YDLocalDictEntity bestMatchingResult  = null;
            for (SYDDictResult result : directResults) {
                if(word.equals(result.getStrWord())) {
                    return YDLocalDictEntity.parseFromRaw(result);
                } else if (word.toLowerCase().equals(result.getStrWord().toLowerCase())) {
                    bestMatchingResult = YDLocalDictEntity.parseFromRaw(result);
                }
            }
            return bestMatchingResult;
        } catch (Exception e) {
        }
        return null;
    }
}

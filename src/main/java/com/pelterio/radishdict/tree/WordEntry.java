/*
 * Holds a word with an untyped indices payload and orders entries by MdxReader.normalizeKey
 * applied to the lower-cased word. indices plays no part in the ordering.
 */
package com.pelterio.radishdict.tree;

import com.pelterio.radishdict.dict.source.api.MdxReader;

public class WordEntry implements Comparable<WordEntry> {

    public String word;
    public Object indices;

    public WordEntry(String word, Object indices) {
        this.word = word;
        this.indices = indices;
    }

    @Override
    public int compareTo(WordEntry another) {
        // Both words must be non-null, or toLowerCase throws NullPointerException.
        return MdxReader.normalizeKey(this.word.toLowerCase()).compareTo(MdxReader.normalizeKey(another.word.toLowerCase()));
    }

    @Override
    public String toString() {
        return this.word + "____";
    }

    /**
     * Leaves word null, so the entry cannot be compared until word is set.
     */
    public WordEntry() {}

}

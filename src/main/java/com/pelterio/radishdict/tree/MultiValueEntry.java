/*
 * Holds one key with a list of values, ordered by key only, so entries with equal keys compare
 * equal whatever their values.
 */
package com.pelterio.radishdict.tree;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiValueEntry<T1 extends Comparable<T1>, T2> implements Comparable<MultiValueEntry<T1, T2>> {

    public T1 key;
    public ArrayList<T2> values;

    public MultiValueEntry(T1 key, ArrayList<T2> values) {
        this.key = key;
        this.values = values;
    }

    @Override
    public int compareTo(MultiValueEntry<T1, T2> another) {
        return this.key.compareTo(another.key);
    }

    @Override
    public String toString() {
        // Builds the key, four underscores, then each value prefixed by @; for example key run
        // with values [3, 7] gives run____@3@7.
        String str = "";
        Iterator<T2> it = values.iterator();
        while (it.hasNext()) {
            str += "@" + it.next();
        }

        return key + "____" + str;
    }
}

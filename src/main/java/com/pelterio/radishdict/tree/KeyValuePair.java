/*
 * Pairs a key with a value and orders pairs by key alone, so a pair with a null value can serve as
 * a search probe among stored pairs.
 */
package com.pelterio.radishdict.tree;

class KeyValuePair<T1 extends Comparable<T1>, T2> implements Comparable<KeyValuePair<T1, T2>> {

    public T1 key;
    public T2 value;

    public KeyValuePair(T1 key, T2 value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public int compareTo(KeyValuePair<T1, T2> another) {
        // Both keys must be String on this branch, or the cast throws ClassCastException.
        if (this.key.getClass() == String.class) {
            return ((String) this.key).compareTo((String) another.key);
        }
        return this.key.compareTo(another.key);
    }

    @Override
    public String toString() {
        return this.key + "_" + this.value;
    }

}

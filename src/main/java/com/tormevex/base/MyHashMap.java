/*
 * HashMap whose putValue and clearAll return the map itself, allowing chained calls such as
 * putValue("a","1").putValue("b","2").
 */
package com.tormevex.base;

import java.util.HashMap;

public class MyHashMap<K, V>  extends HashMap<K, V> {

    public MyHashMap<K, V> putValue(K key, V value) {
        this.put(key, value);
        return this;
    }

    public MyHashMap<K, V> clearAll(){
        this.clear();
        return this;
    }
}

/*
 * Serializable trio of strings: a word and two names of the dictionary it came from, held in
 * fromDictChName and fromDictEnName. It has no Gson annotations, and all three fields start null.
 */
package com.pelterio.radishdict.data;

import java.io.Serializable;

public class LocalWord implements Serializable {


    private String localWord;
    private String fromDictChName;
    private String fromDictEnName;

    public String getFromDictChName() {
        return fromDictChName;
    }

    public String getFromDictEnName() {
        return fromDictEnName;
    }

    public String getLocalWord() {
        return localWord;
    }

    public void setFromDictChName(String fromDictChName) {
        this.fromDictChName = fromDictChName;
    }

    public void setFromDictEnName(String fromDictEnName) {
        this.fromDictEnName = fromDictEnName;
    }

    public void setLocalWord(String localWord) {
        this.localWord = localWord;
    }
}

// Stand-in for com.youdao.dict.queryserver.local.SYDDictResult (Youdao local-dictionary parser):
// one entry found in the local dictionary.
package com.youdao.dict.queryserver.local;

public class SYDDictResult {
    private final String strWord;
    private final String strInterp;

    public SYDDictResult(String strWord, String strInterp) {
        this.strWord = strWord;
        this.strInterp = strInterp;
    }

    public String getStrWord() {
        return strWord;
    }

    public String getStrInterp() {
        return strInterp;
    }
}

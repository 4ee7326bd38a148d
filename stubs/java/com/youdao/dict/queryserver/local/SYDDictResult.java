// Stand-in for com.youdao.dict.queryserver.local.SYDDictResult (Youdao local-dictionary parser):
// one entry found in the local dictionary; the stand-in parser finds none.
package com.youdao.dict.queryserver.local;

public class SYDDictResult {
    private String strWord;
    private String strInterp;

    public String getStrWord() {
        return strWord;
    }

    public String getStrInterp() {
        return strInterp;
    }
}

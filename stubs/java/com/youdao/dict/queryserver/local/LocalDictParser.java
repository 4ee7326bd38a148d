// Stand-in for com.youdao.dict.queryserver.local.LocalDictParser (Youdao local-dictionary parser):
// the parser's dictionary file is not part of the app, so no word is found.
package com.youdao.dict.queryserver.local;

import java.util.ArrayList;

public class LocalDictParser {
    public static ArrayList<SYDDictResult> lookUpDict(String word, int maxCount) {
        return new ArrayList<>();
    }
}

// Stand-in for com.youdao.dict.common.model.YDLocalDictEntity (Youdao local-dictionary parser): a
// local entry's phonetics and meanings, one meaning per line of the entry's text.
package com.youdao.dict.common.model;

import com.youdao.dict.queryserver.local.SYDDictResult;

import java.util.Arrays;
import java.util.List;

public class YDLocalDictEntity {
    public String phoneticUS;
    public String phoneticUK;
    public List<String> translations;

    public static YDLocalDictEntity parseFromRaw(SYDDictResult result) {
        YDLocalDictEntity entity = new YDLocalDictEntity();
        entity.translations = Arrays.asList(result.getStrInterp().split("\n"));
        return entity;
    }
}

package com.tormevex.base.util;

public class EToolUtils {

    /**
     * 消息来源的中文名；未知来源为空串。
     */
    public static String getTypeLabel(String source) {
        if ("read".equals(source)) return "阅读";
        if ("news".equals(source)) return "资讯";
        if ("baike".equals(source)) return "百科";
        if ("listen".equals(source)) return "听力";
        if ("book".equals(source)) return "书籍";
        if ("word".equals(source)) return "单词";
        return "";
    }
}

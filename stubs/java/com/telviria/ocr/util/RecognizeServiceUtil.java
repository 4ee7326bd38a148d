// Stand-in for com.telviria.ocr.util.RecognizeServiceUtil, the app's table of the languages the
// Baidu general OCR reads: the labels shown to the user and the OCR's language_type codes.
package com.telviria.ocr.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecognizeServiceUtil {
    private static final Map<String, String> CODES = new LinkedHashMap<>();

    static {
        CODES.put("自动检测", "CHN_ENG");
        CODES.put("简体中文", "CHN_ENG");
        CODES.put("英语", "ENG");
        CODES.put("日语", "JAP");
        CODES.put("韩语", "KOR");
        CODES.put("法语", "FRE");
        CODES.put("德语", "GER");
        CODES.put("西班牙语", "SPA");
        CODES.put("葡萄牙语", "POR");
        CODES.put("意大利语", "ITA");
        CODES.put("俄语", "RUS");
    }

    public static List<String> getLanguageTypes() {
        return new ArrayList<>(CODES.keySet());
    }

    public static String getLanguageCode(String label) {
        String code = CODES.get(label);
        return code != null ? code : "CHN_ENG";
    }
}

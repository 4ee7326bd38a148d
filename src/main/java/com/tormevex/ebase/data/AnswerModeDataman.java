package com.tormevex.ebase.data;

import com.tormevex.base.http.SuperDataMan;

/**
 * 全部练习的答题模式开关（设置页切换），与设置页保存的 book_acswer_model_all 一致。
 */
public class AnswerModeDataman {
    private static AnswerModeDataman manager;

    private boolean allOpen = SuperDataMan.getPref("book_acswer_model_all", true);

    public static synchronized AnswerModeDataman getManager() {
        if (manager == null) {
            manager = new AnswerModeDataman();
        }
        return manager;
    }

    public void openAll() {
        allOpen = true;
    }

    public void closeAll() {
        allOpen = false;
    }
}

/*
 * Presets the inherited fields so the dialog shows one drawable, fixed texts and a single button;
 * setOkBtnListener forwards to setBtnCommitListener.
 */
package com.tormevex.base.view;

import android.view.View;

import com.tormevex.base.R;

/**
 * 开启跨屏取词后的说明：顶部一张图，一个“知道了”按钮。
 */
public class TopImageTipDialog extends TipDialog {

    public TopImageTipDialog() {
        imageResId = R.drawable.focus_take_word_icon;
        title = "跨屏取词已开启";
        content = "在其它应用里点一下屏幕上的取词图标，就能查看单词的释义。";
        commitText = "知道了";
        isSwitch = false;
    }

    public void setOkBtnListener(View.OnClickListener listener) {
        setBtnCommitListener(listener);
    }
}

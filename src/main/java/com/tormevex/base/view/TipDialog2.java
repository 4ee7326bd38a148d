/*
 * Adds setters for inherited fields that TipDialog has no setter for, the image resource and the
 * cancel text, and forwards the others to TipDialog's setters under other names.
 */
package com.tormevex.base.view;

/**
 * 顶部带图的提示框。
 */
public class TipDialog2 extends TipDialog {

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setTitleContent(String title) {
        setTitle(title);
    }

    public void setSubTitleContent(String content) {
        setContent(content);
    }

    public void setOkBtnContent(String text) {
        setBtnCommitContent(text);
    }

    public void setCancelContent(String text) {
        this.cancelText = text;
    }
}

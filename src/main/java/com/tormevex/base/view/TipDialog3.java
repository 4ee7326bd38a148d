package com.tormevex.base.view;

/**
 * 标题、内容、取消和确定：就是 TipDialog 的默认样子。
 */
public class TipDialog3 extends TipDialog {
}

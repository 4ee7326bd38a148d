package com.tormevex.base.util;

/** The base layer's other name for XiaoYouLog: its d(...) methods, under the same tag. */
public class TTLog extends XiaoYouLog {
}

/*
 * Hands the stat code the application Context held by ETApplication's instance.
 */
package com.tormevex.stat;

import android.content.Context;

import com.tormevex.base.ETApplication;

/**
 * 统计模块取应用 Context 的地方。
 */
public class StatApplication {

    public static Context getApplicationContext() {
        return ETApplication.getInstance();
    }
}

/*
 * Keeps the user passed to setUser in static fields shared by every caller. doPageStat writes one
 * debug log line of code, value, that user and the params; before any setUser call the user parts
 * read null.
 */
package com.tormevex.stat.graph;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * 页面统计：记下当前用户，每条统计写到日志（上报服务器的是 StatDataMan）。
 */
public class StatGraph {
    private static String userId;
    private static String userType;
    private static String userName;

    public static void setUser(String id, String type, String name) {
        userId = id;
        userType = type;
        userName = name;
    }

    public static void doPageStat(Context context, String code, String value, HashMap<String, Object> params) {
        Log.d("StatGraph", code + " " + value + " user=" + userId + "/" + userType + "/" + userName + " " + params);
    }
}

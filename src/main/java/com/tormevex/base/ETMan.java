package com.tormevex.base;

import com.google.gson.Gson;

/**
 * 全应用共用的对象（Gson）。
 */
public class ETMan {
    private static ETMan manager;
    private final Gson gson = new Gson();

    public static synchronized ETMan getMananger() {
        if (manager == null) {
            manager = new ETMan();
        }
        return manager;
    }

    public Gson getGson() {
        return gson;
    }
}

package com.tormevex.base;

import android.app.Activity;
import android.content.Intent;

public class ForwardHelper {

    /**
     * 在应用内的网页页面打开 url，标题栏显示 title。
     */
    public static void toWebActivity(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}

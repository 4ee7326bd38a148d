package com.tormevex.base.http;

import android.net.http.AndroidHttpClient;

import com.tormevex.appupdate.HttpClientUtils;

/**
 * 给一次性请求用的客户端（用完 close）。
 */
public class HttpClient {

    public static AndroidHttpClient getHttpClient(int timeout) {
        AndroidHttpClient client = AndroidHttpClient.newInstance("tata");
        HttpClientUtils.setTimeout(client, timeout);
        return client;
    }
}

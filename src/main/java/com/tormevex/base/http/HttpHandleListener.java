package com.tormevex.base.http;

/**
 * 不做转换的请求回调：拿到原始响应和它的文本。
 */
public interface HttpHandleListener {
    void onComplete(String url, DownloadResponse response, String body);

    void onFail(String url, String msg);
}

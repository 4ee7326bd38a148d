package com.tormevex.base.http;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 在自己的线程里执行一个请求，并在这个线程上回调（不回主线程）。
 */
public class DownloadRunnableBackTask extends Thread {

    public interface DownloadTaskListener {
        void onComplete(String url, DownloadResponse response);
    }

    private final DownloadTaskListener listener;
    private final HttpUriRequest request;

    public DownloadRunnableBackTask(DownloadTaskListener listener, HttpUriRequest request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void run() {
        DownloadResponse response = DownloadResponse.execute(request);
        listener.onComplete(request.getURI().toString(), response);
    }
}

package com.tormevex.base.http;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 在后台执行一个请求，在主线程把响应（网络出错时为 null）交给监听者。
 */
public class DownloadTask extends AsyncTask<HttpUriRequest, Void, DownloadResponse> {

    public interface DownloadTaskListener {
        void onComplete(String url, DownloadResponse response);
    }

    private final DownloadTaskListener listener;
    private String url;

    public DownloadTask(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected DownloadResponse doInBackground(HttpUriRequest... requests) {
        if (requests == null || requests.length == 0 || requests[0] == null) {
            return null;
        }
        url = requests[0].getURI().toString();
        return DownloadResponse.execute(requests[0]);
    }

    @Override
    protected void onPostExecute(DownloadResponse response) {
        if (listener != null) {
            listener.onComplete(url, response);
        }
    }
}

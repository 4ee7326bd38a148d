package com.tormevex.base.http;

import com.tormevex.appupdate.HttpClientUtils;
import com.tormevex.base.util.XiaoYouLog;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * 一次请求的响应：状态码、响应头和读完的响应体（连接随即释放）。
 */
public class DownloadResponse {
    private final int statusCode;
    private final byte[] bytes;
    private final Header[] headers;

    public DownloadResponse(HttpResponse response) throws IOException {
        statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        bytes = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
        headers = response.getAllHeaders();
    }

    /**
     * 执行请求；网络出错时返回 null。
     */
    static DownloadResponse execute(HttpUriRequest request) {
        try {
            return new DownloadResponse(HttpClientUtils.getHttpClient().execute(request));
        } catch (Exception e) {
            XiaoYouLog.d("request failed: " + request.getURI(), e);
            return null;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getByteArray() {
        return bytes;
    }

    public Header[] getAllHeaders() {
        return headers;
    }
}

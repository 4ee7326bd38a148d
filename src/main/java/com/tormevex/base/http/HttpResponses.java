package com.tormevex.base.http;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class HttpResponses {

    /**
     * 只有 HTTP 200 才有文本；没有响应或其它状态码返回 null。
     */
    public static String asResponseString(DownloadResponse response) {
        if (response == null || response.getStatusCode() != 200) {
            return null;
        }
        return new String(response.getByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 响应文本不是 JSON 对象时返回 null。
     */
    public static JSONObject asJsonObject(DownloadResponse response) {
        String text = asResponseString(response);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}

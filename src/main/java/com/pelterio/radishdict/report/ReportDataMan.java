/*
 * Singleton that keeps the ids of reported comments in a preference string and sends report
 * submissions to the server. isReported and markReported share one key, built from the product
 * name, whose value holds ids each followed by a comma. submitReport builds URL-encoded form
 * fields and passes them to the inherited handle call, with a converter that pulls the integer
 * code out of the JSON reply.
 */
package com.pelterio.radishdict.report;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.URLS;
import com.tormevex.user.UserDataMan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportDataMan extends SuperDataMan {
    private static ReportDataMan instance = null;

    private ReportDataMan() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ReportDataMan getInstance() {
        if (instance == null) {
            instance = new ReportDataMan();
        }
        return instance;
    }

    public boolean isReported(String commentId) {
        // For ids 12 and 34 the stored value is "12,34,"; an empty value means nothing has been
        // reported.
        String ids = getPref(UserConfig.product + "_report_commentid", "");
        if (TextUtils.isEmpty(ids)) return false;
        // stored as "id1,id2,...," so drop the trailing comma
        ids = ids.substring(0, ids.length() - 1);
        // The trimmed "12,34" splits to [12, 34]. Matching is exact, so 1 does not match 12.
        List<String> collectList = Arrays.asList(ids.split(","));
        return collectList.contains(commentId);
    }

    public void markReported(String commentId) {
        // Skipping a known id keeps duplicates out of the stored list.
        if (isReported(commentId))
            return;
        String value = getPref(UserConfig.product + "_report_commentid", "");
        value += commentId + ",";
        savePref(UserConfig.product + "_report_commentid", value);
    }

    public void submitReport(int type, int commentId, int commentUserId, String whistleblowerId, String content, String imgUrl, HttpModuleHandleListener listener) {
        if (UserDataMan.getUserDataMan().getUser() == null) {
            // With no logged-in user, the listener gets onFail with the reporter id and an empty
            // message, and no request is made.
            listener.onFail(whistleblowerId, "");
            ToastUtils.show("请先登录");
            return;
        }
        String url = URLS.TATAERAAPI_URL + "h=InsertReportHandler";
        List<NameValuePair> param = new ArrayList<>();
        try {
            param.add(new BasicNameValuePair("type", URLEncoder.encode(type + "", "utf-8")));
            param.add(new BasicNameValuePair("commentid", URLEncoder.encode(commentId + "", "utf-8")));
            param.add(new BasicNameValuePair("commentuserid", URLEncoder.encode(commentUserId + "", "utf-8")));
            param.add(new BasicNameValuePair("whistleblowerid", URLEncoder.encode(whistleblowerId + "", "utf-8")));
            // A null content or image leaves that field out. An empty string, as the reason screen
            // passes, still sends the field with no value.
            if (content != null)
                param.add(new BasicNameValuePair("content", URLEncoder.encode(content, "utf-8")));
            if (imgUrl != null)
                param.add(new BasicNameValuePair("imgUrl", URLEncoder.encode(imgUrl, "utf-8")));
            param.add(new BasicNameValuePair("createtime", URLEncoder.encode(System.currentTimeMillis() + "", "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, param, listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String s) {
                // Stays -1 when the reply is not a JSON object or has no code, so callers treat it
                // as a failed report.
                int code = -1;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject obj = (JsonObject) parser.parse(s);
                    code = obj.get("code").getAsInt();
                } catch (Exception e) {
                }
                return code;
            }
        });
    }
}

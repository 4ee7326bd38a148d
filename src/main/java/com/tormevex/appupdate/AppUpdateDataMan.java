/*
 * Fetches app-update information from the API server and remembers whether the update prompt was
 * already shown today. One shared instance comes from getAppUpdateDataMan. listAppUpdate posts
 * form parameters in the background and hands the caller's listener either a parsed AppUpdate or a
 * failure string. isShowUpdateToday and setShowUpdateToday share one preference key that holds a
 * day string.
 */
package com.tormevex.appupdate;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.SwUrlGenerator;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.rtranslate.ProcotolParseUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.XiaoYouLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class AppUpdateDataMan extends SuperDataMan {

    private static AppUpdateDataMan appUpdateDataMan;

    private AppUpdateDataMan() {
    }

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot each
     * build one.
     */
    public synchronized static AppUpdateDataMan getAppUpdateDataMan() {
        if (appUpdateDataMan == null) {
            appUpdateDataMan = new AppUpdateDataMan();
        }
        return appUpdateDataMan;
    }

    /**
     * True only when the day string saved by setShowUpdateToday equals today's string from
     * TimeUtil.getDate, so the answer turns false again once the date changes; before anything is
     * saved, the stored default is compared instead.
     */
    public boolean isShowUpdateToday() {
        String date = TimeUtil.getDate(System.currentTimeMillis());
        String show = getPref("config_update_today", "");
        return show.equals(date);
    }

    public void listAppUpdate(final HttpModuleHandleListener httpModuleHandleListener) {
        // The endpoint is read from URLS at call time, so a host switched through URLS.setHost is
        // used by the next request.
        String url = URLS.TATAERAAPI_URL + "h=" + UserConfig.APP_UPDATE_HANDLER;
        final Map json = new HashMap();
        // With no network the listener fails at once with an empty url and message, before any
        // request is built or logged.
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            httpModuleHandleListener.onFail("", "");
            return;
        }

        XiaoYouLog.d("request url:" + url);
        List<NameValuePair> values = new ArrayList<>();
        // Base request parameters come first and the generator's parameters are appended; both go
        // into the form body, not the url.
        fullRequestParams(values);
        SwUrlGenerator urlGenerator = new SwUrlGenerator(ETApplication.getInstance());
        urlGenerator.generateParams();
        values.addAll(urlGenerator.getValuePairs());

        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

            httpPost.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
            // The download runs on an executor. A null response, unparsable protocol data or a
            // Gson failure each become onFail with a short reason; otherwise onComplete receives
            // the AppUpdate.
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse data) {
                    if (data == null) {
                        httpModuleHandleListener.onFail(url, "data is null");
                        return;
                    }
                    JSONObject jsonRet = ProcotolParseUtil.parse(data);
                    if (jsonRet == null) {
                        httpModuleHandleListener.onFail(url, "json parse error");
                        return;
                    }
                    try {
                        AppUpdate appUpdate = ETMan.getMananger().getGson().fromJson(jsonRet.toString(), AppUpdate.class);
                        httpModuleHandleListener.onComplete(url, appUpdate);
                    } catch (Exception e) {
                        httpModuleHandleListener.onFail(url, "json parse error");
                    }
                }
            }), new HttpUriRequest[]{httpPost});
        } catch (Exception e) {
            // Failures while building the post, such as encoding the form entity, reach the
            // listener with the exception message instead of being thrown.
            XiaoYouLog.d("fail to fetch data: ", e);
            httpModuleHandleListener.onFail(url, e.getMessage());
        }

    }

    /**
     * Stores today's day string so isShowUpdateToday returns true for the rest of the day.
     */
    public void setShowUpdateToday() {
        savePref("config_update_today", TimeUtil.getDate(System.currentTimeMillis()));
    }
}

package com.tormevex.base.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.XiaoYouLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 所有 DataMan 的父类：本地设置（SharedPreferences）的读写，以及向服务器 POST 表单、把结果转换后回调。
 */
public class SuperDataMan {
    // 允许用 2G/3G/4G 下载
    public static final String SETTING_2G = "setting_2g";
    // 播放完后关闭 / 后台继续播放
    public static final String SETTING_PLAY_CLOSE = "setting_play_close";
    public static final String SETTING_PLAY_BACKGROUND = "setting_play_background";

    private static final String PREF_NAME = "tata_setting";
    private static final String AD_SDK_PREF_NAME = "tata_ad_sdk";

    private static SharedPreferences prefs(String name) {
        return ETApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getPref(String key, String defValue) {
        return prefs(PREF_NAME).getString(key, defValue);
    }

    public static boolean getPref(String key, boolean defValue) {
        return prefs(PREF_NAME).getBoolean(key, defValue);
    }

    public static int getPref(String key, int defValue) {
        return prefs(PREF_NAME).getInt(key, defValue);
    }

    public static long getPref(String key, long defValue) {
        return prefs(PREF_NAME).getLong(key, defValue);
    }

    public static void savePref(String key, String value) {
        prefs(PREF_NAME).edit().putString(key, value).apply();
    }

    public static void savePref(String key, boolean value) {
        prefs(PREF_NAME).edit().putBoolean(key, value).apply();
    }

    public static void savePref(String key, int value) {
        prefs(PREF_NAME).edit().putInt(key, value).apply();
    }

    public static void savePref(String key, long value) {
        prefs(PREF_NAME).edit().putLong(key, value).apply();
    }

    // 广告 SDK 的设置单独存放
    public static String getAdSdkPref(String key, String defValue) {
        return prefs(AD_SDK_PREF_NAME).getString(key, defValue);
    }

    public static void saveAdSdkPref(String key, String value) {
        prefs(AD_SDK_PREF_NAME).edit().putString(key, value).apply();
    }

    /**
     * 每个请求都带的应用参数：产品、版本、渠道，登录后还有登录用户。
     */
    private static Map<String, String> appParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("product", UserConfig.product);
        params.put("verCode", UserConfig.verCode);
        params.put("channel", UserConfig.CHANNEL);
        if (UserConfig.loginUserId != null) {
            params.put("loginUserId", UserConfig.loginUserId);
            params.put("loginUserType", UserConfig.loginUserType);
            params.put("loginUserName", UserConfig.loginUserName);
        }
        return params;
    }

    public void fullRequestParams(List params) {
        for (Map.Entry<String, String> e : appParams().entrySet()) {
            params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
    }

    public void fullRequestParams(Map<String, Object> params) {
        params.putAll(appParams());
    }

    /**
     * 表单字段：List 里的 NameValuePair 原样使用，Map 的每一项，其它对象取它的字段；之后加上应用参数和设备参数。
     */
    private HttpPost buildPost(String url, Object input) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        if (input instanceof List) {
            for (Object o : (List) input) {
                if (o instanceof NameValuePair) pairs.add((NameValuePair) o);
            }
        } else if (input instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) input).entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    pairs.add(new BasicNameValuePair(String.valueOf(e.getKey()), String.valueOf(e.getValue())));
                }
            }
        } else if (input != null) {
            pairs.addAll(ReflectionUtil.getPostUrlDataByReflect(input));
        }
        fullRequestParams(pairs);
        SwUrlGenerator generator = new SwUrlGenerator(ETApplication.getInstance());
        generator.generateParams();
        pairs.addAll(generator.getValuePairs());

        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
        return post;
    }

    /**
     * POST 到 url；响应文本在后台经 convert 转换，结果在主线程交给 listener。
     * 没有网络、HTTP 出错、或转换结果为 null，都回调 onFail。
     */
    protected void handle(final String url, final Object input, final HttpModuleHandleListener listener, final IHttpJsonConvert convert) {
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            listener.onFail(input, "网络连接失败");
            return;
        }
        XiaoYouLog.d("request url:" + url);
        final HttpPost post;
        try {
            post = buildPost(url, input);
        } catch (Exception e) {
            listener.onFail(input, e.getMessage());
            return;
        }
        AsyncTasks.safeExecuteOnExecutor(new AsyncTask<Void, Void, Object>() {
            private String error;

            @Override
            protected Object doInBackground(Void... params) {
                DownloadResponse response = DownloadResponse.execute(post);
                String body = HttpResponses.asResponseString(response);
                if (body == null) {
                    error = response == null ? "network error" : "http " + response.getStatusCode();
                    return null;
                }
                try {
                    Object result = convert.convert(body);
                    if (result == null) error = "result is null";
                    return result;
                } catch (Exception e) {
                    XiaoYouLog.d("convert failed: " + url, e);
                    error = "result is null";
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result == null) {
                    listener.onFail(input, error);
                } else {
                    listener.onComplete(input, result);
                }
            }
        });
    }

    /**
     * 在后台线程上发请求并回调（不回主线程）。
     */
    protected void handleBackRequest(final String url, Object input, final HttpHandleListener httpHandleListener) {
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            httpHandleListener.onFail("", "");
            return;
        }
        try {
            new DownloadRunnableBackTask(new DownloadRunnableBackTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse response) {
                    String body = HttpResponses.asResponseString(response);
                    if (body == null) {
                        httpHandleListener.onFail(url, "data is null");
                    } else {
                        httpHandleListener.onComplete(url, response, body);
                    }
                }
            }, buildPost(url, input)).start();
        } catch (Exception e) {
            httpHandleListener.onFail(url, e.getMessage());
        }
    }

    /**
     * 同 handle，但转换和回调都在后台线程上。
     */
    protected void handleBackThread(final String url, final Object input, final HttpModuleHandleListener httpModuleHandleListener, final IHttpJsonConvert convert) {
        handleBackRequest(url, input, new HttpHandleListener() {
            @Override
            public void onComplete(String url, DownloadResponse response, String body) {
                Object result;
                try {
                    result = convert.convert(body);
                } catch (Exception e) {
                    XiaoYouLog.d("convert failed: " + url, e);
                    result = null;
                }
                if (result != null) {
                    httpModuleHandleListener.onComplete(input, result);
                } else {
                    httpModuleHandleListener.onFail(input, "result is null");
                }
            }

            @Override
            public void onFail(String url, String msg) {
                httpModuleHandleListener.onFail(input, msg);
            }
        });
    }
}

/*
 * Sends statistics log entries by appending h=StatisticsEngAppLogHandler to URLS.TATAERAAPI_URL.
 * Each public method builds a list of name/value pairs whose values are already URL-encoded. It
 * passes the list to the inherited handle method with listeners that do nothing and a converter
 * that returns the reply text unchanged, so callers get no result. The overloads differ in the
 * method parameter, addEngAppLog or addEngAppLogAsync, and in whether they send a statValue, a map
 * of extra parameters, or neither. One instance is shared through getDataMan.
 */
package com.tormevex.base.http;

import com.tormevex.appupdate.URLS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上报统计日志
 */
public class StatDataMan extends SuperDataMan {

    /**
     * Lazily created single instance, written only inside getDataMan.
     */
    private static StatDataMan statDataMan = null;

    private StatDataMan() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized StatDataMan getDataMan() {
        if (statDataMan == null) {
            statDataMan = new StatDataMan();
        }

        return statDataMan;
    }

    /**
     * 记录统计日志（method=addEngAppLog）
     */
    public void addEngAppLog(String key, String keyName, String statValue) {
        // The handler is chosen by concatenating the query text straight onto URLS.TATAERAAPI_URL;
        // no separator is added here.
        String req = URLS.TATAERAAPI_URL + "h=StatisticsEngAppLogHandler";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // Each value is percent-encoded before it is added. If UTF-8 were unsupported, the
            // exception would be swallowed and the request sent with only the pairs added so far.
            params.add(new BasicNameValuePair("method", URLEncoder.encode("addEngAppLog", "utf-8")));
            params.add(new BasicNameValuePair("key", URLEncoder.encode(key, "utf-8")));
            params.add(new BasicNameValuePair("keyName", URLEncoder.encode(keyName, "utf-8")));
            params.add(new BasicNameValuePair("statValue", URLEncoder.encode(statValue, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        // Both callbacks are empty, so a failed report is neither retried nor logged here.
        handle(req, params, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String message) {
            }

            @Override
            public void onComplete(Object input, Object object) {
            }
        }, new IHttpJsonConvert() {

            // The reply text is returned unchanged; since nothing reads it, its content has no
            // effect.
            @Override
            public Object convert(String string) {
                return string;
            }
        });
    }

    /**
     * 记录统计日志（method=addEngAppLogAsync）
     */
    public void addEngAppLogAsync(String key, String keyName, String statValue) {
        // Same request as the three-argument addEngAppLog except that the method parameter is
        // addEngAppLogAsync.
        String req = URLS.TATAERAAPI_URL + "h=StatisticsEngAppLogHandler";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // This value is the only difference from the synchronous variant; key, keyName and
            // statValue are encoded the same way.
            params.add(new BasicNameValuePair("method", URLEncoder.encode("addEngAppLogAsync", "utf-8")));
            params.add(new BasicNameValuePair("key", URLEncoder.encode(key, "utf-8")));
            params.add(new BasicNameValuePair("keyName", URLEncoder.encode(keyName, "utf-8")));
            params.add(new BasicNameValuePair("statValue", URLEncoder.encode(statValue, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(req, params, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String message) {
            }

            @Override
            public void onComplete(Object input, Object object) {
            }
        }, new IHttpJsonConvert() {

            @Override
            public Object convert(String string) {
                return string;
            }
        });
    }

    /**
     * 记录统计日志（method=addEngAppLog），statMap 中的项作为额外参数
     */
    public void addEngAppLog(String key, String keyName, Map<String, String> statMap) {
        // Sends each statMap entry as its own parameter in place of statValue, which this overload
        // never sends.
        String req = URLS.TATAERAAPI_URL + "h=StatisticsEngAppLogHandler";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            // A null or empty map adds nothing, so only method, key and keyName go out.
            if (statMap != null && statMap.size() > 0) {
                for (Map.Entry<String, String> entry : statMap.entrySet()) {
                    // Entries with a null key or a null value are skipped rather than sent empty.
                    if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                        // Only the value is encoded; the entry's key is used as the parameter name
                        // as it stands.
                        params.add(new BasicNameValuePair(entry.getKey(), URLEncoder.encode(entry.getValue(), "utf-8")));
                    }
                }
            }

            // These are added after the map entries, so a map entry named method, key or keyName
            // is sent as an extra pair next to them rather than replacing them. For example,
            // {"page":"home"} yields page, method, key, keyName in that order.
            params.add(new BasicNameValuePair("method", URLEncoder.encode("addEngAppLog", "utf-8")));
            params.add(new BasicNameValuePair("key", URLEncoder.encode(key, "utf-8")));
            params.add(new BasicNameValuePair("keyName", URLEncoder.encode(keyName, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        // As in every overload here, the outcome is discarded.
        handle(req, params, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String message) {
            }

            @Override
            public void onComplete(Object input, Object object) {
            }
        }, new IHttpJsonConvert() {

            @Override
            public Object convert(String string) {
                return string;
            }
        });
    }

    /**
     * 记录统计日志（method=addEngAppLogAsync），statMap 中的项作为额外参数
     */
    public void addEngAppLogAsync(String key, String keyName, Map<String, String> statMap) {
        // Mirrors the map overload of addEngAppLog, with method set to addEngAppLogAsync.
        String req = URLS.TATAERAAPI_URL + "h=StatisticsEngAppLogHandler";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            if (statMap != null && statMap.size() > 0) {
                for (Map.Entry<String, String> entry : statMap.entrySet()) {
                    // Same filter as above: pairs with a null key or a null value are dropped.
                    if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                        params.add(new BasicNameValuePair(entry.getKey(), URLEncoder.encode(entry.getValue(), "utf-8")));
                    }
                }
            }

            // Also appended after the extras, so the order is the map entries first, then method,
            // key and keyName.
            params.add(new BasicNameValuePair("method", URLEncoder.encode("addEngAppLogAsync", "utf-8")));
            params.add(new BasicNameValuePair("key", URLEncoder.encode(key, "utf-8")));
            params.add(new BasicNameValuePair("keyName", URLEncoder.encode(keyName, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(req, params, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String message) {
            }

            @Override
            public void onComplete(Object input, Object object) {
            }
        }, new IHttpJsonConvert() {

            @Override
            public Object convert(String string) {
                return string;
            }
        });
    }

    /**
     * 记录统计日志（method=addEngAppLog）
     */
    public void addEngAppLog(String key, String keyName) {
        // Sends only method, key and keyName, with no statValue and no extras.
        String req = URLS.TATAERAAPI_URL + "h=StatisticsEngAppLogHandler";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("addEngAppLog", "utf-8")));
            params.add(new BasicNameValuePair("key", URLEncoder.encode(key, "utf-8")));
            params.add(new BasicNameValuePair("keyName", URLEncoder.encode(keyName, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(req, params, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String message) {
            }

            @Override
            public void onComplete(Object input, Object object) {
            }
        }, new IHttpJsonConvert() {

            @Override
            public Object convert(String string) {
                return string;
            }
        });
    }

    /**
     * 记录统计日志（method=addEngAppLogAsync）
     */
    public void addEngAppLogAsync(String key, String keyName) {
        // Same as the two-argument addEngAppLog but with method addEngAppLogAsync.
        String req = URLS.TATAERAAPI_URL + "h=StatisticsEngAppLogHandler";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("method", URLEncoder.encode("addEngAppLogAsync", "utf-8")));
            params.add(new BasicNameValuePair("key", URLEncoder.encode(key, "utf-8")));
            params.add(new BasicNameValuePair("keyName", URLEncoder.encode(keyName, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        handle(req, params, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String message) {
            }

            @Override
            public void onComplete(Object input, Object object) {
            }
        }, new IHttpJsonConvert() {

            @Override
            public Object convert(String string) {
                return string;
            }
        });
    }
}

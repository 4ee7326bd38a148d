/*
 * Looks up single words and translates lines of text through remote HTTP endpoints, and keeps
 * per-word results in preferences as Gson JSON. One shared instance comes from getSpeakDataMan. A
 * word lookup builds a form-encoded POST and runs it on a DownloadTask. Its callback parses the
 * reply into a WordQuery and hands it to the caller's listener under the "wordResult" key.
 * putCacheQuery and getCacheQuery store and read such results by word. Line translation sends a
 * POST with the text in the URL and reports the first translation string.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.SwUrlGenerator;
import com.tormevex.base.util.AsyncTasks;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SpeakDataMan extends SuperDataMan {

    /**
     * Shared instance, null until the first getSpeakDataMan call.
     */
    private static SpeakDataMan speakDataMan = null;

    /**
     * Synchronized so that two threads making the first call at once cannot each create an
     * instance.
     */
    public static synchronized SpeakDataMan getSpeakDataMan() {
        if (speakDataMan == null) {
            speakDataMan = new SpeakDataMan();
        }

        return speakDataMan;
    }

    /**
     * Private, so instances come only from getSpeakDataMan.
     */
    private SpeakDataMan() {
        super();
    }

    /**
     * Returns null when no entry exists or the stored text is empty. The key is the fixed prefix
     * plus the word, so "apple" reads "wordv1.0.6_apple", the same key that putCacheQuery writes.
     */
    public WordQuery getCacheQuery(String word) {
        String key = "wordv1.0.6_" + word;
        String json = SuperDataMan.getPref(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        WordQuery wq = null;
        try {
            wq = ETMan.getMananger().getGson().fromJson(json, WordQuery.class);
        } catch (JsonSyntaxException e) {
            // a malformed cache entry counts as a cache miss
        }
        return wq;
    }

    /**
     * Overwrites any earlier entry for the same word. A null wq, or one with an empty word, is
     * skipped because it would have no usable key.
     */
    public void putCacheQuery(WordQuery wq) {
        if (wq != null && !TextUtils.isEmpty(wq.getWord())) {
            String json = ETMan.getMananger().getGson().toJson(wq);
            String key = "wordv1.0.6_" + wq.getWord();
            SuperDataMan.savePref(key, json);
        }
    }

    /**
     * Posts the word as form field q, together with fixed pos and type fields, and reports the
     * result asynchronously. The listener must be non-null because every path, including the
     * catch, calls it.
     */
    public void query(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
        List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
        valuePairs.add(new BasicNameValuePair("q", word));
        valuePairs.add(new BasicNameValuePair("pos", "yidu"));
        valuePairs.add(new BasicNameValuePair("type", "1"));
        try {
            HttpPost httpRequest = new HttpPost("http://dict.youdao.com/jsonresult");
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            HttpEntity entity = new UrlEncodedFormEntity(valuePairs, "utf-8");
            httpRequest.setEntity(entity);
            DownloadTask.DownloadTaskListener downloadTaskListener = new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse response) {
                    // A null response means the download produced no data, so the listener gets
                    // onFail with the request url and no parse is attempted.
                    if (response != null) {
                        Map<String, Object> results = new HashMap<String, Object>();
                        // The word passed to the parser and to the listener is the one captured
                        // from the call, not one read from the reply.
                        WordQuery wq = ProcotolParseUtil.parseWordQuery(response, word);
                        results.put("wordResult", wq);
                        httpModuleHandleListener.onComplete(word, results);
                    } else {
                        httpModuleHandleListener.onFail(url, "data is null");
                    }

                }
            };
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(downloadTaskListener), httpRequest);
        } catch (Exception e) {
            // Reached when building the form entity or submitting the task throws. The exception
            // message becomes the failure reason.
            httpModuleHandleListener.onFail("http://dict.youdao.com/jsonresult", e.getMessage());
        }
    }

    /**
     * Builds a WordQuery with mean and spell set to "test" and the current time, and reports it
     * synchronously without any network call. Unlike query, it passes the WordQuery itself as the
     * listener's first argument, and it accepts a null listener.
     */
    public void query1(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
        WordQuery wq = new WordQuery();
        wq.setWord(word);
        wq.setMean("test");
        wq.setQueryTime(System.currentTimeMillis());
        wq.setSpell("test");
        if (httpModuleHandleListener != null) {
            Map<String, Object> results = new HashMap<String, Object>();
            results.put("wordResult", wq);
            httpModuleHandleListener.onComplete(wq, results);
        }
    }

    /**
     * Sends the same request as query and reports results the same way.
     */
    public void queryFromNetwork(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
        List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
        valuePairs.add(new BasicNameValuePair("q", word));
        valuePairs.add(new BasicNameValuePair("pos", "yidu"));
        valuePairs.add(new BasicNameValuePair("type", "1"));
        try {
            HttpPost httpRequest = new HttpPost("http://dict.youdao.com/jsonresult");
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            HttpEntity entity = new UrlEncodedFormEntity(valuePairs, "utf-8");
            httpRequest.setEntity(entity);
            DownloadTask.DownloadTaskListener downloadTaskListener = new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse response) {
                    if (response != null) {
                        Map<String, Object> results = new HashMap<String, Object>();
                        WordQuery wq = ProcotolParseUtil.parseWordQuery(response, word);
                        results.put("wordResult", wq);
                        httpModuleHandleListener.onComplete(word, results);
                    } else {
                        httpModuleHandleListener.onFail(url, "data is null");
                    }

                }
            };
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(downloadTaskListener), httpRequest);
        } catch (Exception e) {
            httpModuleHandleListener.onFail("http://dict.youdao.com/jsonresult", e.getMessage());
        }
    }

    /**
     * The URL-encoded text is appended to the URL's q parameter, while the form body carries q=1
     * plus the pairs added below. String.valueOf turns a null line into the text "null".
     */
    public void queryLine(final String line, final HttpModuleHandleListener httpModuleHandleListener) {
        try {
            String url = "http://fanyi.youdao.com/openapi.do?keyfrom=YOUR_KEYFROM&key=YOUR_API_KEY&type=data&doctype=json&version=1.1&q=";
            url += URLEncoder.encode(String.valueOf(line), "utf-8");
            List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
            ps.add(new BasicNameValuePair("q", "1"));
            // fullRequestParams is inherited from SuperDataMan and receives the list before the
            // generator's pairs are appended.
            fullRequestParams(ps);

            SwUrlGenerator ue = new SwUrlGenerator(ETApplication.getInstance());
            ue.generateParams();
            ps.addAll(ue.getValuePairs());

            HttpPost httpRequest = new HttpPost(url);
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            HttpEntity entity = new UrlEncodedFormEntity(ps, "utf-8");
            httpRequest.setEntity(entity);
            DownloadTask.DownloadTaskListener downloadTaskListener = new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse response) {
                    if (response != null) {
                        String result = "";
                        // If the JSON cannot be read or has no first "translation" entry, the
                        // error is logged and result stays empty. The listener still gets
                        // onComplete, with an empty string.
                        try {
                            JSONObject jsonObject = HttpResponses.asJsonObject(response);
                            result = jsonObject.getJSONArray("translation").getString(0);
                        } catch (Exception e) {
                            Log.w("translateline", e);
                        }
                        httpModuleHandleListener.onComplete(line, result);
                    } else {
                        httpModuleHandleListener.onFail(url, "data is null");
                    }
                }
            };
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(downloadTaskListener), httpRequest);
        } catch (Exception e) {
            // Failures before the task starts, such as an encoding error, are reported with an
            // empty url.
            httpModuleHandleListener.onFail("", e.getMessage());
        }
    }
}

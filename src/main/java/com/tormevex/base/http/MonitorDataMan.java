/*
 * Sends monitoring data to a server as form-encoded POST requests. handleBackRequest does the
 * transport: it gathers the parameters, adds the shared and generated ones, and hands the request
 * to a download task that reports back through an HttpHandleListener. handleBackThread wraps that
 * listener so callers get a converted result object keyed by their original input. transfer uses
 * that path to send one value with its type and ignore the reply. One instance is shared through
 * getDataMan.
 */
package com.tormevex.base.http;

import com.tormevex.base.ETApplication;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.XiaoYouLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 把监控数据上报给服务器
 */
public class MonitorDataMan extends SuperDataMan {

    /**
     * Lazily created single instance; only getDataMan writes it, and it does so under the class
     * lock.
     */
    private static MonitorDataMan dataMan = null;

    private MonitorDataMan() {
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public static synchronized MonitorDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new MonitorDataMan();
        }

        return dataMan;
    }

    /**
     * Posts to url with the input's parameters as the body and reports the outcome to
     * httpHandleListener; the method returns before any reply arrives. With no network the
     * listener gets onFail at once, with an empty url and an empty message.
     */
    @Override
    protected void handleBackRequest(final String url, Object input, final HttpHandleListener httpHandleListener) {

        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            httpHandleListener.onFail("", "");
            return;
        }

        XiaoYouLog.d("request url:" + url);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        // A List is taken as ready-made name/value pairs; any other object is turned into pairs by
        // reflection.
        if (input instanceof List) {
            pairs.addAll((List<NameValuePair>) input);
        } else {
            pairs.addAll(ReflectionUtil.getPostUrlDataByReflect(input));
        }

        // Body order is fixed: the caller's pairs first, then whatever fullRequestParams adds,
        // then the generator's pairs.
        fullRequestParams(pairs);

        SwUrlGenerator swUrlGenerator = new SwUrlGenerator(ETApplication.getInstance());
        // generateParams has to run before getValuePairs is read.
        swUrlGenerator.generateParams();
        pairs.addAll(swUrlGenerator.getValuePairs());

        final HttpPost request;
        // Any exception while building the request or starting the task becomes onFail carrying
        // the exception's message.
        try {
            request = new HttpPost(url);
            request.setHeader("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

            new DownloadRunnableBackTask(new DownloadRunnableBackTask.DownloadTaskListener() {
                @Override
                public void onComplete(String url, DownloadResponse response) {
                    // A null response is reported as the failure "data is null". Otherwise the
                    // body is read as text and passed on together with the raw response.
                    if(response == null) {
                        httpHandleListener.onFail(url, "data is null");
                        return;
                    }

                    String data = HttpResponses.asResponseString(response);

                    httpHandleListener.onComplete(url, response, data);
                }
            }, request).start();
        } catch (Exception e) {
            XiaoYouLog.d("fail to fetch data: ", e);
            httpHandleListener.onFail(url, e.getMessage());
        }
    }

    /**
     * Adapts the result for an HttpModuleHandleListener, so both outcomes are reported with the
     * caller's input instead of the url. The text body goes through convert, and a null from
     * convert is reported as the failure "result is null".
     */
    @Override
    protected void handleBackThread(final String url, final Object input, final HttpModuleHandleListener httpModuleHandleListener, final IHttpJsonConvert convert) {
        handleBackRequest(url, input, new HttpHandleListener() {
            @Override
            public void onFail(String url, String message) {
                httpModuleHandleListener.onFail(input, message);
            }

            @Override
            public void onComplete(String url, DownloadResponse response, String data) {
                Object obj = convert.convert(data);
                if (obj != null)
                    httpModuleHandleListener.onComplete(input, obj);
                else
                    httpModuleHandleListener.onFail(input, "result is null");
            }
        });
    }

    /**
     * Reports value under type without waiting for or using the reply. When offline it drops the
     * report with no callback at all.
     */
    public void transfer(final String value, final String type){
        if (!AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            return;
        }

        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                // For example, type "load" and value "12" give the vkey "load-12".
                String vkey = type+"-"+value;
                List<NameValuePair> params = new ArrayList<>();
                try{
                    // value is percent-encoded here and the form entity encodes it again, so "a b"
                    // goes out as "a%2Bb". If encoding throws, the pairs not yet added are left
                    // out and the request is still sent.
                    String es = URLEncoder.encode(String.valueOf(value),"utf-8");
                    params.add(new BasicNameValuePair("values",es));
                    params.add(new BasicNameValuePair("vkey",String.valueOf(vkey)));
                }catch (Exception e){
                }
                // type goes into the query string as given, with no encoding.
                String req = "https://api.example/api/api.s?h=UKeepHandler&type="+type;

                handleBackThread(req , params,new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object input, Object data) {

                    }
                    @Override
                    public void onFail(Object input, String message) {

                    }
                }, new IHttpJsonConvert() {
                    // Always returns a non-null empty map, so every reply counts as success, and
                    // both listener methods ignore the outcome.
                    @Override
                    public Object convert(String data) {
                        return new HashMap<String, Object>();
                    }
                });
            }
        });
    }
}

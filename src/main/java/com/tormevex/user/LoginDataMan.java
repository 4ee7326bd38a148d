/*
 * Sends form-encoded POST requests through one shared instance and returns the raw response text
 * through callbacks. getJsonDatas and getJsonDatasWithHeaders both go through handleWithHeaders.
 * handleWithHeaders calls handleRequest and turns its low-level callback into a
 * HttpModuleHandleListener callback whose data is a map holding the text under "result".
 * handleRequest checks connectivity, builds the parameters and headers, and runs the request on a
 * DownloadTask. parseCookie reads a value from Set-Cookie headers, such as those handed to
 * onComplete.
 */
package com.tormevex.user;

import com.tormevex.base.ETApplication;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpHandleListener;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.SwUrlGenerator;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

/**
 * 封装文件获取管理类  用于向服务器请求数据
 *
 *
 */
public class LoginDataMan  extends SuperDataMan {

	/**
	 * 单例
	 */
	private static LoginDataMan loginDataMan = null;


	private LoginDataMan() {

	}

	//获取单例
	public static LoginDataMan getLoginDataMan() {
		// The first null check skips locking once the instance exists; the second, inside the
		// lock, stops two threads that both saw null from each creating one.
		if (null == loginDataMan) {
			synchronized (LoginDataMan.class) {
				if (null == loginDataMan) {
					loginDataMan = new LoginDataMan();
				}
			}
		}
		return loginDataMan;
	}



	/**
	 * 通过url获取对应的json数据
	 * @param url
	 * @param moduleHandleListener
	 */
	public void getJsonDatas(String url, HttpModuleHandleListener moduleHandleListener) {
		handleWithHeaders(url, new HashMap<String, String>(), moduleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				try {
					return new JSONObject(json);
				} catch (Exception e) {

				}
				return null;
			}
		});
	}

	/**
	 * 通过url获取对应的json数据
	 * @param url
	 * @param moduleHandleListener
	 */
	public void getJsonDatasWithHeaders(String url, Map<String, String> headers, HttpModuleHandleListener moduleHandleListener) {
		handleWithHeaders(url, headers, moduleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				try {
					return new JSONObject(json);
				} catch (Exception e) {

				}
				return null;
			}
		});
	}

	/**
	 * 根据url和请求data请求数据
	 *
	 * @param url
	 * @param data
	 * @param httpHandleListener
	 */
	protected void handleRequest(String url, Object data,Map<String, String> headers,  final HttpHandleListener httpHandleListener) {
		// Without a network the listener gets onFail with an empty url and message, and no request
		// is built.
		boolean isNetworkConnected = AndroidUtils.isNetworkConnected(ETApplication.getInstance());
		if(!isNetworkConnected){
			httpHandleListener.onFail("", "");
			return;
		}

		List<NameValuePair> valuePair = new ArrayList<NameValuePair>();

		// A List is taken as ready-made NameValuePair entries; any other object, including the
		// empty string handleWithHeaders passes, goes to ReflectionUtil.
		if(data instanceof List) {
			valuePair.addAll((List<? extends NameValuePair>)data);
		}else{
			//利用反射获取数据
			valuePair.addAll(ReflectionUtil.getPostUrlDataByReflect(data));
		}

		//加入额外数据,服务器控制数据
		this.fullRequestParams(valuePair);
		//加入新版本的公共参数
		SwUrlGenerator generator = new SwUrlGenerator(ETApplication.getInstance());
		// Parameter order is caller data, then the fullRequestParams additions, then the
		// SwUrlGenerator pairs.
		generator.generateParams();
		List<NameValuePair> valuePairs = generator.getValuePairs();
		valuePair.addAll(valuePairs);

		try {
			HttpUriRequest httpPost = new HttpPost(url);
			// The form Content-Type is set before the caller headers, and setHeader replaces a
			// header of the same name, so a caller entry for Content-Type wins.
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			for(Entry<String, String> entry : headers.entrySet()) {
				httpPost.setHeader(entry.getKey(), entry.getValue());
			}
			((HttpPost)httpPost).setEntity(new UrlEncodedFormEntity(valuePair, "utf-8"));
			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
				@Override
				public void onComplete(String url,DownloadResponse responseData) {
					if (null  == responseData) {
						httpHandleListener.onFail(url, "data is null");
						return;
					}
					String xmlString  = HttpResponses.asResponseString(responseData);
					httpHandleListener.onComplete(url , responseData,xmlString);
				}
			}), httpPost);
		} catch (Exception e) {
			// Errors while building the request, such as the encoding exception
			// UrlEncodedFormEntity declares, reach onFail with the exception message instead of
			// being thrown.
			httpHandleListener.onFail(url, e.getMessage());
		}
	}




	public void handleWithHeaders(String url, final Map<String, String> headers, final HttpModuleHandleListener httpModuleHandleListener, IHttpJsonConvert iHttpJsonConvert) {

		handleRequest(url, "", headers, new HttpHandleListener() {
			@Override
			public void onComplete(String url, DownloadResponse data, String xmlString) {
				// On success the tag is the response headers and the data is a map with the single
				// entry "result" holding the response text; on failure the tag is the request
				// headers passed in.
				Map<String, Object> ret = new HashMap<>();
				ret.put("result", xmlString);
				httpModuleHandleListener.onComplete(data.getAllHeaders(), ret);
			}

			@Override
			public void onFail(String url, String message) {
				httpModuleHandleListener.onFail(headers, message);
			}
		});
	}



	//根据cookie key name 获取cookie
	public String parseCookie( Header[] headers,  String cookieName){
		// Each Set-Cookie value is split on ';', and the text after the first '=' of the first
		// piece starting with cookieName is returned: "sid=abc; Path=/" with "sid" gives "abc".
		// The method returns null when nothing matches.
		for(Header header: headers){
			if("Set-Cookie".equals(header.getName())){
				String[] cookies = header.getValue().split(";");
				for(String cookie : cookies){
					if(cookie.startsWith(cookieName)){
						int position = cookie.indexOf("=");
						return cookie.substring(position+1);
					}
				}
			}
		}
		return null;
	}



}

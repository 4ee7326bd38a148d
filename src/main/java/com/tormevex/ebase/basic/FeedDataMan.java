package com.tormevex.ebase.basic;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the user's feedback and error reports (one text each). The listener gets "ok" when the
 * server took it, onFail otherwise.
 */
public class FeedDataMan extends SuperDataMan {
	private static FeedDataMan feedDataMan;

	private FeedDataMan() {
	}

	public static synchronized FeedDataMan getFeedDataMan() {
		if (feedDataMan == null) {
			feedDataMan = new FeedDataMan();
		}
		return feedDataMan;
	}

	public void addFeed(String content, HttpModuleHandleListener listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", content));
		handle(URLS.TATAERAAPI_URL + "h=InsertFeedHandler", params, listener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				try {
					return new JSONObject(json).getInt("code") == 200 ? "ok" : null;
				} catch (Exception e) {
					return null;
				}
			}
		});
	}
}

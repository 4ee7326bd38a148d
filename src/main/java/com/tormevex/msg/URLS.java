/*
 * Builds the base API URL, picking a debug or release host from UserConfig.DEBUG_HOST.
 */
package com.tormevex.msg;

import com.tormevex.base.UserConfig;

public class URLS {

	public static final String projectName = "appapi";
	public static final String HOST = UserConfig.DEBUG_HOST ?  "http://203.0.113.10:8500/" : "https://msg-api.example/";
	/**
	 * Ends with "?" so callers append query parameters directly, as MsgDataMan does.
	 */
	public static final String TATAERAAPI_URL = HOST + projectName+"/api.s?";

}

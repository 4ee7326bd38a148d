package com.tormevex.comment;

import com.tormevex.base.UserConfig;

public class URLS {

	 public static final String projectName = "tataeraapi";

	 /**
	  * UserConfig.DEBUG_HOST picks the host.
	  */
	 public static final String HOST = UserConfig.DEBUG_HOST ? "http://203.0.113.10:8500/": "https://api.example/";

	 /**
	  * Ends with "?" so query parameters can follow.
	  */
	 public static final String TATAERAAPI_URL = HOST + projectName+"/api.s?";

}

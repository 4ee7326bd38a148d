/*
 * Holds the server addresses, choosing the API host by the UserConfig debug flag.
 */
package com.tormevex.rtranslate;

import com.tormevex.base.UserConfig;

public class URLS {

	public final static String projectName = "mainapi";
	public final static String HOST = UserConfig.DEBUG_HOST ? "http://203.0.113.10:8500/" : "https://api.service.example/";
	
	/**
	 * Built from HOST and projectName, so it follows the debug switch; the upload address does
	 * not.
	 */
	public final static String TATAERAAPI_URL = HOST + projectName + "/api.s?";
	
	public final static String FILEUPLOAD_URL = "https://filesystem.service.example/filesystem/file.s";
	public final static String FILESYSTEM_URL = "https://filesystem.service.example/";
	
}

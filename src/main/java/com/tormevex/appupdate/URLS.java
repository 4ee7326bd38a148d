/*
 * Holds the server addresses, and the main API url is derived from HOST, so the two must change
 * together through setHost.
 */
package com.tormevex.appupdate;

import com.tormevex.base.UserConfig;

public class URLS {
    public static final String projectName = "tataeraapi";

    public static String HOST = UserConfig.DEBUG_HOST ? "http://203.0.113.10:8500/" : "https://api.example/";
    public static final String IMG_HOST_URL = "https://images.example/is/image.s?imageId=";
    public static final String FILEUPLOAD_URL = "https://api.example/filesystem/file.s";
    public static String TATAERAAPI_URL = HOST + projectName + "/api.s?";

    public static void setHost(String url) {
        HOST = url;
        TATAERAAPI_URL = HOST + projectName + "/api.s?";

    }


}

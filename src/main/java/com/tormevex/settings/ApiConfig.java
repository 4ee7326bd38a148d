/*
 * Holds the server base address and rebuilds the full request URL from it whenever setBaseUrl
 * replaces the base.
 */
package com.tormevex.settings;

public class ApiConfig {
    public static final String apiPath = "tataeraapi";
    public static String baseUrl="https://user.api.example/";

    public static void setBaseUrl(String url){
        baseUrl=url;
        apiUrl=baseUrl + apiPath + "/api.s?";
    }
    public static String apiUrl=baseUrl + apiPath + "/api.s?";
}

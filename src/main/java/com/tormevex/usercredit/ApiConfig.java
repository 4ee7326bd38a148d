/*
 * Holds the shared server base and the request prefix built from it.
 */
package com.tormevex.usercredit;

public class ApiConfig {
    public static String apiUrl = "https://user.example/clientapi/api.s?";
    public static String baseUrl = "https://user.example/";
    public static final String apiPathSegment = "clientapi";

    static {
        apiUrl = baseUrl + apiPathSegment + "/api.s?";
    }

    /**
     * Also rebuilds apiUrl; the base must end with a slash, as no separator is added.
     */
    public static void setBaseUrl(final String baseUrl) {
        ApiConfig.baseUrl = baseUrl;
        apiUrl = ApiConfig.baseUrl + ApiConfig.apiPathSegment + "/api.s?";
    }
}

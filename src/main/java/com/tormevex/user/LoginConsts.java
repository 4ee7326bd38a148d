/*
 * Holds the Weibo and WeChat sign-in values; LoginUtils reads WX_APP_SECRET.
 */
package com.tormevex.user;

/**
 * 第三方登录用的应用信息。没有可用的值，所以都为空。
 */
public class LoginConsts {
    public static final String WEIBO_APP_KEY = "";
    public static final String WEIBO_REDIRECT_URL = "";
    public static final String WX_APP_SECRET = "";
}

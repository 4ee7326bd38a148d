// Stand-in for com.tencent.connect.auth.QQToken (Tencent QQ SDK).
package com.tencent.connect.auth;

public class QQToken {
    public String accessToken;
    public String openId;
}

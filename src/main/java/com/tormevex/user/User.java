/*
 * Serializable bean filled from third-party sign-in data and passed between screens, for example
 * as the "user" extra that BindPhoneActivity reads. It declares no serialVersionUID, so Java
 * derives one from the class shape: adding or removing members changes it, and copies serialized
 * before the change can no longer be read back. product has a setter but no getter.
 */
package com.tormevex.user;

import java.io.Serializable;

/**
 * 登录用户，以 JSON 存在 login_user_v2；提交给服务器时各字段即表单字段。
 */
public class User implements Serializable {
    /**
     * userId and userIdStr are set separately; nothing here keeps the two in step.
     */
    private long userId;
    private String userIdStr;
    private String openId;
    private String nickname;
    private String headImgUrl;
    // weixin / qq / weibo / huawei，或服务器给的登录方式
    private String loginType;
    private String unionid;
    /**
     * A primitive int, so it reads 0 until it is set.
     */
    private int sex;
    private String city;
    private String province;
    private String country;
    private String product;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserIdStr() {
        return userIdStr;
    }

    public void setUserIdStr(String userIdStr) {
        this.userIdStr = userIdStr;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}

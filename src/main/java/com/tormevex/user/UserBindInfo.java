/*
 * Holds a server reply that Gson fills from JSON: a numeric code, a message, and a nested
 * DatasBean with the user's mobile number, name, photo URL and one union id per sign-in provider.
 * Every field carries @Expose, so each one is still read and written when Gson is built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.tormevex.user;

import com.google.gson.annotations.Expose;

public class UserBindInfo {

    /**
     * Primitive int, so a reply without "code" leaves it at 0 rather than null.
     */
    @Expose
    private int code;
    /**
     * Null when the reply has no "datas" object, so callers must check it before reading the
     * nested fields.
     */
    @Expose
    private DatasBean datas;
    @Expose
    private String msg;


    public int getCode() {
        return code;
    }

    public DatasBean getDatas() {
        return datas;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatas(DatasBean datas) {
        this.datas = datas;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static, so Gson can create it without an enclosing UserBindInfo instance.
     */
    public static class DatasBean {

        /**
         * Each provider id stays null when the reply omits that provider's key.
         */
        @Expose
        private String huaweiUnionId;
        @Expose
        private String mobile;
        @Expose
        private String name;
        @Expose
        private String photourl;
        @Expose
        private String qqUnionId;
        @Expose
        private String weiboUnionId;
        @Expose
        private String wxUnionId;

        public String getHuaweiUnionId() {
            return huaweiUnionId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getPhotourl() {
            return photourl;
        }

        public String getQqUnionId() {
            return qqUnionId;
        }

        public String getWeiboUnionId() {
            return weiboUnionId;
        }

        public String getWxUnionId() {
            return wxUnionId;
        }

        public void setHuaweiUnionId(String huaweiUnionId) {
            this.huaweiUnionId = huaweiUnionId;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhotourl(String photourl) {
            this.photourl = photourl;
        }

        public void setQqUnionId(String qqUnionId) {
            this.qqUnionId = qqUnionId;
        }

        public void setWeiboUnionId(String weiboUnionId) {
            this.weiboUnionId = weiboUnionId;
        }

        public void setWxUnionId(String wxUnionId) {
            this.wxUnionId = wxUnionId;
        }
    }
}

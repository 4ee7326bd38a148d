package com.tormevex.appupdate;

import com.google.gson.annotations.Expose;

/** The update reply: the newest version's code, title, notes and APK url; updateType 0 is optional, 1 and 2 forced. */
public class AppUpdate {
    @Expose
    private String title;
    @Expose
    private Integer verCode;
    @Expose
    private String remark;
    @Expose
    private String url;
    @Expose
    private Integer updateType;

    public String getTitle() {
        return title;
    }

    public Integer getVerCode() {
        return verCode;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    public Integer getUpdateType() {
        return updateType;
    }
}

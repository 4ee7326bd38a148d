package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** An audio or video item (the target of a "baike" feed item, e.g. a daily sentence); landpage is its media URL. */
public class BaikeActicle implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String imgUrl;
    @Expose
    private String landpage;
    @Expose
    private long speakTime;
    @Expose
    private String userName;
    @Expose
    private String type;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLandpage() {
        return landpage;
    }

    public long getSpeakTime() {
        return speakTime;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isVideoType() {
        return "video".equals(type);
    }
}

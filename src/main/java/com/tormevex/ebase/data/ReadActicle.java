package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** An article to read (the target of a "read" feed item; QueryReadDetailActicleHandler adds its content). */
public class ReadActicle implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String subtitle;
    @Expose
    private String imgUrl;
    @Expose
    private String content;
    @Expose
    private String levelStr;
    @Expose
    private int wordNum;
    @Expose
    private String source;
    @Expose
    private String channelLabel;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }

    public String getLevelStr() {
        return levelStr;
    }

    public int getWordNum() {
        return wordNum;
    }

    public String getSource() {
        return source;
    }

    public String getChannelLabel() {
        return channelLabel;
    }
}

/*
 * Serializable description filled by Gson: title, image URL, size, display time, channel, content
 * type, user type and extra parameters. Every numeric field is a primitive int, so any value
 * missing from the JSON reads as 0 rather than null.
 */
package com.pelterio.radishdict.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InterstitialBean implements Serializable {
    
    @Expose private String additionalParam;

    
    @Expose private String channel;

    
    @Expose private String contentType;

    
    /**
     * Height and width are plain ints, so 0 is indistinguishable from an absent value.
     */
    @Expose private int height;

    
    @Expose private int id;

    
    @Expose private String imgUrl;

    
    /**
     * An int flag, not a boolean. The code shown gives no meaning to its values.
     */
    @Expose private int isForceClose;

    
    /**
     * An int with no unit stated in this class. Whatever code consumes it fixes the unit.
     */
    @Expose private int showTime;

    
    @Expose private String title;

    
    @Expose private String type;

    
    /**
     * An int code whose values this class leaves undefined.
     */
    @Expose private int userType;

    
    @Expose private int width;

    public String getAdditionalParam() {
        return additionalParam;
    }

    public String getChannel() {
        return channel;
    }

    public String getContentType() {
        return contentType;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsForceClose() {
        return isForceClose;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getUserType() {
        return userType;
    }

    public int getWidth() {
        return width;
    }

    public void setAdditionalParam(String additionalParam) {
        this.additionalParam = additionalParam;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsForceClose(int isForceClose) {
        this.isForceClose = isForceClose;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One item of a content feed (an article, a daily line, a listen, a book ...). type says which, and
 * target holds the item itself as the server sends it.
 */
public class TataActicle implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String subtitle;
    @Expose
    private String imgUrl;
    @Expose
    private String bigImgUrl;
    @Expose
    private String type;
    @Expose
    private String typeName;
    @Expose
    private long createTime;
    @Expose
    private Object target;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public boolean isRead() {
        return "read".equals(type);
    }

    public boolean isBook() {
        return "book".equals(type);
    }

    public boolean isBike() {
        return "baike".equals(type);
    }

    public boolean isListen() {
        return "listen".equals(type);
    }

    public boolean isListenMenu() {
        return "listenmenu".equals(type);
    }

    public boolean isTataMenu() {
        return "tatamenu".equals(type);
    }
}

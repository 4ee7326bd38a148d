package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A note the reader takes on a passage of what they read. */
public class Note implements Serializable {
    @Expose
    private String content;
    @Expose
    private String targetId;
    @Expose
    private String targetType;
    @Expose
    private String targetTitle;

    public void setContent(String content) {
        this.content = content;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }
}

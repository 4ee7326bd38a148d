/*
 * Holds one clock-in record as a Serializable bean whose @Expose fields mark what Gson maps to and
 * from JSON; all state is plain fields read and written through accessors.
 */
package com.tormevex.user.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignRecordBean implements Serializable {
    @Expose
    private ArrayList<String> articleIds;
    @Expose
    private String clockInDate;
    @Expose
    private int clockInType;
    @Expose
    private int id;
    @Expose
    private String openId;

    /**
     * Returns the stored list itself, so changes made by the caller show in this bean.
     */
    public List<String> getArticleIds() {
        return articleIds;
    }

    public String getClockInDate() {
        return clockInDate;
    }

    public int getClockInType() {
        return clockInType;
    }

    public int getId() {
        return id;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Takes an ArrayList, matching the field type, though the getter hands it out as a List.
     */
    public void setArticleIds(ArrayList<String> articleIds) {
        this.articleIds = articleIds;
    }

    public void setClockInDate(String clockInDate) {
        this.clockInDate = clockInDate;
    }

    public void setClockInType(int clockInType) {
        this.clockInType = clockInType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}

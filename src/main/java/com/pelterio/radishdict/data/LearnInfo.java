/*
 * Serializable record filled by Gson with an id, openId, product, study counts and time, and three
 * long timestamps. Primitive fields read 0 when absent, while openId and product stay null.
 */
package com.pelterio.radishdict.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LearnInfo implements Serializable {
    
    /**
     * The three date fields are raw longs. This class neither converts nor checks them.
     */
    @Expose private long createDate;
    
    @Expose private long gmtCreate;    
    @Expose private long gmtModified;
    
    @Expose private int id;
    
    /**
     * masterWordNum and studyWordNum are separate int counters. Nothing here enforces any relation
     * between them.
     */
    @Expose private int masterWordNum;
    
    @Expose private String openId;
    
    @Expose private String product;
    
    @Expose private int studyTime;
    
    @Expose private int studyWordNum;

    public long getCreateDate() {
        return createDate;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public int getId() {
        return id;
    }

    public int getMasterWordNum() {
        return masterWordNum;
    }

    public String getOpenId() {
        return openId;
    }

    public String getProduct() {
        return product;
    }

    public int getStudyTime() {
        return studyTime;
    }

    public int getStudyWordNum() {
        return studyWordNum;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMasterWordNum(int masterWordNum) {
        this.masterWordNum = masterWordNum;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }

    public void setStudyWordNum(int studyWordNum) {
        this.studyWordNum = studyWordNum;
    }
}

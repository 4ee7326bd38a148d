/*
 * Serializable record filled by Gson with qqGroupId, qqGroupDetail, type and status. Absent
 * strings stay null, and an absent status reads 0.
 */
package com.pelterio.radishdict.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GroupBean implements Serializable {
    
    @Expose private String qqGroupDetail;

    
    @Expose private String qqGroupId;

    
    @Expose private int status;

    
    @Expose private String type;

    public String getQqGroupDetail() {
        return qqGroupDetail;
    }

    public String getQqGroupId() {
        return qqGroupId;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setQqGroupDetail(String qqGroupDetail) {
        this.qqGroupDetail = qqGroupDetail;
    }

    public void setQqGroupId(String qqGroupId) {
        this.qqGroupId = qqGroupId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}

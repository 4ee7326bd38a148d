package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A radio programme (RadioDataMan). */
public class Radio implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String name;
    @Expose
    private String imgUrl;
    @Expose
    private String remark;
    @Expose
    private String landpage;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getRemark() {
        return remark;
    }
}

/*
 * Serializable online dictionary entry: id, name, URL, type, creator, creation time and a selected
 * flag. Every field is a boxed type, so each one can be null.
 */
package com.pelterio.radishdict.data;

import java.io.Serializable;

public class OnlineDict implements Serializable {


    /**
     * Values expected in dictType. Because dictType is a boxed Integer, comparing it with these
     * int constants unboxes it and throws NullPointerException when it is null.
     */
    public static final int TYPE_ORIGIN = 0;

    public static final int TYPE_USER = 1;

    private Long createTime;

    
    private Long createUserId;

    
    private String dictName;

    
    private Integer dictType;

    
    private String dictUrl;

    
    private Integer id;

    
    /**
     * Boxed Boolean with three states: null, true or false. getSelected can return null.
     */
    private Boolean selected;

    public Long getCreateTime() {
        return createTime;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public String getDictName() {
        return dictName;
    }

    public Integer getDictType() {
        return dictType;
    }

    public String getDictUrl() {
        return dictUrl;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public void setDictType(Integer dictType) {
        this.dictType = dictType;
    }

    public void setDictUrl(String dictUrl) {
        this.dictUrl = dictUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}

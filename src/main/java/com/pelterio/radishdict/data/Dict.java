/*
 * Serializable dictionary entry. Gson fills the @Expose fields (id, name, version, size, download
 * URL, css and so on), while newVersion, select, status, progress and showDictName are only set
 * through setters in app code. Boxed Integer and Long fields stay null when absent, so unboxing
 * them without a check throws NullPointerException.
 */
package com.pelterio.radishdict.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Dict implements Serializable {

    /** 未下载 */
    public static final int STATUS_UNDOWN = 0;
    /** 下载中 */
    public static final int STATUS_DOWNLOADING = 1;
    /** 已下载 */
    public static final int STATUS_DOWNLOADED = 2;

    /** 可更新 */
    public static final int STATUS_NEED_UPDATE = 3;

    /** 更新中*/
    public static final int STATUS_UPDATEING = 4;

    @Expose
    private  Integer property;

    private  String newVersion;
    /** 分类 */
    @Expose
    private  String classify;
    /**版本*/
    @Expose
    private  String version;

    /**作者*/
    @Expose
    private  String author;

    /**介绍*/
    @Expose
    private  String intro;


    @Expose
    private  String dictName;


    /**字典对应的css*/
    @Expose
    private  String cssData;


    /** 文件大小 */
    @Expose
    private  Long fileSize;

    /** 字典id */
    @Expose
    private  Integer id;

    /** 下载地址 */
    @Expose
    private  String downloadUrl;

    /**词典里单词的数量*/
    @Expose
    private Integer wordSize;

    
    private boolean select;

    /** 状态 */
    private int status;

    /** 下载进度 */
    private int progress;

    private String showDictName;

    public String getAuthor() {
        return author;
    }

    public String getClassify() {
        return classify;
    }

    public String getCssData() {
        return cssData;
    }

    public String getDictName() {
        return dictName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public Integer getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public int getProgress() {
        return progress;
    }

    public Integer getProperty() {
        return property;
    }

    /**
     * Falls back to dictName only when showDictName is null. An empty string is returned as is.
     */
    public String getShowDictName() {
        return showDictName == null ? dictName : showDictName;
    }

    /**
     * Autoboxes the int field, so it never returns null, unlike getId or getProperty.
     */
    public Integer getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public Integer getWordSize() {
        return wordSize;
    }

    public boolean isSelect() {
        return select;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public void setCssData(String cssData) {
        this.cssData = cssData;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProperty(Integer property) {
        this.property = property;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setShowDictName(String showDictName) {
        this.showDictName = showDictName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWordSize(Integer wordSize) {
        this.wordSize = wordSize;
    }
}

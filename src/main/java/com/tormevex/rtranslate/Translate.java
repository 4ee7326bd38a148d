/*
 * Plain data holder for one translation record: source content, translated text, meanings, image
 * and audio links, and creation and speak timestamps. Every field carries @Expose, so Gson
 * includes it when configured to serialize only exposed fields.
 */
package com.tormevex.rtranslate;

import com.google.gson.annotations.Expose;

public class Translate {

    @Expose
    private String content;
    @Expose
    private long createTime;
    @Expose
    private String translateText;

    @Expose
    private String imgUrl;
    @Expose
    private String speakUrl;
    @Expose
    private String means;
    @Expose
    private long speakTime;

    /**
     * This method takes a Translate, so it overloads Object.equals rather than overriding it, and
     * it is chosen only when the static argument type is Translate. Two records match when
     * createTime is equal and content is non-null and equal. A null content never matches, and the
     * argument must not be null.
     */
    public boolean equals(Translate translate) {
        return createTime == translate.getCreateTime() && content != null && content.equals(translate.getContent());
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMeans() {
        return means;
    }

    public long getSpeakTime() {
        return speakTime;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setMeans(String means) {
        this.means = means;
    }

    public void setSpeakTime(long speakTime) {
        this.speakTime = speakTime;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }
}

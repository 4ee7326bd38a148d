/*
 * Holds one comment record as a Serializable bean whose fields are all marked @Expose, so a Gson
 * instance built to require that annotation reads and writes every one of them. Each field has a
 * plain getter and setter, and replies nest as a list of further Comment objects. The reply
 * counter is kept apart from that list and is raised one step at a time. The translation text is
 * the only field normalised: the literal string "null" is turned into an empty string on both set
 * and get.
 */
package com.tormevex.comment;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable {

    @Expose
    private long id;
    @Expose
    private String content;
    @Expose
    private String targetId;
    @Expose
    private String source;
    @Expose
    private String fromId;
    @Expose
    private String fromLabel;
    @Expose
    private long createTime;
    @Expose
    private int contentType;
    @Expose
    private String toTargetId;
    @Expose
    private String title;
    @Expose
    private int ups;
    /**
     * Starts at -1 rather than 0, so a new instance reports -1 until a setter or deserialization
     * writes a score. Gson builds objects through the no-argument constructor, so JSON that leaves
     * this field out also keeps -1.
     */
    @Expose
    private int scores = -1;
    @Expose
    private String translateText;
    @Expose
    private String targetImgUrl;
    @Expose
    private String targetTitle;
    @Expose
    private String targetSubtitle;
    @Expose
    private long targetParentId;
    /**
     * Starts as an empty list, so a new instance never returns null here. The setter can still
     * replace it with null or with any caller's list.
     */
    @Expose
    private List<Comment> returnComments = new ArrayList<Comment>();
    @Expose
    private int length;
    @Expose
    private String imgUrl;
    @Expose
    private String speakUrl;
    @Expose
    private long speakTime;
    /**
     * Not tied to the size of returnComments. Adding a reply to the list leaves this count
     * unchanged, and addReplyCount leaves the list unchanged.
     */
    @Expose
    private int replyCount = 0;
    @Expose
    private String fromImgUrl;

    /**
     * Adds one to the stored counter. Past Integer.MAX_VALUE it wraps to a negative number, as int
     * arithmetic does in Java.
     */
    public void addReplyCount() {
        ++replyCount;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromImgUrl() {
        return fromImgUrl;
    }

    public String getFromLabel() {
        return fromLabel;
    }

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLength() {
        return length;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that add or remove replies change
     * this comment directly.
     */
    public List<Comment> getReturnComments() {
        return returnComments;
    }

    public int getScores() {
        return scores;
    }

    public String getSource() {
        return source;
    }

    public long getSpeakTime() {
        return speakTime;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetImgUrl() {
        return targetImgUrl;
    }

    public long getTargetParentId() {
        return targetParentId;
    }

    public String getTargetSubtitle() {
        return targetSubtitle;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getToTargetId() {
        return toTargetId;
    }

    /**
     * Repeats the setter's normalisation because Gson sets fields by reflection and skips
     * setTranslateText. The check ignores case, so "null", "NULL" and "Null" all become "" and the
     * field is overwritten. A real null reference fails equalsIgnoreCase and is returned as null.
     */
    public String getTranslateText() {
        if ("null".equalsIgnoreCase(this.translateText))
            this.translateText = "";
        return this.translateText;
    }

    public int getUps() {
        return ups;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setFromImgUrl(String fromImgUrl) {
        this.fromImgUrl = fromImgUrl;
    }

    public void setFromLabel(String fromLabel) {
        this.fromLabel = fromLabel;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReturnComments(List<Comment> returnComments) {
        this.returnComments = returnComments;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSpeakTime(long speakTime) {
        this.speakTime = speakTime;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetImgUrl(String targetImgUrl) {
        this.targetImgUrl = targetImgUrl;
    }

    public void setTargetParentId(long targetParentId) {
        this.targetParentId = targetParentId;
    }

    public void setTargetSubtitle(String targetSubtitle) {
        this.targetSubtitle = targetSubtitle;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToTargetId(String toTargetId) {
        this.toTargetId = toTargetId;
    }

    public void setTranslateText(String translateText) {
        // The same rule as the getter, applied on the way in. For example, "Null" is stored as "",
        // "hello" is stored unchanged, and a null argument stays null.
        this.translateText = "null".equalsIgnoreCase(translateText) ? "" : translateText;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    /**
     * Builds the text from the raw fields rather than the getters. A "null" translation that
     * arrived through reflection therefore prints as 'null' until getTranslateText has been called
     * once.
     */
    @Override
    public String toString() {
        // The returnComments part uses the list's own toString, which calls this method on each
        // reply in turn. Nested replies therefore print fully inside their parent.
        return "Comment{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", targetId='" + targetId + '\'' +
                ", source='" + source + '\'' +
                ", fromId='" + fromId + '\'' +
                ", fromLabel='" + fromLabel + '\'' +
                ", createTime=" + createTime +
                ", contentType=" + contentType +
                ", toTargetId='" + toTargetId + '\'' +
                ", title='" + title + '\'' +
                ", ups=" + ups +
                ", scores=" + scores +
                ", translateText='" + translateText + '\'' +
                ", targetImgUrl='" + targetImgUrl + '\'' +
                ", targetTitle='" + targetTitle + '\'' +
                ", targetSubtitle='" + targetSubtitle + '\'' +
                ", targetParentId=" + targetParentId +
                ", returnComments=" + returnComments +
                ", length=" + length +
                ", imgUrl='" + imgUrl + '\'' +
                ", speakUrl='" + speakUrl + '\'' +
                ", speakTime=" + speakTime +
                ", replyCount=" + replyCount +
                ", fromImgUrl='" + fromImgUrl + '\'' +
                '}';
    }
}

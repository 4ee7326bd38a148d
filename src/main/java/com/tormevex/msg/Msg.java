/*
 * Data model for one notification message: the fields marked @Expose are filled from server JSON
 * and written back as JSON into the local msg table. The message is stored there whole and read
 * back later. isCommentMsg and isReaded turn the numeric codes into flags, and toFormatContent
 * builds the text shown in a list row.
 */
package com.tormevex.msg;

import com.google.gson.annotations.Expose;

public class Msg {

	@Expose
	private Integer type;
	
	@Expose
	private Integer status ;
	
	@Expose
	private String content;
	
	@Expose
	private Long id;

	@Expose
	private Long updateTime;
	
	@Expose
	private String targetId;
	
	@Expose
	private String toId ;
	
	@Expose
	private String fromId ;
	
	@Expose
	private String fromImgUrl;
	
	@Expose
	private String fromLabel ;
	
	@Expose
	private Integer receiveFlag ;
	
	@Expose
	private String title ;
	
	@Expose
	private String source ;
	
	public String getContent() {
		return content;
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
	
	public Long getId() {
		return id;
	}

	public Integer getReceiveFlag() {
		return receiveFlag;
	}

	public String getSource() {
		return source;
	}

	public Integer getStatus() {
		return status;
	}

	public String getTargetId() {
		return targetId;
	}
	
	public String getTitle() {
		return title;
	}

	public String getToId() {
		return toId;
	}

	public Integer getType() {
		return type;
	}
	
	public Long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Null-safe: a message with no type is not a comment message.
	 */
	public boolean isCommentMsg(){
		return type != null && type.intValue() == 1;
	}
	
	/**
	 * A null status counts as unread, so the list shows the unread tip for it.
	 */
	public boolean isReaded() {
		return status != null && status.intValue() == 1;
	}

	public void setContent(String content) {
		this.content = content;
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
	
	public void setId(Long id) {
		this.id = id;
	}

	public void setReceiveFlag(Integer receiveFlag) {
		this.receiveFlag = receiveFlag;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	
	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
	
	/**
	 * Expects type to be non-null, since it is unboxed directly. Type 2 ignores content. Any other
	 * type, for example 5, returns content unchanged.
	 */
	public String toFormatContent(){
		if(type.intValue() == 1){
			return "有人给你回帖 “"+content+"”";
		}else if(type.intValue() == 2){
			return "有人给你点赞 ";
		}else if(type.intValue() == 3){
			return "有人添加你成好友 “"+content+"”";
		}else if(type.intValue() == 4){
			return "有人给你留言 “"+content+"”";
		}
		
		return content;
	}
}

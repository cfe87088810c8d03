/*
 * Carries one comment entry: the poster's id, name, content and image list; the reply's user,
 * time, content and images; the entry's own and parent ids; and type and employee marker strings.
 * All of these go through plain getters and setters with no checks or conversion.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.util.List;

public class TopicModel extends BaseModel {
	private String userId;// 用户id
	private String userPublishContent;// 用户发表内容
	private List<String> userPublishImages;// 用户发表图片列表
	private List<String> replayImages;// 回复图片列表
	private String replyUserFullName;// 回复用户全名
	private String replytime;//回复时间
	private String replyContent;//回复内容
	private String replyUserId;//回复人id
	/**
	 * Kept as an uninterpreted string, and nothing in this class checks its value.
	 */
	private String type;
	private String comment_id;//本信息id
	private String comment_pid;//父信息id
	private String userName;
	/**
	 * is_employee and reply_is_employee are strings, so whatever marker the data uses is stored
	 * without being converted to a boolean.
	 */
	private String is_employee;
	private String reply_is_employee;

	public String getIs_employee() {
		return is_employee;
	}

	public void setIs_employee(String is_employee) {
		this.is_employee = is_employee;
	}

	public String getComment_pid() {
		return comment_pid;
	}

	public void setComment_pid(String comment_pid) {
		this.comment_pid = comment_pid;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }

	public String getUserPublishContent() {
		return userPublishContent;
	}

	public void setUserPublishContent(String userPublishContent) {
		this.userPublishContent = userPublishContent;
	}

	public List<String> getUserPublishImages() {
		return userPublishImages;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show through
	 * getUserPublishImages, and null is accepted.
	 */
	public void setUserPublishImages(List<String> userPublishImages) {
		this.userPublishImages = userPublishImages;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserFullName() {
		return replyUserFullName;
	}

	public void setReplyUserFullName(String replyUserFullName) {
		this.replyUserFullName = replyUserFullName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public List<String> getReplayImages() {
		return replayImages;
	}

	/**
	 * Like setUserPublishImages, keeps the caller's list by reference rather than copying it.
	 */
	public void setReplayImages(List<String> replayImages) {
		this.replayImages = replayImages;
	}

	public String getReply_is_employee() {
		return reply_is_employee;
	}

	public void setReply_is_employee(String reply_is_employee) {
		this.reply_is_employee = reply_is_employee;
	}
}

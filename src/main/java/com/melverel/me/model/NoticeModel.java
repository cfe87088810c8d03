/*
 * Holds one reply or comment notice as nine string fields with plain getters and setters that
 * neither parse nor check, so unset fields stay null. The class is Serializable with
 * serialVersionUID 1.
 */
package com.melverel.me.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * "我的消息"里的一条通知：别人回复或评论了我的话题。
 * is_image "1" means content is a picture address; type "2" shows the comment text beside it.
 * topic_id opens the topic. (ReservationService.NoticeModel is a different thing: a community notice.)
 */
public class NoticeModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String topic_id;
	private String user_name;
	private String head_portrait;
	private String content;
	/**
	 * Kept as text; compare with "1".equals(getIs_image()) so a null value counts as not a
	 * picture.
	 */
	private String is_image;
	/**
	 * Read together with comment, which matters only for the type value named in the class notes.
	 */
	private String type;
	private String comment;
	/**
	 * Kept as text; nothing here parses it as a date.
	 */
	private String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHead_portrait() {
		return head_portrait;
	}

	public void setHead_portrait(String head_portrait) {
		this.head_portrait = head_portrait;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIs_image() {
		return is_image;
	}

	public void setIs_image(String is_image) {
		this.is_image = is_image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}

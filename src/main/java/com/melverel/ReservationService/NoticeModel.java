/*
 * Holds one community notice as the text fields the server returns, read and written through plain
 * getters and setters. No field is parsed, checked or unescaped here. Because it is Serializable
 * with a fixed serialVersionUID, a whole notice can be stored or passed as a Serializable extra.
 */
package com.melverel.ReservationService;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 社区公告（公告列表和公告详情）。content 是转义过的 HTML。
 * start_time and end_time give the period the notice is about; either may be "" or "null".
 * (com.melverel.me.model.NoticeModel is a different thing: a reply notification.)
 */
public class NoticeModel extends BaseModel implements Serializable {
	/**
	 * Fixed so that a serialized notice still reads back after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	/**
	 * Stays escaped as received; the screen that shows it must unescape it.
	 */
	private String content;
	private String author;
	/**
	 * Kept as the server's text; no date parsing happens in this class.
	 */
	private String create_time;
	private String start_time;
	private String end_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}

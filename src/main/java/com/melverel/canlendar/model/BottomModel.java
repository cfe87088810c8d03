package com.melverel.canlendar.model;

/**
 * 日历详情里一组（TopModel）下的一条：一个公告或缴费事件。
 * event is the group name, for example "公告" or "缴费"; id opens the notice when it is a number.
 */
public class BottomModel {

	private String id;
	private String content;// 显示的标题
	private String event;// 所属事件

	public BottomModel(String id, String content, String event) {
		this.id = id;
		this.content = content;
		this.event = event;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getEvent() {
		return event;
	}
}

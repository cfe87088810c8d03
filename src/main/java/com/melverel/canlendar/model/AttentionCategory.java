/*
 * Constants naming the announcement and payment categories for other code to compare against.
 */
package com.melverel.canlendar.model;

public class AttentionCategory {
	//公告的分类
	public static final String GONGGAO = "公告";
    //缴费的分类
	public static final String JIAOFEI = "缴费";
}

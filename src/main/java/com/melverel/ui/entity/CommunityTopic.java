/*
 * Holds one community topic: author details, date, category and community ids, counts, body text,
 * a like flag, image URLs and comments. Scalar fields are strings with plain accessors. Images and
 * comments arrive as JSON array text, and their setters replace the list with freshly parsed
 * entries. is_employee defaults to "0" and isZan to false, while both list fields stay null until
 * their setters run.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CommunityTopic extends BaseModel implements Serializable {

	public boolean isZan() {
		return isZan;
	}

	public String getIs_employee() {
		return is_employee;
	}

	public void setIs_employee(String is_employee) {
		this.is_employee = is_employee;
	}

	public void setZan(boolean isZan) {
		this.isZan = isZan;
	}

	/**
	 * This like flag changes only through setZan; none of the parsing here sets it.
	 */
	private boolean isZan = false;
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String userId;
	private String createDate;
	private String categroy_id;
	private String community_id;
	/**
	 * The comment and praise counts are text, so changing them means parsing a number and
	 * formatting it back.
	 */
	private String commentNum;
	private String praiseNum;
	private String ownerAlias;
	private String ownerTitle;
	private String ownername;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * Each element is stored through optString, so a number 3 becomes "3", and no element can stop
	 * the loop. Only invalid array text reaches the catch, which leaves the list empty. A null
	 * argument throws NullPointerException at equals.
	 */
	public void setImages(String simages) {
		this.images = new ArrayList<>();
		if (!simages.equals("[]")) {
			try {
				JSONArray array = new JSONArray(simages);
				for (int i = 0; i < array.length(); i++) {
					String imageurl = array.optString(i);
					this.images.add(imageurl);
				}
			} catch (JSONException e) {
				LogUtil.e("图片连接", e.getMessage());
			}
		}
	}

	private ArrayList<String> images;

	public String getOwnertopicontent() {
		return ownertopicontent;
	}

	public void setOwnertopicontent(String ownertopicontent) {
		this.ownertopicontent = ownertopicontent;
	}

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	private String ownertopicontent;
	/**
	 * Defaults to "0", so getIs_employee returns "0" rather than null when it is never set.
	 */
	private String is_employee = "0";

	public String getOwnerAlias() {
		return ownerAlias;
	}

	public void setOwnerAlias(String ownerAlias) {
		this.ownerAlias = ownerAlias;
	}

	public String getOwnerPhoto() {
		return ownerPhoto;
	}

	public void setOwnerPhoto(String ownerPhoto) {
		this.ownerPhoto = ownerPhoto;
	}

	public String getOwnerTitle() {
		return ownerTitle;
	}

	public void setOwnerTitle(String ownerTitle) {
		this.ownerTitle = ownerTitle;
	}

	private String ownerPhoto;

	/**
	 * Null until setCommentLists runs.
	 */
	private ArrayList<TopicModel> commentLists;

	public ArrayList<TopicModel> getCommentLists() {
		return commentLists;
	}

	/**
	 * Uses the same reset-then-parse pattern as setImages. Here, though, getJSONObject throws on a
	 * non-object element, so parsing stops at that element and keeps the comments before it.
	 */
	public void setCommentLists(String comments) {
		this.commentLists = new ArrayList<TopicModel>();
		if (!comments.equals("[]")) {
			try {
				JSONArray array = new JSONArray(comments);
				for (int i = 0; i < array.length(); i++) {
					TopicModel model = new TopicModel();
					model.setDatas(array.getJSONObject(i));
					this.commentLists.add(model);
				}
			} catch (JSONException e) {
				LogUtil.e("话题", e.getMessage());
			}
		}
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getCategroy_id() {
		return categroy_id;
	}

	public void setCategroy_id(String categroy_id) {
		this.categroy_id = categroy_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

/*
 * Holds a community's name and topic count, plus two lists decoded from JSON array text: fresh
 * news items and topic categories. Each list setter rebuilds its list from scratch, making one
 * model per array element through that model's setDatas. Calling a setter again replaces the list
 * rather than appending to it. Both lists are null until their setters run.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CommunityHeader extends BaseModel implements Serializable {
	private String community_name;
	private String topic_count;

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getTopic_count() {
		return topic_count;
	}

	public void setTopic_count(String topic_count) {
		this.topic_count = topic_count;
	}

	private ArrayList<CommunityFreshNews> freshNewslists;

	public ArrayList<CommunityFreshNews> getFreshNewslists() {
		return freshNewslists;
	}

	/**
	 * A null argument throws NullPointerException at the equals call, after the list has already
	 * been reset to empty.
	 */
	public void setFreshNewslists(String sfreshNewslists) {
		this.freshNewslists = new ArrayList<>();
		// The literal "[]" skips parsing. Other empty forms, such as "[ ]", parse to zero items,
		// so the result is the same.
		if (!sfreshNewslists.equals("[]") ) {
			try {
				JSONArray array = new JSONArray(sfreshNewslists);
				for (int i = 0; i < array.length(); i++) {
					CommunityFreshNews model = new CommunityFreshNews();
					model.setDatas(array.getJSONObject(i));
					this.freshNewslists.add(model);
				}
			} catch (JSONException e) {
				// On malformed text or a non-object element, the error is logged and the list
				// keeps the items added before the failure.
				LogUtil.e("社区公告", e.getMessage());
			}
		}
	}

	private ArrayList<CommunityTopicType> categoryLists;

	public ArrayList<CommunityTopicType> getCategoryLists() {
		return categoryLists;
	}

	/**
	 * Follows the same pattern as setFreshNewslists: it resets the list, skips "[]", and stops at
	 * the first bad element, keeping the earlier ones.
	 */
	public void setCategoryLists(String scategoryLists) {
		this.categoryLists = new ArrayList<>();
		if (!scategoryLists.equals("[]")) {
			try {
				JSONArray array = new JSONArray(scategoryLists);
				for (int i = 0; i < array.length(); i++) {
					CommunityTopicType model = new CommunityTopicType();
					model.setDatas(array.getJSONObject(i));
					this.categoryLists.add(model);
				}
			} catch (JSONException e) {
				LogUtil.e("话题", e.getMessage());
			}
		}

	}

}

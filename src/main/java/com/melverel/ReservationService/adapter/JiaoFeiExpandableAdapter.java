/*
 * Feeds an expandable list with billing records: each record in the list given to changeDatas is
 * one group, and each group always has exactly one child. The group header shows the charge name,
 * the total and the billing period, and the child row shows the details. Group and child views
 * both look up the same list entry by group position, so the child position is never used. Rows
 * are recycled through view holders kept in each view's tag. Until changeDatas supplies a list,
 * getGroupCount reports zero groups.
 */
package com.melverel.ReservationService.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.ui.entity.MyBillingModel;
import com.melverel.util.MatcherUtil;

import java.util.List;

public class JiaoFeiExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * Billing records, one per group; null until changeDatas is called, and the caller's list is
	 * stored by reference.
	 */
	private List<MyBillingModel> jiaofeidata;

	public JiaoFeiExpandableAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the whole data set and asks the list view to redraw; passing null empties the list
	 * because getGroupCount then returns 0.
	 */
	public void changeDatas(List<MyBillingModel> jiaofeidata) {
		this.jiaofeidata = jiaofeidata;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every group has a single child, so the child's data is the group's own record.
		return jiaofeidata.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildrenViewHolder children;

		// Views are inflated and looked up only for a fresh row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			children = new ChildrenViewHolder();
			convertView = inflater.inflate(R.layout.item_jiaofei_children, null);
			children.mianji = (TextView) convertView
					.findViewById(R.id.mianji);
			children.unite = (TextView) convertView.findViewById(R.id.unite);
			children.mianji_attention = (TextView) convertView
					.findViewById(R.id.mianji_attention);
			children.delay_ll = (RelativeLayout) convertView
					.findViewById(R.id.delay_ll);
			children.delay_tv = (TextView) convertView
					.findViewById(R.id.delay_tv);
			children.create_time = (TextView)convertView.findViewById(R.id.create_time);
			children.youhui_name = (TextView)convertView.findViewById(R.id.youhui_name);
			convertView.setTag(children);
		} else {
			children = (ChildrenViewHolder) convertView.getTag();
		}
		MyBillingModel model = jiaofeidata.get(groupPosition);
		children.unite.setText(model.getUnit_price() + "元");
		String remark;
		// A missing remark, an empty one and the literal text "null" all display as "无".
		if(model.getRemark() != null && !model.getRemark().equals("null") && !model.getRemark().equals("")){
			remark = model.getRemark();
		}else {
			remark = "无";
		}
		children.youhui_name.setText(remark);
		// Visibility is set in both branches because a recycled row may still carry the state of
		// another record.
		if(model.getPay_time().equals("")){	
			children.create_time.setVisibility(View.GONE);
		}else{
			children.create_time.setVisibility(View.VISIBLE);
			children.create_time.setText("缴费时间 :"+model.getPay_time());
		}
		
		// The late fee is parsed as a number, so "0" and "0.00" both hide the row, while "12.5"
		// shows it as "12.5元".
		if (Double.parseDouble(model.getDelaying_fee()) == 0) {
			children.delay_ll.setVisibility(View.GONE);
		} else {
			children.delay_ll.setVisibility(View.VISIBLE);
			children.delay_tv.setText(model.getDelaying_fee() + "元");
		}
		
		
		// Only the "管理费" charge shows an area in square metres and may show a late fee. Any other
		// charge shows a billing quantity with no unit and always hides the late-fee row,
		// overriding the check above.
		if (model.getCharge_name().equals("管理费")) {
			children.mianji_attention.setText("面积");
			children.mianji.setText(model.getLine_c() + "m²");
		} else {
			children.delay_ll.setVisibility(View.GONE);
			children.mianji_attention.setText("计费数量");
			children.mianji.setText(model.getLine_c());
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group, matching getChild.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return jiaofeidata.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The only null check on the list: zero groups means the other methods are not asked for
		// positions.
		return jiaofeidata == null ? 0 : jiaofeidata.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ParentViewHolder();
			convertView = inflater.inflate(R.layout.item_jiaofei_parent, null);
			viewholder.jiaofei_category = ((TextView) convertView
					.findViewById(R.id.jiaofei_category));
			viewholder.jiaofei_price = ((TextView) convertView
					.findViewById(R.id.jiaofei_price));
			viewholder.jiaofei_month = ((TextView) convertView
					.findViewById(R.id.jiaofei_month));
			viewholder.myexpan_img = (ImageView) convertView
					.findViewById(R.id.myexpan_img);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ParentViewHolder) convertView.getTag();
		}
		MyBillingModel model = jiaofeidata.get(groupPosition);
		viewholder.jiaofei_category.setText(model.getCharge_name());
		viewholder.jiaofei_price.setText(model.getTotal_fee() + "元");
		// For "管理费" the period comes from getMonths passed through MatcherUtil.StringReplace with
		// "-", "年" and "月". Other charges show a start-to-end range joined by "至".
		if (model.getCharge_name().equals("管理费")) {
			viewholder.jiaofei_month.setText(MatcherUtil.StringReplace(
					model.getMonths(), "-", "年", "月"));
		} else {
			viewholder.jiaofei_month.setText(model.getStart_time() + "至"
					+ model.getEnd_time());
		}
		// The arrow is set on every bind because recycled group views keep their last image.
		if (isExpanded) {
			viewholder.myexpan_img.setImageResource(R.drawable.arrow_up);
		} else {
			viewholder.myexpan_img.setImageResource(R.drawable.arrow_down);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the child row's views so that findViewById runs once per inflated row.
	 */
	private class ChildrenViewHolder {
		TextView mianji, unite, mianji_attention, delay_tv, create_time, youhui_name;
		RelativeLayout delay_ll;
	}

	private class ParentViewHolder {
		TextView jiaofei_category, jiaofei_price, jiaofei_month;
		ImageView myexpan_img;
	}
}

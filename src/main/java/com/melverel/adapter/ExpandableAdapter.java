/*
 * Feeds an expandable calendar list where each TopModel is a group header and the list at the same
 * index in childers holds that group's BottomModel rows. Both kinds of view colour a shaped
 * background by comparing a string with "缴费": child rows compare getEvent and headers compare
 * getTv. Indexes into childers follow group positions, so childers needs at least as many entries
 * as tops.
 */
package com.melverel.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.canlendar.model.BottomModel;
import com.melverel.canlendar.model.TopModel;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	private List<TopModel> tops;
	private List<List<BottomModel>> childers;
	private Context context;
	private LayoutInflater inflater;
	public ExpandableAdapter(Context context,List<TopModel> tops,List<List<BottomModel>> childers) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tops=tops;
		this.childers=childers;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childers.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildrenViewHolder holder=null;
		if (convertView==null) {
			holder=new ChildrenViewHolder();
			convertView=inflater.inflate(R.layout.expand_children, null);
			holder.calendar_dian=convertView.findViewById(R.id.calendar_dian);
			holder.calendar_title=(TextView) convertView.findViewById(R.id.calendar_title);
			convertView.setTag(holder);
		}else {
			holder=(ChildrenViewHolder) convertView.getTag();
		}
		BottomModel model=childers.get(groupPosition).get(childPosition);
		
		holder.calendar_title.setText(model.getContent());
		// mutate gives this view its own drawable state, so setting the colour here does not
		// recolour other views that share the same background resource. The background must be a
		// GradientDrawable, or the cast throws.
		GradientDrawable drawable=(GradientDrawable) holder.calendar_dian.getBackground().mutate();
		// Any event other than exactly "缴费" gets the calendar_guangao colour, and a null event
		// throws.
		if(model.getEvent().equals("缴费"))
			drawable.setColor(context.getResources().getColor(R.color.calendar_jiaofei));
		else
		drawable.setColor(context.getResources().getColor(R.color.calendar_guangao));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if childers has no list at this group index.
		return childers.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return tops.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return tops.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TopViewholder topview=null;
		if (convertView==null) {
			topview=new TopViewholder();
			convertView=inflater.inflate(R.layout.calendar_top, null);
			topview.icon=(ImageView) convertView.findViewById(R.id.calendardetail_icon);
			topview.top_tv=(TextView) convertView.findViewById(R.id.top_tv);
			topview.isexpanded=(ImageView) convertView.findViewById(R.id.top_right_image);
			topview.rel=(RelativeLayout) convertView.findViewById(R.id.lin_top);
			convertView.setTag(topview);
		}else {
			topview=(TopViewholder) convertView.getTag();
		}
		TopModel model=tops.get(groupPosition);
		topview.icon.setImageResource(model.getIcon());
		topview.top_tv.setText(model.getTv());
		// The same mutate-then-colour step as in getChildView, applied to the header's lin_top
		// background.
		GradientDrawable drawable=(GradientDrawable) topview.rel.getBackground().mutate();
		if(model.getTv().equals("缴费"))
		drawable.setColor(context.getResources().getColor(R.color.calendar_jiaofei));
		else
		drawable.setColor(context.getResources().getColor(R.color.calendar_guangao));
		
		// The arrow image follows the expanded state that the list passes in on each redraw.
		if (isExpanded) {
			topview.isexpanded.setImageResource(R.drawable.icon_arrows_on);
		}else {
			topview.isexpanded.setImageResource(R.drawable.icon_arrows_off);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are the positions themselves, which shift when the data changes, so they are
		// reported as not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets ExpandableListView deliver clicks on child rows.
		return true;
	}
	class TopViewholder{
		ImageView icon;
		TextView top_tv;
		ImageView isexpanded;
		RelativeLayout rel;
	}
	class ChildrenViewHolder{
		View calendar_dian;
		TextView calendar_title;
	}

}

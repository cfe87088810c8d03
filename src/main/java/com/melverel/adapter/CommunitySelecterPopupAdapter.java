/*
 * Supplies plain text rows for a popup list of RoomModel entries, building one TextView per entry
 * in code rather than from a layout file.
 */
package com.melverel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.me.model.RoomModel;

import java.util.List;

public class CommunitySelecterPopupAdapter extends BaseAdapter {
	
	List<RoomModel> popupdata;
	Context context;
	LayoutInflater inflater;
	public CommunitySelecterPopupAdapter(List<RoomModel> popupdata,
			Context context) {
		super();
		this.popupdata = popupdata;
		this.context = context;
		inflater =LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return popupdata==null?0:popupdata.size();
	}

	@Override
	public Object getItem(int position) {
		return popupdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is made on every call and convertView is not used, so all styling is
		// applied again each time.
		TextView tv=new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(context.getResources().getColor(R.color.black));
		tv.setBackgroundResource(R.drawable.selectexiaoqu);
		tv.setPadding(0, DeviceUtil.dip2px(context, 8f), 0, DeviceUtil.dip2px(context, 8f));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// A list child needs AbsListView.LayoutParams; this one spans the full width and wraps the
		// height of its text.
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		RoomModel model=popupdata.get(position);
		// The text is community, building and room joined by dashes, with the resident in
		// brackets, e.g. East, 2, 301 and Resident give East-2-301(Resident).
		tv.setText(model.getCommunity_name()+"-"+model.getBuild_name()+"-"+model.getRoom_no()+"("+model.getResidents_name()+")");
		return tv;
	}
}

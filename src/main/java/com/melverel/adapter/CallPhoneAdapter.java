/*
 * Shows each WaterModel's number as one centred blue-on-white text line in a list, building plain
 * TextViews in code instead of inflating a layout.
 */
package com.melverel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.ui.entity.WaterModel;

import java.util.List;

public class CallPhoneAdapter extends BaseAdapter {
	
	Context context;
	List<WaterModel> popupdata;
	LayoutInflater inflater;
	
	public CallPhoneAdapter(List<WaterModel> popupdata, Context context) {
		this.popupdata = popupdata;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return popupdata == null ? 0 : popupdata.size();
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
		TextView tv;
		// A new row gets size 14 text and a full-width slot whose pixel height DeviceUtil.dip2px
		// derives from 45.
		if (convertView == null) {
			tv=new TextView(context);
			tv.setTextSize(14);
			tv.setTextColor(Color.parseColor("#2372d1"));
			tv.setBackgroundColor(Color.parseColor("#ffffff"));
			tv.setGravity(Gravity.CENTER);
			AbsListView.LayoutParams params= new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(context, 45));
			tv.setLayoutParams(params);
		}else {
			// The cast holds because getView returns a TextView on every path, so every recycled
			// row is one.
			tv = (TextView) convertView;
		}
		WaterModel watetmodle=popupdata.get(position);
		// Styling is set only when a row is created; binding changes just the text.
		tv.setText(watetmodle.getNumber());
		return tv;
	}
}

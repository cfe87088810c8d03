/*
 * Fills a popup list with icon-and-title rows inflated from a caller-supplied layout, which must
 * contain ivPopicon and tvPopbtnTitle. One row can be marked as pressed: setPressPostion records
 * it, and getView paints that row with pressBg and every other row with normalBg.
 */
package com.melverel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.ui.entity.PopbtnContent;

import java.util.ArrayList;

public class PopupAdapter extends BaseAdapter {
	private ArrayList<PopbtnContent> mContents;
	private LayoutInflater mInflater;
	private Context mContext;
	private int resource;
	private int pressBg;
	private int normalBg;
	private int selection;

	public PopupAdapter(Context context, int resource, ArrayList<PopbtnContent> contents, int normalBg, int pressBg) {
		mContents = contents;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initParams(resource, normalBg, pressBg);
	}

	private void initParams(int _resource, int _normalBg, int _pressBg) {
		resource = _resource;
		normalBg = _normalBg;
		pressBg = _pressBg;
		// -1 matches no position, so no row starts highlighted.
		selection = -1;
	}

	@Override
	public int getCount() {
		return mContents == null ? 0 : mContents.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopBtnContentHolder popHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(resource, parent,false);
			popHolder = new PopBtnContentHolder();
			popHolder.ivPopicon = (ImageView) convertView.findViewById(R.id.ivPopicon);
			popHolder.tvPopbtnTitle = (TextView) convertView.findViewById(R.id.tvPopbtnTitle);
			convertView.setTag(popHolder);
		} else {
			popHolder = (PopBtnContentHolder) convertView.getTag();
		}

		PopbtnContent aContent = mContents.get(position);
		if (aContent != null) {
			// An icon id of 0 is skipped, leaving whatever image a recycled view already shows.
			if (aContent.getPopresourceicon() != 0) {
				popHolder.ivPopicon.setImageResource(aContent.getPopresourceicon());
			}
			popHolder.tvPopbtnTitle.setText(aContent.getPopbtntitle());
		}
		// 在这里改变选中时的背景
		if (position == selection) {
			convertView.setBackgroundResource(pressBg);
		} else {
			convertView.setBackgroundResource(normalBg);
		}
		return convertView;
	}

	/**
	 * Only records the position; the list shows it after the next notifyDataSetChanged or rebind.
	 */
	public void setPressPostion(int _selection) {
		selection = _selection;
	}

	@Override
	public Object getItem(int position) {
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class PopBtnContentHolder {
		private ImageView ivPopicon;
		private TextView tvPopbtnTitle;
	}
}

/*
 * Lists CommercialtenantType entries from CommonListAdapter's inherited list in the same
 * lv_goods_category_item rows used for categories, highlighting one selected row. setPosition
 * stores the selected index and refreshes. bindView restyles each row by comparing its position
 * with that index.
 */
package com.melverel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.melverel.R;
import com.melverel.ui.entity.CommercialtenantType;

/**
 * 商家性质列表的适配器
 */
public class CommercialTypeAdapter extends CommonListAdapter{
	//布局起子
	private LayoutInflater mInflater;
	//选择标记 默认为0
	private int selectedposition=0;

	public CommercialTypeAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		CategorysHolder categoryHolder;

		if (convertView==null) {
			categoryHolder = new CategorysHolder();
			convertView = mInflater.inflate(R.layout.lv_goods_category_item,parent,false);
			categoryHolder.tvSelectedMark = (TextView) convertView.findViewById(R.id.tvSelectedMark);
			categoryHolder.tvCategoryName = (TextView) convertView.findViewById(R.id.tvCategoryName);
			convertView.setTag(categoryHolder);
		}else{
			categoryHolder = (CategorysHolder) convertView.getTag();
		}
		// Items are cast without a check, so the list must contain only CommercialtenantType
		// objects.
		CommercialtenantType type = (CommercialtenantType) list.get(position);
		// Each branch sets the mark, background and text colour together, so a recycled row never
		// keeps the old selection style; the default index 0 highlights the first row until
		// setPosition is called.
		if (position==selectedposition) {
			categoryHolder.tvSelectedMark.setVisibility(View.VISIBLE);
			categoryHolder.tvCategoryName.setBackgroundColor(Color.WHITE);
			categoryHolder.tvCategoryName.setTextColor(Color.parseColor("#FD6800"));//颜色
		}else{
			categoryHolder.tvSelectedMark.setVisibility(View.GONE);
			categoryHolder.tvCategoryName.setTextColor(Color.BLACK);
			categoryHolder.tvCategoryName.setBackgroundColor(Color.parseColor("#F3F4F6"));//颜色
		}
		categoryHolder.tvCategoryName.setText(type.getName());
		return convertView;
	}
	/**
	 * 设置选中标记状态
	 * @param position
	 */
	public void setPosition(int position) {
		// The index is not checked against the list size, so a value outside it leaves no row
		// highlighted.
		selectedposition = position;
		notifyDataSetChanged();
	}
	public int getPosition() {
		return selectedposition;
	}
	
	/**
	 * Holds only the two text views this layout needs for binding.
	 */
	public class CategorysHolder{
		TextView tvSelectedMark,tvCategoryName;

	}
}

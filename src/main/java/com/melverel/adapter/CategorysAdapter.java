/*
 * Binds Category items from CommonListAdapter's inherited list into rows of lv_goods_category_item
 * and marks one row as selected. The selected index lives in this adapter. setPosition changes it
 * and refreshes, and bindView compares each row's position with it to pick the style.
 */
package com.melverel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.melverel.R;
import com.melverel.ui.entity.Category;

/**
 * 分类列表item的适配器
 */
public class CategorysAdapter extends CommonListAdapter {

	//布局起子
	private LayoutInflater mInflater;
	//选择标记 默认为0
	private int selectedposition=0;

	public CategorysAdapter(Context context) {
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		CategorysHolder categoryHolder;
		if(convertView==null){
			categoryHolder = new CategorysHolder();
			convertView=mInflater.inflate(R.layout.lv_goods_category_item, parent, false);
			categoryHolder.tvSelectedMark= (TextView) convertView.findViewById(R.id.tvSelectedMark);
			categoryHolder.tvCategoryName=(TextView) convertView.findViewById(R.id.tvCategoryName);
			categoryHolder.ivShadow = (ImageView) convertView.findViewById(R.id.ivShadow);
			convertView.setTag(categoryHolder);
		}else{
			categoryHolder = (CategorysHolder) convertView.getTag();
		}
		// Each item is cast without a check, so the inherited list must hold Category objects.
		Category category = (Category) list.get(position);

		// Both branches set the background, text colour and mark together, so a recycled row drops
		// an old highlight; after setPosition(2), row 2 gets a white background, orange text and a
		// visible mark, and every other row gets a grey background, black text and no mark.
		if (position==selectedposition) {
			categoryHolder.tvCategoryName.setBackgroundColor(Color.WHITE);
			categoryHolder.tvCategoryName.setTextColor(Color.parseColor("#FD6800"));//颜色
			categoryHolder.tvSelectedMark.setVisibility(View.VISIBLE);
		} else {
			categoryHolder.tvCategoryName.setTextColor(Color.BLACK);
			categoryHolder.tvCategoryName.setBackgroundColor(Color.parseColor("#F3F4F6"));//颜色
			categoryHolder.tvSelectedMark.setVisibility(View.GONE);
		}
		categoryHolder.tvCategoryName.setText(category.getName());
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
	public class CategorysHolder{
		TextView tvSelectedMark,tvCategoryName;

		ImageView ivShadow;
	}

}

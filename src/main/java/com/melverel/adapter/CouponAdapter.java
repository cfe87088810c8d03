/*
 * Binds CouponModel items, taken from the list inherited from CommonListAdapter, into
 * item_propertycoupon rows showing validity dates, remark, amount and shop name. bindView caches
 * child views in a ViewHolder and picks the row background from the receive flag. getString maps
 * null or the text "null" to an empty string.
 */
package com.melverel.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.melverel.R;
import com.melverel.Seller.model.CouponModel;

public class CouponAdapter extends CommonListAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	public CouponAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.item_propertycoupon, parent,false);
			viewholder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			viewholder.tvDetail = (TextView) convertView
					.findViewById(R.id.tvDetail);
			viewholder.name_money = (TextView) convertView
					.findViewById(R.id.name_money);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.relue = (TextView) convertView.findViewById(R.id.relue);
			viewholder.linearBack = (RelativeLayout)convertView.findViewById(R.id.linearBack);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		CouponModel model = (CouponModel) list.get(position);
		// Only the part before the first space of each time is kept, so "D T" shows as "D"; a
		// value without a space is shown whole. Both times must be non-null.
		viewholder.tvTime.setText("有限期:"+model.getStart_time().split(" ")[0]+"至"+model.getEnd_time().split(" ")[0]);
		viewholder.tvDetail.setText("使用说明:"+model.getRemark());
		
		SpannableString ss = new SpannableString(mContext.getResources().getString(R.string.money_unit)+model.getCoupon_money());
		// Only the first character, which is the first character of money_unit, is set to 17 dip;
		// the amount keeps the text size from the layout.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(17, true);
		ss.setSpan(ass, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewholder.name_money.setText(ss);
		
		viewholder.name.setText(model.getShop_name());
		// The coupon is stored in the background view's tag so that a listener on that view can
		// read it back with getTag.
		viewholder.linearBack.setTag(model);
		
		// Only the text "1" picks the unused background; null or any other value falls through to
		// the invalid one.
		if(model.getIs_receives() != null && model.getIs_receives().equals("1")){
			viewholder.linearBack.setBackgroundResource(R.drawable.unused);
		}else{//设置无效背景
			viewholder.linearBack.setBackgroundResource(R.drawable.overused);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tvDetail;
		TextView relue, name_money, name;
		RelativeLayout linearBack;
	}
	
	public static String getString(String value){
		if(value == null || value.equals("null")){
			return "";
		}else{
			return value;
		}
	}

}

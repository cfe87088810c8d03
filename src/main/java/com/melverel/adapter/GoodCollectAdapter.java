/*
 * Shows collected goods in lv_collect_goods rows: an image loaded by URL through ImageLoader, a
 * single-line name, a price with the money_unit prefix, and a state label that appears only for
 * items marked invalid. Views are found once per new row and kept in a static CollectGoodHolder
 * stored in the row's tag.
 */
package com.melverel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.ui.entity.CollectGood;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodCollectAdapter extends BaseAdapter {

	private List<CollectGood> mCollectGood;
	private LayoutInflater mInflate;
	private Context mContext;

	public GoodCollectAdapter(Context context, List<CollectGood> cGoods) {
		mContext = context;
		mInflate = LayoutInflater.from(mContext);
		mCollectGood = cGoods;
	}

	@Override
	public int getCount() {
		return mCollectGood == null ? 0 : mCollectGood.size();
	}

	@Override
	public Object getItem(int position) {
		return mCollectGood.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectGoodHolder aGoodHolder;
		if (convertView == null) {
			aGoodHolder = new CollectGoodHolder();
			convertView = mInflate.inflate(R.layout.lv_collect_goods, parent,
					false);
			aGoodHolder.ivCollectPic = (ImageView) convertView
					.findViewById(R.id.ivCollectPic);
			aGoodHolder.tvGoodName = (TextView) convertView
					.findViewById(R.id.tvGoodName);
			aGoodHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);
			aGoodHolder.tvState = (TextView) convertView
					.findViewById(R.id.tvState);
			aGoodHolder.ivRightIndacator = (ImageView) convertView
					.findViewById(R.id.ivRightIndacator);
			
			convertView.setTag(aGoodHolder);
		} else {
			aGoodHolder = (CollectGoodHolder) convertView.getTag();
		}
		CollectGood aCollectGood = mCollectGood.get(position);
		
		//商品名单行显示，过长时末尾显示省略号
		aGoodHolder.tvGoodName.setSingleLine(true);
		// valueOf("END") resolves to TruncateAt.END, and this setting is applied again on every
		// bind, even for recycled rows.
		aGoodHolder.tvGoodName.setEllipsize(TextUtils.TruncateAt
				.valueOf("END"));
		// ImageLoader.getInstance() must already be configured before the first bind.
		ImageLoader.getInstance().displayImage(aCollectGood.getGoodImgUrl(),
				aGoodHolder.ivCollectPic);
		aGoodHolder.tvGoodName.setText(aCollectGood.getGoods_name());
		// The price text is the money_unit string with the customer price appended directly.
		aGoodHolder.tvPrice.setText(mContext.getResources().getString(R.string.money_unit)+aCollectGood
				.getCustomer_price());
		// Visibility is set in both branches because a recycled row may still show the label from
		// an earlier invalid item; only the text "1" counts as invalid, and null does not.
		if(aCollectGood.getInvalid()!=null&&aCollectGood.getInvalid().equals("1")){
			aGoodHolder.tvState.setVisibility(View.VISIBLE);
		}else{
			aGoodHolder.tvState.setVisibility(View.GONE);
		}
		

		return convertView;
	}

	static class CollectGoodHolder {
		ImageView ivCollectPic;
		TextView tvGoodName;
		TextView tvPrice;
		TextView tvState;
		ImageView ivRightIndacator;

	}

}

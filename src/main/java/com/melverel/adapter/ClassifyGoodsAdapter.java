/*
 * Shows a category's goods as rows of lv_sellergood_item, each with image, name, star rating,
 * customer price, struck-through market price and shop name. Every mutator here calls
 * notifyDataSetChanged itself. changeDatas swaps the list reference, while addAll, setDatas and
 * clearDatas edit the held list in place. The one-argument constructor starts with its own empty
 * ArrayList. The other keeps the caller's list, which those in-place edits then change.
 */
package com.melverel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.ui.entity.Good;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类商品列表（分类下的商品）的适配器
 */
public class ClassifyGoodsAdapter extends BaseAdapter {
	
	private List<Good> mCategoryGoods;
	private Context mContext;
	private LayoutInflater mInflate;
	
	/**
	 * Starts with an empty list, which addAll fills or changeDatas replaces.
	 */
	public ClassifyGoodsAdapter(Context context) {
		this.mContext = context;
		this.mCategoryGoods = new ArrayList<Good>();
		mInflate = LayoutInflater.from(mContext);
	}

	public ClassifyGoodsAdapter(Context context, List<Good> categorys) {
		this.mContext = context;
		this.mCategoryGoods = categorys;
		mInflate = LayoutInflater.from(mContext);
	}

	/**
	 * datas must not be null because its size is logged before it is stored; the reference is kept
	 * rather than copied.
	 */
	public void changeDatas(List<Good> datas){
		Log.i("CommonAdapter", "数量"+datas.size());
		this.mCategoryGoods=datas;
		notifyDataSetChanged();
	}

	public void addAll(List<Good> infoDatas) {
		mCategoryGoods.addAll(infoDatas);
		notifyDataSetChanged();
	}

	public void setDatas(List<Good> infoDatas) {
		 // Clearing and refilling the same list object keeps anyone else holding that list in step
		 // with what the adapter shows.
		 mCategoryGoods.clear();
		 mCategoryGoods.addAll(infoDatas);
		 notifyDataSetChanged();
	}

	public void clearDatas() {
		mCategoryGoods.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCategoryGoods == null ? 0 : mCategoryGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryGoods.get(position);
	}

	/**
	 * Ids are plain positions, so they shift whenever items are added or removed ahead of a row.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GoodHolder goodholder;
		// Only a fresh row is inflated and searched for its views; a recycled row reuses the
		// holder stored in its tag.
		if(convertView == null){
			goodholder = new GoodHolder();
			convertView = mInflate.inflate(R.layout.lv_sellergood_item,parent,false);
			goodholder.ivGoodsPicpath = (ImageView) convertView.findViewById(R.id.ivGoodsPicpath);
			goodholder.tvGoodsname = (TextView) convertView.findViewById(R.id.tvGoodsname);
			goodholder.rbSellerranking = (RatingBar) convertView.findViewById(R.id.rbSellerranking);
			goodholder.tvGroupPurchasePrice = (TextView) convertView.findViewById(R.id.tvGroupPurchasePrice);
			goodholder.tvCustomPrice = (TextView) convertView.findViewById(R.id.tvCustomPrice);
			goodholder.tvSellerName=(TextView) convertView.findViewById(R.id.tvSellerName);
			goodholder.originPrice = (TextView) convertView.findViewById(R.id.originPrice);
			convertView.setTag(goodholder);
		}else {
			goodholder = (GoodHolder) convertView.getTag();
		}
		Good agood = mCategoryGoods.get(position);

		// The placeholder is set first, so a recycled row starts from it rather than from the
		// previous good's picture while the new image loads.
		goodholder.ivGoodsPicpath.setImageResource(R.drawable.empty_photo);
		ImageLoader.getInstance().displayImage(agood.getGoodImgUrl(), goodholder.ivGoodsPicpath);

		LogUtil.i("姓名",agood.getName());
		if (agood.getName()!=null) {
			goodholder.tvGoodsname.setText(agood.getName());
		} else {
			goodholder.tvGoodsname.setText("");
		}

		//拼团价、结算价
		String groupbuyingprice = agood.getGroup_buying_price();
		String customerprice = agood.getCustomer_price();
		// The market price gets a strike-through flag OR-ed into its paint flags, which keeps
		// other flags and does nothing more when repeated on a recycled row.
		goodholder.tvCustomPrice.setText(customerprice);
		goodholder.originPrice.setText(agood.getMarket_price());
		goodholder.originPrice.getPaint().setFlags(goodholder.originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线

		if(groupbuyingprice!=null&&groupbuyingprice.equals("0")){
		}

		//评分
		String score = agood.getScore();
		// The score string becomes the rating through StringUtil.toFloat, so "4.5" sets a rating
		// of 4.5; a null score resets the bar to 0 so a recycled row does not keep old stars.
		if (score!=null) {
			float flascore = StringUtil.toFloat(score);
			goodholder.rbSellerranking.setRating(flascore);
		} else {
			goodholder.rbSellerranking.setRating(0);
		}
		// A null shop name writes an empty string so the previous row's seller does not stay
		// visible.
		if (agood.getShopName()!=null) {
			goodholder.tvSellerName.setText(agood.getShopName());			
		} else {
			goodholder.tvSellerName.setText("");
		}
		return convertView;
	}
	
	/**
	 * Caches a row's child views so each bind skips findViewById.
	 */
	public class GoodHolder{
		ImageView ivGoodsPicpath;
		TextView tvGoodsname;
		RatingBar rbSellerranking;
		TextView tvGroupPurchasePrice;
		TextView tvCustomPrice;
		TextView tvSellerName;
		TextView originPrice;
	}
	
}

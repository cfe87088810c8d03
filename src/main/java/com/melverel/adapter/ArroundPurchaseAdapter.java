/*
 * Feeds a list with goods for a nearby flash-sale list: each row shows a good's image, name, score
 * and three prices, and its button opens GoodDetailActivity for that good. Rows are inflated from
 * R.layout.lv_arroundpurchase_item and recycled through a PurchaseSellerHolder kept in the row's
 * tag. The held list is the only shared state. changeDatas swaps that list and refreshes the view.
 * addAll, setDatas and clearDatas edit it in place without calling notifyDataSetChanged
 * themselves.
 */
package com.melverel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverel.R;
import com.melverel.main.GoodDetailActivity;
import com.melverel.ui.entity.Good;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 周边抢购商品的适配器
 */
public class ArroundPurchaseAdapter extends BaseAdapter{
	
	/**
	 * The goods shown are held by reference, so setDatas and clearDatas empty the caller's own
	 * list object, and getCount reports zero rows while it is null.
	 */
	private List<Good> mPurchaseGood;
	private Context mContext;
	private LayoutInflater mInflate;
	
	public ArroundPurchaseAdapter(Context context, List<Good> purchaseGood) {
		this.mContext = context;
		this.mPurchaseGood = purchaseGood;
		mInflate = LayoutInflater.from(mContext);
	}
	
	/**
	 * Leaves the list null, so the adapter shows no rows until changeDatas supplies one.
	 */
	public ArroundPurchaseAdapter(Context context){
		this.mContext = context;
		mInflate = LayoutInflater.from(mContext);
	}
	
	
	/**
	 * Keeps the given reference rather than copying it, so later edits to datas show up here;
	 * datas must not be null because its size is logged first.
	 */
	public void changeDatas(List<Good> datas){
		Log.i("CommonAdapter", "数量"+datas.size());
		this.mPurchaseGood=datas;
		notifyDataSetChanged();
	}

	public void addAll(List<Good> infoDatas) {
		mPurchaseGood.addAll(infoDatas);
	}

	public void setDatas(List<Good> infoDatas) {
		 mPurchaseGood.clear();
		 mPurchaseGood.addAll(infoDatas);
	}

	public void clearDatas() {
		mPurchaseGood.clear();
	}

	@Override
	public int getCount() {
		return mPurchaseGood == null ? 0 : mPurchaseGood.size();
	}

	@Override
	public Object getItem(int position) {
		return mPurchaseGood.get(position);
	}

	/**
	 * Ids are plain positions, so an id does not stay attached to a good when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PurchaseSellerHolder purchaseSellerHolder;
		if(convertView == null){
			purchaseSellerHolder = new PurchaseSellerHolder();
			convertView = mInflate.inflate(R.layout.lv_arroundpurchase_item,parent,false);
			purchaseSellerHolder.ivArroundPurchasePic = (ImageView) convertView.findViewById(R.id.ivArroundPurchasePic);
			purchaseSellerHolder.tvPurchasesellername = (TextView) convertView.findViewById(R.id.tvPurchasesellername);
			purchaseSellerHolder.tvMarkScore=(TextView) convertView.findViewById(R.id.tvMarkScore);
			purchaseSellerHolder.tvDescribe=(TextView) convertView.findViewById(R.id.tvDescribe);
			purchaseSellerHolder.btnOpenDiscountPrice=(Button) convertView.findViewById(R.id.btnOpenDiscountPrice);
			purchaseSellerHolder.tvCustomPrice=(TextView) convertView.findViewById(R.id.tvCustomPrice);
			purchaseSellerHolder.tvOriginalPrice=(TextView) convertView.findViewById(R.id.tvOriginalPrice);
			convertView.setTag(purchaseSellerHolder);
		}else{
			purchaseSellerHolder = (PurchaseSellerHolder)convertView.getTag();
		}
		Good purchasegood=mPurchaseGood.get(position);
		ImageLoader.getInstance().displayImage(purchasegood.getGoodImgUrl(),purchaseSellerHolder.ivArroundPurchasePic);
		// Each field writes an empty string when its value is null, so a recycled row never keeps
		// the previous good's text; for example a score of 4.5 shows as 4.5分 and a group price of
		// 12 as 即将开团12元.
		if (purchasegood.getName()!=null) {
			purchaseSellerHolder.tvPurchasesellername.setText(purchasegood.getName());			
		}else {
			purchaseSellerHolder.tvPurchasesellername.setText("");
		}
		if (purchasegood.getScore()!=null) {
			purchaseSellerHolder.tvMarkScore.setText(purchasegood.getScore()+"分");
		}else {
			purchaseSellerHolder.tvMarkScore.setText("");
		}
		if (purchasegood.getGroup_buying_price()!=null) {
			purchaseSellerHolder.btnOpenDiscountPrice.setText("即将开团"+purchasegood.getGroup_buying_price()+"元");
		}else {
			purchaseSellerHolder.btnOpenDiscountPrice.setText("");
		}
		if (purchasegood.getCustomer_price()!=null) {
			purchaseSellerHolder.tvCustomPrice.setText(purchasegood.getCustomer_price()+"元");
		}else {
			purchaseSellerHolder.tvCustomPrice.setText("");
		}
		if (purchasegood.getMarket_price()!=null) {
			purchaseSellerHolder.tvOriginalPrice.setText(purchasegood.getMarket_price()+"元");
		}else {
			purchaseSellerHolder.tvOriginalPrice.setText("");
		}
		
		//给价格的TextView添加删除线
		purchaseSellerHolder.tvCustomPrice.getPaint().setFlags(purchaseSellerHolder.tvCustomPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		// The flag is OR-ed into the existing paint flags, so setting it again on a recycled row
		// changes nothing and keeps the other flags.
		purchaseSellerHolder.tvOriginalPrice.getPaint().setFlags(purchaseSellerHolder.tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		
		// The id is captured in a final local and a new listener is set on every bind, so a
		// recycled button always opens the good now in that row.
		final String goodid=purchasegood.getId();
		purchaseSellerHolder.btnOpenDiscountPrice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without an id no detail screen starts, but the toast below still shows on every
				// click.
				if (goodid!=null) {
					Intent intent = new Intent(mContext, GoodDetailActivity.class);
					intent.putExtra("goodid", goodid);
					intent.putExtra("from", "");
					mContext.startActivity(intent);
				}
				Toast.makeText(mContext, "你点击了抢购", Toast.LENGTH_LONG).show();
			}
		});
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public class PurchaseSellerHolder{
		ImageView ivArroundPurchasePic;
		TextView tvPurchasesellername;
		TextView tvMarkScore;
		TextView tvDescribe;
		Button btnOpenDiscountPrice;
		TextView tvCustomPrice;
		TextView tvOriginalPrice;
	}
}

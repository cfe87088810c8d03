/*
 * Binds a list of Commercialtenant entries to lv_commerialtenant_item rows. The list object comes
 * from the two-argument constructor or from changeDatas, and addAll, setDatas and clearDatas edit
 * that same object in place. getView reads the list by position and reuses the child views cached
 * in each row's tag. Only changeDatas and setPosition call notifyDataSetChanged, so after the
 * other edit methods the caller has to trigger the redraw.
 */
package com.melverel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.ui.entity.Commercialtenant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommerialClassifyContentAdapter extends BaseAdapter {
	private Context mContext;
	private int selectedposition = 0;
	private List<Commercialtenant> mCategoryGoods;
	private LayoutInflater mInflate;
	/**
	 * Leaves mCategoryGoods null, so getCount reports 0, and the list edit methods need a list
	 * from changeDatas first.
	 */
	public CommerialClassifyContentAdapter(Context context) {
		mContext =context;
		mInflate = LayoutInflater.from(mContext);
	}
	public CommerialClassifyContentAdapter(Context context,List<Commercialtenant> categorys) {
		mContext = context;
		mCategoryGoods = categorys;
		mInflate = LayoutInflater.from(mContext);
	}
	
	/**
	 * Keeps the caller's list object rather than a copy, so later changes to that list show here
	 * after the next refresh. The log call reads datas.size(), so datas must not be null.
	 */
	public void changeDatas(List<Commercialtenant> datas) {
		Log.i("CommonAdapter", "数量"+datas.size());
    	 this.mCategoryGoods = datas;
         notifyDataSetChanged(); 
	}

	/**
	 * Appends to the current list without redrawing the rows, and needs a non-null list.
	 */
	public void addAll(List<Commercialtenant> infoDatas) {
		mCategoryGoods.addAll(infoDatas);
	}
	
	/**
	 * Replaces the contents but keeps the same list object, which is the caller's own list when it
	 * came from the constructor or changeDatas.
	 */
	public void setDatas(List<Commercialtenant> infoDatas){
		mCategoryGoods.clear();
		mCategoryGoods.addAll(infoDatas);
	}
	public void clearDatas(){
		mCategoryGoods.clear();
	}

	@Override
	public int getCount() {
		return mCategoryGoods == null ? 0 : mCategoryGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommerialtenantHolder commerialtenantHolder;
		// Child views are looked up once per new row; a recycled row reuses the holder stored in
		// its tag.
		if(convertView == null){
			commerialtenantHolder = new CommerialtenantHolder();
			// Passing parent with attachToRoot false applies the row root's layout attributes,
			// while the ListView attaches the row itself.
			convertView =mInflate.inflate(R.layout.lv_commerialtenant_item, parent,false);
			//加载控件
			commerialtenantHolder.ivCommerialPicpath = (ImageView)convertView.findViewById(R.id.ivCommerialPicpath);
			commerialtenantHolder.tvCommerialtenantname = (TextView)convertView.findViewById(R.id.tvCommerialtenantname);
			commerialtenantHolder.rbCommerialranking = (RatingBar)convertView.findViewById(R.id.rbCommerialranking);
			commerialtenantHolder.tvPerCapitaPrice = (TextView)convertView.findViewById(R.id.tvPerCapitaPrice);
			commerialtenantHolder.tvDistance = (TextView)convertView.findViewById(R.id.tvDistance);
			//convertView的tag为容器Holder
			convertView.setTag(commerialtenantHolder);
		} else{
			commerialtenantHolder = (CommerialtenantHolder) convertView.getTag();
		}
		
		Commercialtenant atenant = mCategoryGoods.get(position);
		ImageLoader.getInstance().displayImage(atenant.getLogoImgUrl(),commerialtenantHolder. ivCommerialPicpath);
		// A new empty listener is set on every bind, replacing whatever was set when this row
		// showed another item.
		commerialtenantHolder.rbCommerialranking.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
			}
		});
		// A null name or price writes an empty string, because a recycled row would otherwise keep
		// the previous item's text.
		if(atenant.getName()!=null){
		commerialtenantHolder.tvCommerialtenantname.setText(atenant.getName());}
		else{
		commerialtenantHolder.tvCommerialtenantname.setText("");}
		if(atenant.getPerCapitaPrice()!=null){
		// The price text is the money_unit string followed directly by the price value, with no
		// separator.
		commerialtenantHolder.tvPerCapitaPrice.setText(mContext.getResources().getString(R.string.money_unit)+atenant.getPerCapitaPrice());}
		else{
		commerialtenantHolder.tvPerCapitaPrice.setText("");}
		commerialtenantHolder.tvDistance.setText("<500米");
		return convertView;
	}
	
	/**
	 * Stores the index and asks the list to redraw all rows.
	 */
	public void setPosition(int position){//获取点击的位置
		selectedposition = position;
		notifyDataSetChanged();                        //刷新数据
	}
	
	/**
	 * Holds a row's child views so that getView skips findViewById when a row is reused.
	 */
	public class CommerialtenantHolder {
		//加载控件
		ImageView ivCommerialPicpath;
		TextView tvCommerialtenantname;
		RatingBar rbCommerialranking;
		TextView tvPerCapitaPrice;
		TextView tvDistance;
		
		}
	}

/*
 * Lists property entries, each showing a title, a payment date and a checkbox. Checked state is
 * kept in sbool, keyed by row position, rather than in the views. That lets getView restore it on
 * recycled rows, and lets callers read which rows are ticked through the public field.
 */
package com.melverel.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.ui.entity.PropertyContent;

import java.util.List;

public class PropertyDetailAdapter extends BaseAdapter{
	/**
	 * Maps position to checked flag; there is an entry for every position present at construction.
	 */
	public SparseBooleanArray sbool=new SparseBooleanArray();
	private Context mContext;
	private List<PropertyContent> mPropertyContents;
	private LayoutInflater mInflate;
	private int selectPosition;

	public PropertyDetailAdapter(Context context, List<PropertyContent> propertyContents) {
		mContext = context;
		mPropertyContents = propertyContents;
		mInflate = LayoutInflater.from(mContext);
		// Seeds every row as unchecked; the list must be non-null here even though getCount
		// tolerates null.
		for (int i=0;i<mPropertyContents.size();i++) {
			sbool.put(i, false);
		}
	}
	
	@Override
	public int getCount() {
		return mPropertyContents == null ? 0 : mPropertyContents.size();
	}

	@Override
	public Object getItem(int position) {
		return mPropertyContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * selectPosition is only stored and returned here; it starts at 0.
	 */
	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PropertyDetailHolder propertydetailHolder=null;
		if (convertView==null) {
			propertydetailHolder=new PropertyDetailHolder();
			convertView = mInflate.inflate(R.layout.lv_propertydetail_item, parent,false);
			propertydetailHolder.chkStatus=(CheckBox)convertView.findViewById(R.id.pay_cb);
			propertydetailHolder.ivSeeStatus=(ImageView)convertView.findViewById(R.id.ivSeeStatus);
			propertydetailHolder.tvpropertydetail=(TextView)convertView.findViewById(R.id.tvpropertydetail);
			propertydetailHolder.tvPaymentDate=(TextView)convertView.findViewById(R.id.tvPaymentDate);
			convertView.setTag(propertydetailHolder);
		}else{
			propertydetailHolder=(PropertyDetailHolder)convertView.getTag();
		}
		PropertyContent adetail=mPropertyContents.get(position);
		propertydetailHolder.tvpropertydetail.setText(adetail.getTitle());
		// The checkbox is set from sbool on every bind, because a recycled view still carries the
		// last row's state.
		if (sbool.get(position)) {
			propertydetailHolder.chkStatus.setChecked(true);
		} else {
			propertydetailHolder.chkStatus.setChecked(false);
		}
		propertydetailHolder.chkStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox toggles its own display on click, so only the stored flag is
				// flipped here to keep the two in step.
				if (sbool.get(position)) {
					sbool.put(position, false);
				} else {
					sbool.put(position, true);
				}
			}
		});	
		propertydetailHolder.tvPaymentDate.setText(adetail.getPropertytime());
		return convertView;
	}

	public class PropertyDetailHolder{
		CheckBox chkStatus;
		ImageView ivSeeStatus;
		TextView tvpropertydetail;
		TextView tvPaymentDate;
	}
}

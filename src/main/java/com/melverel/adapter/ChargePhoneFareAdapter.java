/*
 * Fills a grid of phone top-up amounts from ChargeType entries, each cell showing the name as the
 * amount and the price in 元. Cells are inflated from gv_charge_phone and given their height once,
 * when created. They are then recycled through a ChargeTypeHolder kept in the tag.
 */
package com.melverel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.ui.entity.ChargeType;

import java.util.List;

/**
 * 充话费界面中话费面值信息的适配器
 */
public class ChargePhoneFareAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<ChargeType> mChargetypes;
	private Context mContext;

	public ChargePhoneFareAdapter(Context context,List<ChargeType> chargetypes) {
		this.mContext = context;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mChargetypes = chargetypes;
	}

	@Override
	public int getCount() {
		return mChargetypes==null?0:mChargetypes.size();
	}


	@Override
	public Object getItem(int position) {
		return mChargetypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChargeTypeHolder chargeholder;
		if (convertView==null) {
			chargeholder=new ChargeTypeHolder();
			convertView=mInflater.inflate(R.layout.gv_charge_phone, parent, false);

			// Inflating against the parent gives the root layout params generated by that parent,
			// and under a GridView these are AbsListView.LayoutParams; the height is a quarter of
			// the screen width, so a 1080 px wide screen gives 270 px cells.
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			params.height = DeviceUtil.getScreenWidth(mContext)/4;
			convertView.setLayoutParams(params);

			chargeholder.tvChargeMoney=(TextView) convertView.findViewById(R.id.tvChargeMoney);
			chargeholder.tvSaleMoney=(TextView) convertView.findViewById(R.id.tvSaleMoney);
			convertView.setTag(chargeholder);
		}else {
			chargeholder=(ChargeTypeHolder) convertView.getTag();
		}
		ChargeType ctype=mChargetypes.get(position);
		// The price shows with 元 appended, so 50 becomes 50元.
		if(ctype!=null){
				chargeholder.tvChargeMoney.setText(ctype.getChargetypename());
				chargeholder.tvSaleMoney.setText(ctype.getChargetypeprice()+"元");
		}
		return  convertView;		
	}

	public class ChargeTypeHolder{
		public  TextView tvChargeMoney;
		public  TextView tvSaleMoney;
	}
}

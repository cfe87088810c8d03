/*
 * Fills a grid of data top-up options, each cell showing only a ChargeType's name. Cells come from
 * gv_charge_phoneflow, get their height once when inflated, and are recycled through a
 * ChargeFlowTypeHolder.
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
 * 加油流量界面中流量面值信息的适配器
 */
public class ChargePhoneFareFlowAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<ChargeType> mChargetypes;	
	private Context mContext;

	public ChargePhoneFareFlowAdapter(Context context,List<ChargeType> chargetypes) {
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
		ChargeFlowTypeHolder chargeholder;
		if (convertView==null) {
			chargeholder=new ChargeFlowTypeHolder();
			convertView=mInflater.inflate(R.layout.gv_charge_phoneflow, parent, false);

			// The params come from inflating against the grid parent; the height is a quarter of
			// the screen width, so a 720 px wide screen gives 180 px cells, and recycled cells
			// keep that height.
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			params.height = DeviceUtil.getScreenWidth(mContext)/4;
			convertView.setLayoutParams(params);

			chargeholder.tvChargeFlow=(TextView) convertView.findViewById(R.id.tvChargeFlow);
			convertView.setTag(chargeholder);
		}else {
			chargeholder=(ChargeFlowTypeHolder) convertView.getTag();
		}
		ChargeType aflowtype=mChargetypes.get(position);
		// Only the name is bound; the price on ChargeType is not shown in this grid.
		if(aflowtype!=null){
				chargeholder.tvChargeFlow.setText(aflowtype.getChargetypename());
		}
		return  convertView;		
	}

	public class ChargeFlowTypeHolder{
		public  TextView tvChargeFlow;
	}
}

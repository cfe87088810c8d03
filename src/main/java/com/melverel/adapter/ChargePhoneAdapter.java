/*
 * Lists ChargeType entries as rows of lv_charge_flow, each with a name, a price in 元 and a
 * purchase button. Rows are recycled through a ChargeTypeHolder kept in the view's tag. The
 * button's only action is a CustomAlertView notice.
 */
package com.melverel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.components.CustomAlertView;
import com.melverel.ui.entity.ChargeType;

import java.util.List;

/**
 * 话费加油流量适配器
 */
public class ChargePhoneAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, and a null list gives zero rows.
	 */
	private List<ChargeType> mChargetypes;
	private Context mContext;

	public ChargePhoneAdapter(Context context,List<ChargeType> chargetypes) {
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
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// from the tag.
		if (convertView==null) {
			chargeholder=new ChargeTypeHolder();
			convertView=mInflater.inflate(R.layout.lv_charge_flow, parent, false);
			chargeholder.tvFlowType=(TextView) convertView.findViewById(R.id.tvFlowType);
			chargeholder.tvChargeFlowPrice=(TextView) convertView.findViewById(R.id.tvChargeFlowPrice);
			chargeholder.btnFlowPurchase=(Button) convertView.findViewById(R.id.btnFlowPurchase);
			convertView.setTag(chargeholder);
		}else {
			chargeholder=(ChargeTypeHolder) convertView.getTag();
		}
		ChargeType ctype=mChargetypes.get(position);
		// Text is written only for a non-null entry; the price is the value followed by 元, so 30
		// becomes 30元.
		if(ctype!=null){
				chargeholder.tvFlowType.setText(ctype.getChargetypename());
				chargeholder.tvChargeFlowPrice.setText(ctype.getChargetypeprice()+"元");
		}
		// The listener is set again on every bind and uses nothing from the row, so every button
		// shows the same notice.
		chargeholder.btnFlowPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertView.showAlertView(mContext, "提示", "正在开发中敬请期待", "确定", null, null, null, true);
			}
		});
		return  convertView;
	}

	public class ChargeTypeHolder{
		public TextView tvFlowType;
		public TextView tvChargeFlowPrice;
		public Button btnFlowPurchase;
	}

}

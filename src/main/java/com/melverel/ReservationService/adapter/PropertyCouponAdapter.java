/*
 * Shows property coupons from the inherited list, binding each PropertyCouponModel to a recycled
 * row with validity dates, usage notes, discount and spending rule. A flag chosen at construction
 * switches between two modes. With long-click delete on, rows are styled by use state, and a long
 * press asks for confirmation, then sends a delete request and removes the matching coupon on
 * success. With it off, rows are styled by remaining stock. The web API helper and the loading
 * dialog are created only in delete mode, which is the only mode that uses them.
 */
package com.melverel.ReservationService.adapter;

import android.app.Dialog;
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
import com.melverel.ReservationService.model.PropertyCouponModel;
import com.melverel.components.CustomAlertView;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业优惠券适配器
 * */
public class PropertyCouponAdapter extends CommonListAdapter{

	private boolean hasLongClickDelete = false; //是否需要长按删除优惠券
	private LayoutInflater inflater;
	private Context mContext;
	private URLWebApi webapi;
	private Dialog dialog;
	public PropertyCouponAdapter(Context mContext,boolean hasLongClickDelete){
		super();
		this.mContext=mContext;
		inflater=LayoutInflater.from(mContext);
		this.hasLongClickDelete=hasLongClickDelete;
		// deletecoupon relies on webapi and dialog, and it is reachable only through the
		// long-press listener added in this mode.
		if(hasLongClickDelete==true){
			webapi=new URLWebApi(mContext);
			dialog=Tool.createLoadingDialog(mContext);
		}
	}
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if(convertView==null){
			viewholder=new ViewHolder();
			convertView = inflater.inflate(R.layout.item_propertycoupon, parent,false);
			viewholder.tvTime=(TextView)convertView.findViewById(R.id.tvTime);
			viewholder.tvDetail= (TextView)convertView.findViewById(R.id.tvDetail);
			viewholder.name_money=(TextView)convertView.findViewById(R.id.name_money);
			viewholder.name=(TextView)convertView.findViewById(R.id.name);
			viewholder.relue=(TextView)convertView.findViewById(R.id.relue);
			viewholder.linearBack=(RelativeLayout) convertView.findViewById(R.id.linearBack);
			convertView.setTag(viewholder);
			// The listener is attached once per inflated row, so it reads the coupon from the
			// row's tag at press time instead of capturing a model; the tag is refreshed on every
			// bind below.
			if(hasLongClickDelete==true){
				viewholder.linearBack.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						final PropertyCouponModel deletemodel=(PropertyCouponModel) v.getTag();
						CustomAlertView.showAlertView(mContext, "提示", "你确定要删除此优惠券", "确定",
								new CustomAlertView.OnAlertViewClickListener() {
									public void OnAlertViewClick() {
										deletecoupon(deletemodel.getId());
									}
								},new String[]{"取消"},null,true);
						// Returning true consumes the long press, so no ordinary click follows it.
						return true;
					}
				});
			}
		}else{
			viewholder= (ViewHolder) convertView.getTag();
		}
		PropertyCouponModel model=(PropertyCouponModel)list.get(position);
		// Only the text before the first space of each date is shown, which drops any time part.
		viewholder.tvTime.setText("有限期:" + model.getStart_date().split(" ")[0] + "至"
				+ model.getEnd_date().split(" ")[0]);
		viewholder.tvDetail.setText("使用说明:" + model.getRemark());
		// The discount is prefixed with the money-unit string, and only the first character is
		// enlarged to 17dp.
		SpannableString ss=new SpannableString(mContext.getResources().getString(R.string.money_unit)+model.getDiscount());
		ss.setSpan(new AbsoluteSizeSpan(17, true), 0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewholder.name_money.setText(ss);
		viewholder.name.setText(model.getName());
		viewholder.relue.setText("满" + model.getRule() + "减"
				+ model.getDiscount());
		// Stores the current model for the long-press listener above.
		viewholder.linearBack.setTag(model);
		//添加背景图片
		if(hasLongClickDelete==true){//已领取的优惠券按使用状态显示背景
			// A null use state and any value other than "1" both show the unused background; only
			// "1" shows the used one.
			if(model.getUse_state() == null){
				
				viewholder.linearBack.setBackgroundResource(R.drawable.unused);
			}else if(model.getUse_state().equals("1")){
				
				viewholder.linearBack.setBackgroundResource(R.drawable.overused);
			}else{
				
				viewholder.linearBack.setBackgroundResource(R.drawable.unused);
			}
			
		}else{
			// Remaining stock is parsed as an integer, so a rest of "0" or below shows the robbed
			// background and "3" shows the unused one.
			Integer count=Integer.parseInt(model.getRest());
			if(count<=0){
				viewholder.linearBack.setBackgroundResource(R.drawable.robbed);
			}else{
				viewholder.linearBack.setBackgroundResource(R.drawable.unused);
			}
		}
		return convertView;
	}
	private class ViewHolder{
		TextView tvTime,tvDetail,name_money,name,relue;
		RelativeLayout linearBack;
	}
	
	/**
	 * 删除已经获取的优惠券
	 * */
	private void deletecoupon(String id){
		HttpUtils http=new HttpUtils();
		// The request path, with the coupon id in its query string, is passed through
		// webapi.getParam to build the full URL.
		String url=webapi.getParam("/1.0/propertyFees/deleteMyCoupon?id="+id);
		// The loading dialog is shown before sending and is dismissed first in both callbacks.
		dialog.show();
		final String finalid=id;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				try {
					JSONObject obj=new JSONObject(arg0.result);
					String resultCode=obj.optJSONObject("result").optString("resultCode");
					String resultMessage=obj.optJSONObject("result").optString("resultMessage");
					// Only resultCode "0" removes the coupon; the server's message is toasted
					// either way once the response parses.
					if(resultCode.equals("0")){
						// Removes only the first entry whose id equals the deleted one, then
						// refreshes the rows.
						for (int i = 0; i <list.size(); i++) {
							PropertyCouponModel deletemodel=(PropertyCouponModel)list.get(i);
							if(finalid.equals(deletemodel.getId())){
								list.remove(i);
								break;
							}
						}
						notifyDataSetChanged();
					}
					ToastUtils.showShort(mContext, resultMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

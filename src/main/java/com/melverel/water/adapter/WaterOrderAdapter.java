/*
 * Renders water orders in a list and handles their actions. bindView fills a recycled row from a
 * WaterOrderModel and picks the visible buttons and price blocks from the order's state and
 * water_type. It also wires pay, cancel and detail taps that read the model back from the tapped
 * view's tag. Cancel asks for confirmation, then cancleOrder posts the id, copies the returned
 * state into the matching model and refreshes the list so bindView redraws the row.
 */
package com.melverel.water.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.components.CustomAlertView;
import com.melverel.main.PaymentActivity;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.utils.NoDoubleOnClickListener;
import com.melverel.water.WarterDetail;
import com.melverel.water.model.WaterOrderModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterOrderAdapter extends CommonListAdapter {
	/**
	 * ViewHolder fills tvs index by index from this array, so tvs[0] to tvs[9] in bindView mean
	 * these ids in this order; inserting or reordering an id shifts every index.
	 */
	private int[] tv_ids = { R.id.water_shop_name, R.id.order_state, R.id.water_goods_name, R.id.order_price, R.id.water_payway, R.id.order_num, R.id.warter_allnum, R.id.order_allprice, R.id.tvWaterNum, R.id.tvWaterName };
	private Context mContext;
	private LayoutInflater inflater;
	private URLWebApi webapi;
	/**
	 * One loading dialog shared by all cancel requests, shown before each POST and dismissed in
	 * both callbacks.
	 */
	private Dialog dialog;

	public WaterOrderAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		webapi = new URLWebApi(mContext);
		dialog = Tool.createLoadingDialog(mContext);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_waterorder, null);
			for (int i = 0; i < tv_ids.length; i++) {
				viewholder.tvs[i] = (TextView) convertView.findViewById(tv_ids[i]);
			}
			viewholder.cancle = (Button) convertView.findViewById(R.id.cancle);
			viewholder.pay_btn = (Button) convertView.findViewById(R.id.pay_btn);
			viewholder.rel_btn = (RelativeLayout) convertView.findViewById(R.id.rel_btn);
			viewholder.all_click = (LinearLayout) convertView.findViewById(R.id.all_click);

			viewholder.rlWaterPrice = (RelativeLayout) convertView.findViewById(R.id.rlWaterPrice);
			viewholder.rlWaterAll = (RelativeLayout) convertView.findViewById(R.id.rlWaterAll);
			viewholder.vList = convertView.findViewById(R.id.vList);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final WaterOrderModel model = (WaterOrderModel) list.get(position);
		viewholder.tvs[0].setText(model.getCommunity());
		viewholder.tvs[1].setText(model.getOrder_state());
		viewholder.tvs[2].setText(model.getWater());
		// Defaults for a plain order; the water_type branch below overwrites tvs[2] to tvs[5] for
		// ticket orders, e.g. tvs[5] becomes "￥" plus the total price instead of "x" plus the
		// count.
		viewholder.tvs[3].setText("x" + model.getNum());
		viewholder.tvs[4].setText(model.getPay_type());
		viewholder.tvs[5].setText("x" + model.getNum());
		viewholder.tvs[6].setText("共" + model.getNum() + "件商品");
		viewholder.tvs[7].setText("合计:￥" + model.getTotal_price());
		// State "1" shows the bar with pay, "2" shows the bar but hides pay, and anything else
		// hides the bar; visibility is set in each branch because a recycled row may still carry
		// the previous order's.
		if (model.getState().equals("1")) {
			viewholder.rel_btn.setVisibility(View.VISIBLE);
			viewholder.pay_btn.setVisibility(View.VISIBLE);
		} else if (model.getState().equals("2")) {
			viewholder.rel_btn.setVisibility(View.VISIBLE);
			viewholder.pay_btn.setVisibility(View.GONE);
		} else {
			viewholder.rel_btn.setVisibility(View.GONE);
		}
		// The listener reads the model back from v rather than the position, so a tap acts on the
		// order last bound to this recycled button.
		viewholder.pay_btn.setTag(model);
		viewholder.pay_btn.setOnClickListener(new NoDoubleOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				WaterOrderModel paymodel = (WaterOrderModel) v.getTag();
				Intent intent = new Intent(mContext, PaymentActivity.class);
				intent.putExtra("from", PaymentActivity.FROM_WATER);
				intent.putExtra("out_trade_no", paymodel.getOut_trade_no());
				intent.putExtra("totalmoney", paymodel.getTotal_price());
				mContext.startActivity(intent);
			}
		});
		viewholder.cancle.setTag(model);
		viewholder.cancle.setOnClickListener(new NoDoubleOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				final WaterOrderModel canclemodel = (WaterOrderModel) v.getTag();
				// cancleOrder runs only from the confirm callback, using the id of the model read
				// at tap time.
				CustomAlertView.showAlertView(mContext, "提示", "你确定要取消该订单?", "确定", new CustomAlertView.OnAlertViewClickListener() {
					@Override
					public void OnAlertViewClick() {
						cancleOrder(canclemodel.getId());
					}
				}, new String[] { "取消" }, null, true);
			}
		});
		viewholder.all_click.setTag(model);
		viewholder.all_click.setOnClickListener(new NoDoubleOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				WaterOrderModel detailmodel = (WaterOrderModel) v.getTag();
				Intent intent = new Intent(mContext, WarterDetail.class);
				intent.putExtra("model", detailmodel);
				mContext.startActivity(intent);
			}
		});

		// Ticket orders (water_type "1") show the price and total rows: tvs[2] gets the ticket
		// name, tvs[3] the ticket count, tvs[8] and tvs[9] the water count and name, and tvs[4] is
		// cleared; a null water_type takes the else branch.
		if (model.getWater_type() != null && model.getWater_type().equals("1")) {
			viewholder.rlWaterPrice.setVisibility(View.VISIBLE);
			viewholder.rlWaterAll.setVisibility(View.VISIBLE);
			viewholder.vList.setVisibility(View.VISIBLE);
			viewholder.tvs[3].setText("x" + model.getTicket_num());
			viewholder.tvs[4].setText("");
			viewholder.tvs[5].setText("￥" + model.getTotal_price());

			viewholder.tvs[8].setText("x" + model.getNum());
			viewholder.tvs[9].setText(model.getWater());
			viewholder.tvs[2].setText(model.getTicket());
			// With no water alongside the tickets, the water row and vList are hidden, e.g. num
			// "0" hides them while num "3" shows "x3" in tvs[8].
			if (StringUtil.toInt(model.getNum()) <= 0) {
				viewholder.rlWaterAll.setVisibility(View.GONE);
				viewholder.vList.setVisibility(View.GONE);
			}
		} else {
			// Restores tvs[3] and hides the ticket-only blocks, since a recycled row may last have
			// shown a ticket order.
			viewholder.tvs[3].setText("x" + model.getNum());
			viewholder.rlWaterPrice.setVisibility(View.GONE);
			viewholder.rlWaterAll.setVisibility(View.GONE);
			viewholder.vList.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void cancleOrder(final String id) {
		HttpUtils http = new HttpUtils();
		String url = webapi.get("/1.0/service/cancelOrder");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String arg1) {
				dialog.dismiss();
				// The toast is chosen by ToastUtils from the exception code; no model changes on
				// failure.
				ToastUtils.HttpToast(e.getExceptionCode(), mContext, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(info.result);
					// Only resultCode "0" changes anything; any other code leaves the list as it
					// is and shows no message.
					if (obj.optJSONObject("result").optString("resultCode").equals("0")) {
						ToastUtils.showShort(mContext, "取消成功");
						String state = obj.optJSONObject("obj").optString("state");
						String order_state = obj.optJSONObject("obj").optString("order_state");
						// Updates the first model whose id matches with the server's new state and
						// label, then stops; notifyDataSetChanged re-runs bindView, so a state
						// other than "1" or "2" hides the button bar.
						for (int i = 0; i < list.size(); i++) {
							WaterOrderModel canclemodel = (WaterOrderModel) list.get(i);
							if (canclemodel.getId().equals(id)) {
								canclemodel.setState(state);
								canclemodel.setOrder_state(order_state);
								break;
							}
						}
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class ViewHolder {
		TextView[] tvs = new TextView[tv_ids.length];
		View vList;
		RelativeLayout rel_btn;
		LinearLayout all_click;
		Button cancle;
		Button pay_btn;
		RelativeLayout rlWaterPrice, rlWaterAll;
	}
}

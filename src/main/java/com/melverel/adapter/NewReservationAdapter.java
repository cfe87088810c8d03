/*
 * Binds reservation orders to list rows and handles their cancel, pay and detail actions. getView
 * shows each order's state and first project name, then builds one sub-row per distinct sub_name
 * through createView, merging details that share a sub_name. It then picks the visible buttons
 * from the order state and how near the reservation start is. The row and both buttons each get a
 * MyClickListener holding the order, which acts on the clicked view's tag. Cancelling asks for
 * confirmation, then cancleBill calls the server and updates or removes the order according to
 * new_type.
 */
package com.melverel.adapter;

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

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.ReservationService.ReservationFragment;
import com.melverel.ReservationService.ReservationInfoActivity;
import com.melverel.ReservationService.ReservationServiceModel;
import com.melverel.components.CustomAlertView;
import com.melverel.main.PaymentActivity;
import com.melverel.ui.entity.ReservationServiceDetailTimeModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.util.Util;
import com.melverel.utils.NoDoubleOnClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewReservationAdapter extends CommonAdapter {
    private Context mcontext;


    /**
     * One loading dialog serves every cancel request: cancleBill shows it before sending and
     * dismisses it in both the success and failure callbacks.
     */
    private Dialog dialog;
    private URLWebApi webApi;
    private LayoutInflater inflater;
    private ReservationFragment fragmeng;
    /**
     * Detail dates carry no time part, so a parsed date is midnight of that day in the default
     * time zone; the cancel deadline in getView counts from that instant.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Read only by cancleBill. With "0" a cancelled order stays and takes its new state from the
     * response, with "2" it is removed from the list, and any other value leaves the list data as
     * it was.
     */
    private String new_type;

    public String getNew_type() {
        return new_type;
    }

    public void setNew_type(String new_type) {
        this.new_type = new_type;
    }

    /**
     * The inflater, API helper and loading dialog are created once from the given context; the
     * fragment is kept to start the detail screen so the result returns to it.
     */
    public NewReservationAdapter(Context mcontext, ReservationFragment fragmeng, String new_type) {
        this.mcontext = mcontext;
        this.fragmeng = fragmeng;
        this.new_type = new_type;
        inflater = LayoutInflater.from(mcontext);
        webApi = new URLWebApi(mcontext);

        dialog = Tool.createLoadingDialog(mcontext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 页面
        ViewHolder holder = null;
        // A new row inflates item_service and caches its views in a ViewHolder stored as the row's
        // tag. Recycled rows reuse that holder, so every per-row value below must be reset or
        // overwritten on each bind.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_service, null);
            holder.paystate = (TextView) convertView.findViewById(R.id.paystate);

            holder.changguan_name = (TextView) convertView.findViewById(R.id.changguan_name);

            holder.contenttime = (LinearLayout) convertView.findViewById(R.id.contenttime);

            holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
            holder.btn2 = (Button) convertView.findViewById(R.id.btn2);

            holder.rel_btn = (RelativeLayout) convertView.findViewById(R.id.rel_btn);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReservationServiceModel model = (ReservationServiceModel) list.get(position);

        holder.paystate.setText(model.getState_name());

        // The project name comes from the first detail only; with no details the name text is left
        // as it was.
        ReservationServiceDetailTimeModel childermodel = null;
        if (model.getDetail() != null && model.getDetail().size() > 0) {
            childermodel = model.getDetail().get(0);
        }
        if (childermodel != null) {
            holder.changguan_name.setText(childermodel.getProject_name());
        }

        // Clearing the sub-rows, the sub_name map and the running total restarts the merge for
        // this order. Without it a recycled row would keep the previous order's lines and add this
        // order's prices to them.
        holder.contenttime.removeAllViews();
        holder.viewmap.clear();
        holder.totalprice=0;

        // 30 marks "no hour slot found": the loop lowers it to the smallest number after "hour" in
        // any detail's attr, e.g. "hour14" and "hour9" leave 9. An attr that starts with "hour"
        // without an integer after it makes parseInt throw.
        int minstime = 30;
        for (int i = 0; model.getDetail() != null && i < model.getDetail().size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = DeviceUtil.dip2px(mcontext, 1);
            View view = createView(model.getDetail().get(i),holder);
            // createView returns null when the detail was merged into an existing sub-row, so only
            // the first detail per sub_name adds a view.
            if (view != null) {
                holder.contenttime.addView(view, params);
            }

            if (model.getDetail().get(i).getAttr().startsWith("hour")) {
                int nowtime = Integer.parseInt(model.getDetail().get(i).getAttr().replace("hour", ""));
                if (nowtime < minstime) {
                    minstime = nowtime;
                }

            }
        }
        holder.rel_btn.setVisibility(View.VISIBLE);
        // Unpaid order: only the cancel button shows; the pay button gets its text and "paymoney"
        // tag but stays hidden.
        if (model.getState().equals("1")) {//支付
            holder.btn2.setVisibility(View.GONE);
            holder.btn2.setText("付款");
            holder.btn2.setTag("paymoney");
            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn1.setText("取消订单");
            holder.btn1.setTag("cancle");

        } else if (model.getState().equals("2")) {//已经支付
            // Paid order: cancel is offered only while more than 24 hours remain before the
            // reservation start; otherwise the whole button bar is hidden.
            holder.btn2.setVisibility(View.GONE);

            if (model.getDetail() != null && model.getDetail().size() > 0) {
                try {
                    long yuyuetimes = sdf.parse(model.getDetail().get(0).getDate()).getTime();

                    // With no hour slot the start is midnight of the first detail's date. Cancel
                    // therefore disappears once the current time reaches midnight at the start of
                    // the previous day.
                    if (minstime == 30) {
                        if (System.currentTimeMillis()+24*60*60*1000>= yuyuetimes) {

                            holder.btn1.setVisibility(View.GONE);
                            holder.rel_btn.setVisibility(View.GONE);

                            holder.btn1.setText("取消订单");
                            holder.btn1.setTag("cancle");
                        }
                        else{
                            holder.btn1.setVisibility(View.VISIBLE);
                            holder.btn1.setText("取消订单");
                            holder.btn1.setTag("cancle");
                        }
                    }

                    else {
                        // With an hour slot the start is midnight plus (minstime - 1) hours. For
                        // "hour9" that is 8 hours, or 28,800,000 ms, so cancel is hidden from
                        // 08:00 on the day before onward.
                        long yuyueday = yuyuetimes +( minstime-1) * 60* 60 * 1000;
                        if (System.currentTimeMillis()+24*60*60*1000>= yuyueday) {
                            holder.btn1.setVisibility(View.GONE);
                            holder.rel_btn.setVisibility(View.GONE);

                            holder.btn1.setText("取消订单");
                            holder.btn1.setTag("cancle");
                        }
                        else{
                            holder.btn1.setVisibility(View.VISIBLE);
                            holder.btn1.setText("取消订单");
                            holder.btn1.setTag("cancle");
                        }
                    }

                } catch (ParseException e) {
                    // A date that cannot be parsed leaves cancel available.
                    e.printStackTrace();
                    holder.btn1.setVisibility(View.VISIBLE);
                    holder.btn1.setText("取消订单");
                    holder.btn1.setTag("cancle");
                }
            }
        } else {
            // Every other state hides both buttons and the bar.
            holder.btn1.setVisibility(View.GONE);
            holder.btn2.setVisibility(View.GONE);
            holder.rel_btn.setVisibility(View.GONE);
        }

        // New listeners are made on each bind and hold this position's order, so a recycled row
        // acts on the order it now shows.
        holder.btn1.setOnClickListener(new  MyClickListener(model));
        holder.btn2.setOnClickListener(new  MyClickListener(model));
        convertView.setOnClickListener(new MyClickListener(model));
        return convertView;

    }

    //创建
    private View createView(ReservationServiceDetailTimeModel model,ViewHolder holder) {
        // Returns a new sub-row for the first detail of a sub_name and records it in
        // holder.viewmap; later details with that sub_name update the sub-row and return null.
        // Example: prices "50" and "30" under one sub_name give one sub-row tagged 80.0 with two
        // time lines, and totalprice 80.
        View view=null;
        if(holder.viewmap.containsKey(model.getSub_name())){
            View lastview=holder.viewmap.get(model.getSub_name());

                TextView goods_price=(TextView) lastview.findViewById(R.id.goods_price);;
                TextView goods_time=(TextView) lastview.findViewById(R.id.goods_time);
                // holder.totalprice sums every detail of the order seen so far, while the merged
                // row's price is rewritten with the sum for its own sub_name, kept in the row's
                // tag. parseDouble throws on a null or non-numeric price.
                holder.totalprice= StringUtil.add(holder.totalprice,Double.parseDouble(model.getPrice()));
                double subtotal= StringUtil.add((Double) lastview.getTag(),Double.parseDouble(model.getPrice()));
                lastview.setTag(subtotal);
                goods_price.setText(Util.changeFormat(subtotal)+"元");
                String message=goods_time.getText().toString();
                goods_time.setText(message+"\n"+model.getDate()+" "+model.getAttr_mean());
        }
        else{
            view=inflater.inflate(R.layout.item_reservation_goods,null);
            TextView goods_address=(TextView) view.findViewById(R.id.goods_address);
            TextView goods_price=(TextView) view.findViewById(R.id.goods_price);
            TextView goods_time=(TextView) view.findViewById(R.id.goods_time);
            holder.totalprice= StringUtil.add(holder.totalprice,Double.parseDouble(model.getPrice()));
            goods_price.setText(Util.changeFormat(Double.parseDouble(model.getPrice()))+"元");
            // This Double tag seeds the per-sub_name subtotal that a later merge reads back.
            view.setTag(Double.parseDouble(model.getPrice()));
            goods_time.setText(model.getDate()+" "+model.getAttr_mean());
            goods_address.setText(model.getSub_name());

            holder.viewmap.put(model.getSub_name(),view);
        }

        return  view;
    }

    private class ViewHolder {
        TextView paystate;
        TextView changguan_name;
        LinearLayout contenttime;
        Button btn1, btn2;
        RelativeLayout rel_btn;
        /**
         * Maps each sub_name to its sub-row for the bind in progress; getView clears it first.
         */
        Map<String,View> viewmap=new HashMap<>();
        /**
         * Running sum of every detail price of the bound order, reset on each bind.
         */
        double totalprice=0;

    }


    /**
     * Handles taps on the row, btn1 and btn2 for one order and chooses the action from the clicked
     * view's tag.
     */
    private class MyClickListener extends NoDoubleOnClickListener {
        private ReservationServiceModel bill_idmodel;

        public MyClickListener(ReservationServiceModel bill_idmodel) {
            this.bill_idmodel = bill_idmodel;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // The row's own tag is its ViewHolder, whose text matches neither string, so tapping
            // the row falls through to the detail screen.
            final String tag = v.getTag().toString();
            if (tag.equals("cancle")) {
                CustomAlertView.showAlertView(mcontext, "提示", "你确定要取消订单吗?",
                        "确定",
                        new CustomAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick() {
                                // Only the confirm button of the alert leads to cancleBill.
                                cancleBill(bill_idmodel.getId());
                            }

                        }, new String[]{"取消"}, null, true);

            } else if (tag.equals("paymoney")) {
                // The payment screen gets the order's trade number, its total price and a marker
                // that the payment comes from a reservation.
                Intent intent = new Intent(mcontext, PaymentActivity.class);
                intent.putExtra("out_trade_no", bill_idmodel.getOut_trade_no());
                intent.putExtra("from", PaymentActivity.FROM_RESERVATION);
                intent.putExtra("totalmoney", bill_idmodel.getTotal_price());
                mcontext.startActivity(intent);
            } else {
                Intent intent = new Intent(mcontext, ReservationInfoActivity.class);
                intent.putExtra("id", bill_idmodel.getId());
                // Started through the fragment with request code 1, so the fragment rather than
                // its activity receives the result.
                fragmeng.startActivityForResult(intent, 1);
            }

        }

    }


    /**
     * Sends a GET to cancelReserve with the order id. On resultCode "0" it finds the order with
     * that id, updates or removes it according to new_type and refreshes the list. The server's
     * resultMessage is toasted whether or not the cancel succeeded; a network failure toasts from
     * the exception code instead.
     */
    private void cancleBill(final String id) {
        final HttpUtils http = new HttpUtils();
        String url = webApi.getParam("/1.0/reserve/cancelReserve?id=" + id);
        dialog.show();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                ToastUtils.HttpToast(arg0.getExceptionCode(), mcontext, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dialog.dismiss();
                try {
                    // A response without result, resultCode or resultMessage throws JSONException,
                    // which is only logged, so no toast appears.
                    JSONObject obj = new JSONObject(arg0.result);
                    JSONObject result = obj.getJSONObject("result");
                    String resultCode = result.getString("resultCode");
                    String resultMessage = result.getString("resultMessage");
                    if (resultCode.equals("0")) {//取消订单如果成功将对应的的来源改变
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                ReservationServiceModel model = (ReservationServiceModel) list.get(i);
                                if (model.getId().equals(id)) {
                                    if (new_type.equals("0")) {//全部
                                        String state = obj.optJSONObject("obj").optString("state");
                                        model.setState(state);
                                        String state_name = obj.optJSONObject("obj").optString("state_name");
                                        model.setState_name(state_name);
                                    } else if (new_type.equals("2")) {//是待使用 取消后移除
                                        // The break right after the removal stops the index loop
                                        // from going on over the shifted list.
                                        list.remove(model);
                                    }
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                    ToastUtils.showShort(mcontext, resultMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Shows the details of one reservation order, looked up through the reserve/orderView endpoint by
 * the "id" intent extra. The user can cancel the order or open its verification code as a QR code.
 * onCreate binds the views, wires the clicks and starts loadData. A successful response fills
 * model, and initData writes the summary fields, builds one block per site name and decides
 * whether cancelling is still allowed. cancleBill sends the cancellation and passes the new state
 * back to the caller through setResult, and the code popup reads the same model.
 */
package com.melverel.ReservationService;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.google.zxing.WriterException;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.ui.entity.ReservationServiceDetailTimeModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.utils.EncodingHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationInfoActivity extends CommonActivity {
    private LinearLayout all_layout, reservation_detail_ll;
    private URLWebApi webapi;
    private Context mContext;
    private Dialog dialog;
    private Button cancle_btn;
    /**
     * Summary text views in the order initData fills them. Index 5 is the state field that
     * cancleBill updates, so reordering this array must be matched in both places.
     */
    private int tv_ids[] = new int[]{
            R.id.reservation_categoty,
            R.id.reservation_date,
            R.id.reservation_totle_money,
            R.id.reservation_bill_number,
            R.id.reservation_create_time,
            R.id.reservation_state,
            R.id.commuinity_name
    };
    private TextView tvs[] = new TextView[tv_ids.length];
    private LayoutInflater inflater;
    /**
     * Detail blocks keyed by site name, so rows that share a name are merged into one block.
     */
    private Map<String, View> viewmap = new HashMap<>();
    private TextView tvCode;
    private ImageView imgCode;
    private SelectPopWindow popupWindow;
    /**
     * A parsed date is midnight in the device time zone at the start of the booked day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Smallest hour offset among the detail rows, starting at 30. initData treats a value still at
     * 30 as the case with no offset.
     */
    private int minstime = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservationinfo);
        set_Title("订单详情");
        initViews();
        initEvents();
        loadData();
    }

    private void initEvents() {
        cancle_btn.setOnClickListener(onclick);
        imgCode.setOnClickListener(onclick);
    }

    private void initViews() {
        mContext = this;
        webapi = new URLWebApi(this);
        dialog = Tool.createLoadingDialogCanCancle(this);
        inflater = LayoutInflater.from(mContext);
        all_layout = (LinearLayout) findViewById(R.id.all_layout);
        reservation_detail_ll = (LinearLayout) findViewById(R.id.reservation_detail_ll);
        cancle_btn = (Button) findViewById(R.id.btn_cancle);
        for (int i = 0; i < tvs.length; i++) {
            tvs[i] = (TextView) findViewById(tv_ids[i]);
        }
        tvCode = (TextView) findViewById(R.id.tvCode);
        imgCode = (ImageView) findViewById(R.id.imgCode);
    }

    private void loadData() {
        HttpUtils http = new HttpUtils();
        String url = webapi.getParam("/1.0/reserve/orderView?id=" + getIntent().getStringExtra("id"));
        // The loading dialog is dismissed in both callbacks.
        dialog.show();
        LogUtil.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(),mContext,0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    JSONObject object = obj.optJSONObject("result");
                    // Only resultCode "0" counts as found. Any other code, or a body that fails to
                    // parse, shows an alert whose button closes the screen.
                    if (object.optString("resultCode").equals("0")) {
                        model = new ReservationServiceModel();
                        JSONObject resultobj = obj.optJSONObject("obj");
                        model.setDatas(resultobj);
                        initData();
                    } else {
                        CustomAlertView.showAlertView(mContext, "提示", "查找订单详情失败", "确定", new CustomAlertView.OnAlertViewClickListener() {
                            @Override
                            public void OnAlertViewClick() {
                                finish();
                            }
                        }, null, null, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomAlertView.showAlertView(mContext, "提示", "查找订单详情失败", "确定", new CustomAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick() {
                            finish();
                        }
                    }, null, null, false);
                }
            }
        });

    }

    private void initData() {
        if (model != null) {
            tvCode.setText(getText(model.getVer_code()));
            List<ReservationServiceDetailTimeModel> detail = model.getDetail();
            // Each entry goes to the text view at the same index in tv_ids. Project, date and
            // community come from the first detail row and fall back to empty text when there are
            // no rows.
            String message[] = new String[]{
                    detail != null && detail.size() > 0 ? detail.get(0).getProject_name() : "",
                    detail != null && detail.size() > 0 ? detail.get(0).getDate() : "",
                    model.getTotal_price() + "元",
                    model.getId(),
                    model.getCreate_time(),
                    model.getState_name(),
                    detail != null && detail.size() > 0 ? detail.get(0).getCommunity() : ""
            };
            for (int i = 0; i < tvs.length; i++) {
                // Text views beyond the length of message are blanked instead of indexed past the
                // array.
                if (i < message.length) {
                    tvs[i].setText(message[i]);
                } else {
                    tvs[i].setText("");
                }
            }
            View view;
            if (detail != null && detail.size() > 0) {
                for (int i = 0; i < detail.size(); i++) {
                    view = createView(detail.get(i));
                    if (view != null) {
                        reservation_detail_ll.addView(view);
                    }
                    // Keeps the minimum of the hourN values, capped at 30: rows hour4 and hour2
                    // leave minstime at 2.
                    if (detail.get(i).getAttr().startsWith("hour")) {
                        int nowtime = Integer.parseInt(detail.get(i).getAttr().replace("hour", ""));
                        if (nowtime >= minstime) {
                            nowtime = minstime;
                        }
                        minstime = nowtime;
                    }
                }
                // Any state other than "1" or "2" disables cancelling, "1" enables it, and for "2"
                // it depends on how close the booked date is. All of this is skipped when there
                // are no detail rows, so the button keeps its layout default.
                if (!model.getState().equals("1") && !model.getState().equals("2")) {
                    cancle_btn.setEnabled(false);
                } else if (model.getState().equals("2")) {
                    try {
                        long yuyuetimes = sdf.parse(model.getDetail().get(0).getDate()).getTime();
                        // With no hour offset, cancelling ends one day (86400000 ms) before
                        // midnight of the booked date: for a booking on the 10th, the button is
                        // disabled from the start of the 9th.
                        if (minstime == 30) {
                            if (System.currentTimeMillis() + 86400000L >= yuyuetimes) {
                                cancle_btn.setEnabled(false);
                            }else {
                                cancle_btn.setEnabled(true);
                            }
                        } else {
                            // Otherwise the deadline is minstime minus one hours into the booked
                            // day, checked one day ahead: minstime 10 gives 09:00 on the booked
                            // day, so cancelling is allowed until 09:00 the day before. The
                            // product fits in an int for minstime up to 30.
                            long yuyueday = yuyuetimes + (minstime - 1) * 60 * 60 * 1000;
                            long nowday = System.currentTimeMillis() + 86400000L;
                            if (nowday >= yuyueday) {
                                cancle_btn.setEnabled(false);
                            }else {
                                cancle_btn.setEnabled(true);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // A date that cannot be parsed leaves cancelling allowed.
                        cancle_btn.setEnabled(true);
                    }

                } else if (model.getState().equals("1")) {
                    cancle_btn.setEnabled(true);
                }
            }

            // The content stays hidden until an order has been bound.
            all_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new view only for the first row with a given site name. Later rows with that name
     * add a line to the existing block and return null, so the caller adds nothing; rows A, A, B
     * give two blocks, with two lines under A.
     */
    private View createView(ReservationServiceDetailTimeModel detailmodel) {
        View view = null;
        if (viewmap.containsKey(detailmodel.getSub_name())) {
            TextView reservation_time = (TextView) viewmap.get(detailmodel.getSub_name()).findViewById(R.id.reservation_time);
            String message = reservation_time.getText().toString();
            reservation_time.setText(message + "\n" + detailmodel.getAttr_mean() + "\t\t" + detailmodel.getPrice() + "元");
        } else {
            // Inflated without a parent; initData attaches it to reservation_detail_ll.
            view = inflater.inflate(R.layout.item_reservation_changdi, null);
            TextView reservation_chang_name = (TextView) view.findViewById(R.id.reservation_chang_name);
            reservation_chang_name.setText(detailmodel.getSub_name());
            TextView reservation_time = (TextView) view.findViewById(R.id.reservation_time);
            reservation_time.setText(detailmodel.getAttr_mean() + "\t\t" + detailmodel.getPrice() + "元");
            viewmap.put(detailmodel.getSub_name(), view);
        }

        return view;
    }

    private ReservationServiceModel model;

    /**
     * Cancel asks for confirmation before cancleBill runs. The code image opens the popup only
     * when a loaded order has a code.
     */
    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        if (v == cancle_btn) {
            CustomAlertView.showAlertView(this, "提示", "你确定要取消订单吗?", "确定", new CustomAlertView.OnAlertViewClickListener() {
                @Override
                public void OnAlertViewClick() {
                    cancleBill();
                }
            }, new String[]{"取消"}, null, true);
        } else if (v == imgCode) {
            if (model != null && model.getVer_code() != null) {
                popupWindow = new SelectPopWindow(this);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Needs model to be loaded. The click listener is removed while the request runs, so repeated
     * taps send nothing. It is restored on failure or a non-zero resultCode; after a successful
     * cancel the button stays disabled.
     */
    private void cancleBill() {
        HttpUtils http = new HttpUtils();
        String url = webapi.getParam("/1.0/reserve/cancelReserve?id=" + model.getId());
        dialog.show();
        cancle_btn.setOnClickListener(null);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                cancle_btn.setOnClickListener(onclick);
                ToastUtils.HttpToast(error.getExceptionCode(),mContext,0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    JSONObject result = obj.getJSONObject("result");
                    String resultCode = result.getString("resultCode");
                    String resultMessage = result.getString("resultMessage");
                    if (resultCode.equals("0")) {
                        cancle_btn.setEnabled(false);
                        String state = obj.optJSONObject("obj").optString("state");
                        String state_name = obj.optJSONObject("obj").optString("state_name");
                        // 更新订单状态一栏（reservation_state）
                        tvs[5].setText(state_name);
                        Intent data = new Intent();
                        data.putExtra("id", model.getId());
                        data.putExtra("state", state);
                        data.putExtra("state_name", state_name);
                        // Result code 1 with the extras id, state and state_name is what
                        // ReservationFragment.onActivityResult reads to update or remove the row.
                        setResult(1, data);
                    } else {
                        cancle_btn.setOnClickListener(onclick);
                    }
                    // The server's message is shown for both success and refusal.
                    ToastUtils.showShort(mContext, resultMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for this screen starts here and ends in onPause, so the two pairs of calls
        // must stay matched.
        MobclickAgent.onPageStart("MeServiceReservation");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeServiceReservation");
        MobclickAgent.onPause(this);
    }

    /**
     * 显示验证码及其二维码的弹窗
     */
    class SelectPopWindow extends PopupWindow {
        private Context mContext = null;
        private View popupWindow_view = null;

        /**
         * Full-screen, focusable popup that reads the outer model, so it may only be built while
         * model and its code are non-null, as onMyClick checks.
         */
        @SuppressWarnings("static-access")
        public SelectPopWindow(Context context) {
            super(context);
            mContext = context;
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            LayoutInflater inflater = getLayoutInflater();
            popupWindow_view = inflater.inflate(R.layout.popwindow_code,
                    null, false);
            setContentView(popupWindow_view);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setBackgroundDrawable(dw);

            ImageView imgCode = (ImageView) popupWindow_view.findViewById(R.id.imgCode);
            LinearLayout llLayout = (LinearLayout) popupWindow_view.findViewById(R.id.layout);
            TextView tvCode = (TextView) popupWindow_view.findViewById(R.id.tvCode);
            tvCode.setText("验证码:" + getText(model.getVer_code()));
            try {
                // A WriterException leaves the image empty while the code text is still shown.
                Bitmap bitmap = EncodingHandler.createQRCode(getText(model.getVer_code()), 600);
                imgCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
            }
            // The empty click listener makes the inner layout consume its own touches, so taps on
            // the content never reach the root's touch listener and the popup stays open.
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Touches that reach the root outside the content dismiss the popup and clear the
            // outer reference; onMyClick builds a new popup each time.
            popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    return false;
                }
            });
        }
    }
}

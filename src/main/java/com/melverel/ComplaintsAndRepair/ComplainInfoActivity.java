/*
 * Shows the full details of one complaint or repair request and lets its submitter rate how it was
 * handled. The record passed in the "model" extra supplies only the id. GetData fetches the full
 * record, replaces model with it, fills the list header through initData, and then calls
 * updateStatus to delete the matching local Complain rows. The user taps one of two radio buttons
 * to set type, and the confirm button posts type with the comment text. On success the screen
 * switches to its evaluated state and returns the result to the caller.
 */
package com.melverel.ComplaintsAndRepair;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.photoview.ViewPagerActivity;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉详情
 */
public class ComplainInfoActivity extends CommonActivity {

	private TextView tvName = null;
	private TextView tvAddress = null;
	private TextView tvTel = null;
	private TextView tvcategory = null;
	private TextView tvtimes = null;
	private TextView tvchengdu = null;
	private TextView tvjutiaddress = null;
	private TextView tvproblemcategory = null;
	private TextView tvweixiucategory = null;
	private TextView tvyuyuetime = null;
	private TextView tvInfo = null;
	private RadioButton btn_pingjia;
	private RadioButton btn_pingjiatrue;
	private TextView userfankui;
	private TextView tvcontent = null;

	private TextView didian_tv;
	private TextView shijian_tv;

	private TextView pinlv_tv;

	private TextView xiangqing_tv;

	private LinearLayout chengdu_lin;

	private RefreshListView listView = null;// 列表
	private LinearLayout hearderViewLayout = null;

	private Context mContext = null;
	private TextView result;
	private TextView fankuiyijian;
	// 图片宽度
	private int imageWidth;

	private ComplaintsModel model;
	private URLWebApi webApi;
	private Dialog loadingdialog;
	private LinearLayout imageslin;
	private LinearLayout chuli_lin;
	private LinearLayout userfankui_ll;
	private LinearLayout fankuiyijian_ll;
	private LinearLayout weixiucategory_lin;
	private RelativeLayout pingjia_rela;
	private EditText edit;
	private Button btn_sure;
	private DbUtils db;
	/**
	 * Evaluation value sent as evaluate_state: "1" for satisfied, "-1" for not satisfied; it stays
	 * "1" if the user confirms without tapping either radio button.
	 */
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_complaints_info);
		set_Title("表单详情");
		initViews();
		initEvents();
	}

	/**
	 * 更新状态
	 */
	private void updateStatus() {
		List<ComplaintsModel> list = new ArrayList<ComplaintsModel>();
		// Opens the xUtils database on each call and keeps the handle in the db field.
		db = DbUtils.create(this);
		if (model != null) {
			try {
				// mlist is an in-memory snapshot, so deleting rows inside the loop does not shift
				// the indexes being iterated.
				List<Complain> mlist = db.findAll(Complain.class);
				if (mlist != null) {
					for (int x = 0; x < mlist.size(); x++) {
						// Matches local records of type "1" whose complain_id equals this record's
						// id, and deletes each one by its own numeric id.
						if (mlist.get(x).getType().equals("1") && mlist.get(x).getComplain_id().equals(model.getId())) {
							// Only the in-memory model is changed here; nothing writes the read
							// flag back to the server.
							model.setIsRead(0);
							db.delete(Complain.class,
									WhereBuilder.b("id", "=", Integer.valueOf(mlist.get(x).getId())));
						}
					}

				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	// 提交满意和不满意的值
	private void UpdateDates(final String comment) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("evaluate_state", type);
		params.addBodyParameter("evaluate_note", comment);
		params.addBodyParameter("id", model.getId());
		// Fixed "1", the same type value used by the view request in GetData.
		params.addBodyParameter("type", "1");
		String url = webApi.postParam("/1.0/complain/complainComment");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Dismisses the dialog that onStart showed, so it does not stay on screen after a
				// failure.
				loadingdialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(),
						ComplainInfoActivity.this, 0);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadingdialog.dismiss();
				String responseText = arg0.result;
				try {
					JSONObject obj = new JSONObject(responseText);
					String resultCode = obj.optJSONObject("result").getString(
							"resultCode");
					// Only resultCode "0" updates the screen; for any code the server's
					// resultMessage is still shown by the toast below.
					if ("0".equals(resultCode)) {
						pingjia_rela.setVisibility(View.GONE);
						tvInfo.setText("已处理，已经评价");
						fankuiyijian_ll.setVisibility(View.VISIBLE);
						Intent intnet = new Intent();
						// onMyClick only ever sets type to "1" or "-1", so one of these two
						// branches always fills the label.
						if (type.equals("1")) {
							intnet.putExtra("evaluate_state", "满意");
							userfankui.setText("满意");
						} else if (type.equals("-1")) {
							intnet.putExtra("evaluate_state", "不满意");
							userfankui.setText("不满意");
						}
						intnet.putExtra("evaluate_note", comment);
						fankuiyijian.setText(comment);
						// The result code is the complaint id parsed as an int, not RESULT_OK, so
						// the caller must match on that id; for example id "42" returns result
						// code 42.
						setResult(
								Integer.valueOf(model.getId()).intValue(),
								intnet);

					}
					ToastUtils.showShort(ComplainInfoActivity.this, obj
							.optJSONObject("result").getString("resultMessage"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				super.onStart();
				loadingdialog.show();
			}

		});
	}

	private void initEvents() {
		// onMyClick tells these three views apart by reference.
		btn_pingjia.setOnClickListener(onclick);
		btn_pingjiatrue.setOnClickListener(onclick);
		btn_sure.setOnClickListener(onclick);
	}

	private void initViews() {
		model = (ComplaintsModel) this.getIntent().getSerializableExtra(
				"model");
		webApi = new URLWebApi(this);
		mContext = this;
		// Four square thumbnails fit in a row: the screen width less 10dp, divided by 4 with
		// integer division. If dip2px returns 30, a 1080-pixel screen gives (1080-30)/4 = 262.
		imageWidth = (DeviceUtil.getScreenWidth(this) - DeviceUtil.dip2px(this,
				10)) / 4;
		loadingdialog = Tool.createLoadingDialog(this);

		listView = (RefreshListView) this.findViewById(R.id.list_view);
		// Every detail view lives in this header, inflated without a parent, so the lookups below
		// search the header and not the activity layout.
		hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_complaints_info, null);
		tvName = (TextView) hearderViewLayout.findViewById(R.id.tvName);
		tvAddress = (TextView) hearderViewLayout.findViewById(R.id.tvAddress);
		tvTel = (TextView) hearderViewLayout.findViewById(R.id.tvTel);
		tvcategory = (TextView) hearderViewLayout.findViewById(R.id.tvcategory);
		tvtimes = (TextView) hearderViewLayout.findViewById(R.id.tvtimes);
		tvchengdu = (TextView) hearderViewLayout.findViewById(R.id.tvchengdu);
		tvjutiaddress = (TextView) hearderViewLayout
				.findViewById(R.id.tvjutiaddress);
		tvproblemcategory = (TextView) hearderViewLayout
				.findViewById(R.id.tvproblemcategory);
		weixiucategory_lin = (LinearLayout) hearderViewLayout
				.findViewById(R.id.weixiucategory_lin);

		tvweixiucategory = (TextView) hearderViewLayout
				.findViewById(R.id.tvweixiucategory);
		tvyuyuetime = (TextView) hearderViewLayout
				.findViewById(R.id.tvyuyuetime);
		tvcontent = (TextView) hearderViewLayout.findViewById(R.id.tvcontent);
		imageslin = (LinearLayout) hearderViewLayout
				.findViewById(R.id.imageslin);
		btn_pingjia = (RadioButton) hearderViewLayout
				.findViewById(R.id.btn_pingjia);
		btn_pingjiatrue = (RadioButton) hearderViewLayout
				.findViewById(R.id.btn_pingjiatrue);
		tvInfo = (TextView) hearderViewLayout.findViewById(R.id.tvInfo);
		result = (TextView) hearderViewLayout.findViewById(R.id.result);
		userfankui = (TextView) hearderViewLayout.findViewById(R.id.userfankui);
		fankuiyijian = (TextView) hearderViewLayout
				.findViewById(R.id.fankuiyijian);
		chuli_lin = (LinearLayout) hearderViewLayout
				.findViewById(R.id.chuli_lin);
		userfankui_ll = (LinearLayout) hearderViewLayout
				.findViewById(R.id.userfankui_ll);
		fankuiyijian_ll = (LinearLayout) hearderViewLayout
				.findViewById(R.id.fankuiyijian_ll);
		pingjia_rela = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.pingjia_rela);
		edit = (EditText) hearderViewLayout.findViewById(R.id.pingjia_edit);
		btn_sure = (Button) hearderViewLayout.findViewById(R.id.sure);

		pinlv_tv = (TextView) hearderViewLayout.findViewById(R.id.pinlv_tv);
		chengdu_lin = (LinearLayout) hearderViewLayout
				.findViewById(R.id.chengdu_lin);
		shijian_tv = (TextView) hearderViewLayout.findViewById(R.id.shijian_tv);
		didian_tv = (TextView) hearderViewLayout.findViewById(R.id.didian_tv);
		xiangqing_tv = (TextView) hearderViewLayout
				.findViewById(R.id.xiangqing_tv);

		listView.addHeaderView(hearderViewLayout);
		// The adapter is empty, so the list has no rows and shows only the header holding the
		// details.
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1));

		// The request starts before initEvents attaches the listeners, but the evaluation panel
		// stays hidden until the response arrives.
		GetData();
	}

	private void GetData() {
		// Without a model extra no request is made, and the header stays empty.
		if (model != null) {
			HttpUtils http = new HttpUtils();
			String url = webApi.getParamById("/1.0/complain/view", "id="+ model.getId() + "&type=1");
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					loadingdialog.dismiss();
					ToastUtils.HttpToast(arg0.getExceptionCode(),ComplainInfoActivity.this, 0);

				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					loadingdialog.dismiss();
					String responseText = arg0.result;
					try {
						JSONObject obj = new JSONObject(responseText);
						String resultCode = obj.optJSONObject("result").getString("resultCode");
						if ("0".equals(resultCode)) {
							// The passed-in model is replaced only when the response carries
							// "obj"; initData then renders it, and updateStatus uses the fresh id.
							if (obj.optJSONObject("obj") != null) {
								model = new ComplaintsModel();
								model.setDatas(obj.optJSONObject("obj"));
								initData();
								updateStatus();
							}
						} else {
							ToastUtils.showShort(ComplainInfoActivity.this, obj
									.optJSONObject("result").getString(
											"resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onStart() {
					super.onStart();
					loadingdialog.show();
				}

			});
		}
	}

	private void initData() {
		if (model != null) {
			tvName.setText(model.getUser_name());
			tvAddress.setText(model.getUser_address());
			tvTel.setText(model.getUser_tel());
			tvcategory.setText(model.getTheme_type());
			tvtimes.setText(model.getTimes());
			tvchengdu.setText(model.getLevels());
			tvjutiaddress.setText(model.getContent_address());
			tvproblemcategory.setText(model.getCategory());
			// Repair records relabel the shared rows and hide the severity row; they show the
			// repair-type row only when the repair type is non-empty. Every other theme uses the
			// complaint labels and shows severity.
			if (model.getTheme_type().equals("报修")) {
				if (!model.getRepair_type().equals("")) {
					weixiucategory_lin.setVisibility(View.VISIBLE);
					tvweixiucategory.setText(model.getRepair_type());
				} else {
					weixiucategory_lin.setVisibility(View.GONE);
				}

				pinlv_tv.setText("报修频率");
				chengdu_lin.setVisibility(View.GONE);
				shijian_tv.setText("预约时间");
				didian_tv.setText("具体地点");
				xiangqing_tv.setText("报修内容");
			} else {
				weixiucategory_lin.setVisibility(View.GONE);
				pinlv_tv.setText("投诉频率");
				chengdu_lin.setVisibility(View.VISIBLE);
				shijian_tv.setText("发生时间");
				didian_tv.setText("位置地点");
				xiangqing_tv.setText("意见描述");
			}
			tvyuyuetime.setText(model.getAppointment_time());
			tvcontent.setText(model.getContent());
			// Adds one thumbnail per image path, in order, so each thumbnail's index matches its
			// position in the image list.
			if (model.getImages() != null && model.getImages().size() > 0) {
				imageslin.setVisibility(View.VISIBLE);
				for (int i = 0; i < model.getImages().size(); i++) {
					createView(model.getImages().get(i), i);
				}
			}
			tvInfo.setText(model.getState_text());
			String state = model.getState();
			LogUtil.e("state", state);
			// Rating is offered only when state is "3" and the record's user_id equals the "id"
			// stored in sharedPreferences, so only the submitter of a record in that state can
			// rate it.
			if (state.equals("3") && model.getUser_id().equals(sharedPreferences.getString("id", ""))) {
				userfankui_ll.setVisibility(View.VISIBLE);
				pingjia_rela.setVisibility(View.VISIBLE);
			}
			// The result, comment and rating rows each appear only when their value is non-null
			// and non-empty.
			if (model.getResult() != null && !model.getResult().equals("")) {
				chuli_lin.setVisibility(View.VISIBLE);
				result.setText(model.getResult());
			}
			if (model.getEvaluate_note() != null
					&& !model.getEvaluate_note().equals("")) {
				fankuiyijian_ll.setVisibility(View.VISIBLE);
				fankuiyijian.setText(model.getEvaluate_note());
			}
			if (model.getEvaluate_state() != null
					&& !model.getEvaluate_state().equals("")) {
				userfankui_ll.setVisibility(View.VISIBLE);
				userfankui.setText(model.getEvaluate_state());
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void createView(String path, final int i) {
		ImageView image = new ImageView(this);
		// The view is imageWidth square with a 2dp left gap, and ImageLoader fills it
		// asynchronously.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		params.leftMargin = DeviceUtil.dip2px(this, 2);
		image.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(path, image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ViewPagerActivity.class);
				// Passes the whole image list plus this thumbnail's index, so the pager opens on
				// the tapped image.
				intent.putExtra("image_urls", (ArrayList<String>) model
						.getImages());
				intent.putExtra("image_index", i);
				mContext.startActivity(intent);
			}
		});
		imageslin.addView(image);
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// The radio buttons only record the choice; nothing is sent until btn_sure is pressed.
		if (v == btn_pingjia) {
			type = "-1";
		} else if (v == btn_pingjiatrue) {
			type = "1";
		} else if (v == btn_sure) {
			String comment = edit.getText().toString();
			// The comment is sent as typed, including when it is empty.
			UpdateDates(comment);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same page name as onPageEnd in onPause, so the two calls pair up.
		MobclickAgent.onPageStart("Meyjbx1"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("Meyjbx1"); // 统计页面
		MobclickAgent.onPause(this);
	}
}

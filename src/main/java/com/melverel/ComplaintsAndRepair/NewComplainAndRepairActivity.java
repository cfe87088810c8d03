/*
 * Collects a repair request or a suggestion from the user and posts it, with up to the picked
 * photos, as one multipart form. The mode spinner switches the shared `mtype` between `Repaire`
 * and `Suggestions`. That switch relabels the form, shows or hides sections, and picks which
 * calendar the date and time pickers read and write. Spinner listeners keep plain string fields in
 * step with the current choices. `check()` validates those fields and the calendars against the
 * page-open time, and `upload()` sends them. Success closes the page.
 */
package com.melverel.ComplaintsAndRepair;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.adapter.PainImageAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.components.CustomAlertView.OnAlertViewClickListener;
import com.melverel.components.CustomGridView;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.Bimp;
import com.melverel.util.BitmapUtil;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewComplainAndRepairActivity extends CommonActivity {

	private Button btn_submit;
	private EditText tv_name;
	private EditText etContent;
	private EditText etPhone;
	private Spinner spinnerproblemcategory;
	private Spinner spinnerxiucategory;
	private Spinner baoxiu_pinlv;
	private Spinner jinjichengdu;
	private Spinner yijian_baoxiu;
	/**
	 * Sub-category text sent as `repair_type`. `changeWeiXiuCategory` overwrites it with the
	 * chosen sub-item, or with "" when the category has no sub-list or the form is in suggestion
	 * mode.
	 */
	private String weixiuproblemid = "1";
	/**
	 * Category text sent as `category`. It is replaced by the category spinner's selection, and
	 * that value also chooses the sub-category list.
	 */
	private String problemcategorytv = "邻里关系";
	private TextView tv_yuyueday;
	private TextView tv_yuyuetime;
	/**
	 * The "@" joins date and time only so one format call can be split into the separate day and
	 * time text views.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd@HH:mm");
	private String address;
	private URLWebApi webapi;
	private Dialog dialog;
	/**
	 * Passed to `PainImageAdapter`'s constructor together with this activity.
	 */
	private int totalsize = 4;
	private PainImageAdapter adapter;
	/**
	 * Image paths shown in the grid and uploaded. The camera result appends to it, while the file
	 * picker result replaces it whole. Entries equal to "delete" are skipped on upload.
	 */
	private ArrayList<String> filelist = new ArrayList<String>();
	private List<String> problemcategory;
	private Mtype mtype = Mtype.Repaire;
	/**
	 * Maps each category to its sub-category list, or to null when the category has none. A null
	 * value hides the sub-category row.
	 */
	private HashMap<String, List<String>> problemMappingWeiXiu;
	private LinearLayout weixiu_linear;
	private LinearLayout jinjichengdu_linear;
	private TextView yuyue_time_tv, baoxiupinlv, baoxiuneirong, jutiaddress_tv;
	/**
	 * The moment the page opened. Both validation rules in `check()` measure against it rather
	 * than the submit time.
	 */
	private Calendar cal;
	/**
	 * Occurrence time used in suggestion mode. It starts at the page-open time.
	 */
	private Calendar yijiancal;
	/**
	 * Appointment time used in repair mode. It starts two hours after opening.
	 */
	private Calendar baoxiucal;
	/** 图片显示网格 */
	private CustomGridView biaodan_pic;// 上传图片的网格
	/**
	 * Seconds since the epoch at page open. It is passed to `saveBitmapFile` so compressed images
	 * from this session share one name part.
	 */
	private String ts;
	private TextView jitudidianxin;
	private EditText jutididian;
	/**
	 * Sent as `levels`. Only suggestion mode shows its spinner, yet it is always sent.
	 */
	private String levelsid = "0";
	/**
	 * Sent as `times`. Spinner positions 0, 1 and 2 map to "1", "2" and "3".
	 */
	private String timesid = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `setContentView` must run before `initViews`, because every `findViewById` there needs
		// the inflated layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcomplainandreport);
		set_Title("表单意见报修");
		initViews();
		initEvents();
	}

	/**
	 * Only the two time views and the submit button get the shared click listener. `onMyClick`
	 * then dispatches by view identity.
	 */
	private void initEvents() {
		tv_yuyueday.setOnClickListener(onclick);
		tv_yuyuetime.setOnClickListener(onclick);
		btn_submit.setOnClickListener(onclick);
	}

	private void initViews() {
		webapi = new URLWebApi(this);
		dialog = Tool.createLoadingDialog(this);
		tv_name = (EditText) findViewById(R.id.tv_name);
		etPhone = (EditText) findViewById(R.id.etPhone);
		spinnerproblemcategory = (Spinner) findViewById(R.id.spinnerproblemcategory);
		spinnerxiucategory = (Spinner) findViewById(R.id.spinnerxiucategory);
		yijian_baoxiu = (Spinner) findViewById(R.id.yijian_baoxiu);
		baoxiu_pinlv = (Spinner) findViewById(R.id.baoxiu_pinlv);
		jinjichengdu = (Spinner) findViewById(R.id.jinjichengdu);
		tv_yuyueday = (TextView) findViewById(R.id.tv_yuyueday);
		tv_yuyuetime = (TextView) findViewById(R.id.tv_yuyuetime);
		etContent = (EditText) findViewById(R.id.etContent);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		weixiu_linear = (LinearLayout) findViewById(R.id.weixiu_linear);
		jinjichengdu_linear = (LinearLayout) findViewById(R.id.jinjichengdu_linear);
		yuyue_time_tv = (TextView) findViewById(R.id.yuyue_time_tv);
		baoxiupinlv = (TextView) findViewById(R.id.baoxiupinlv);
		baoxiuneirong = (TextView) findViewById(R.id.baoxiuneirong);
		biaodan_pic = (CustomGridView) findViewById(R.id.biaodan_pic);
		jitudidianxin = (TextView) findViewById(R.id.jitudidianxin);
		jutididian = (EditText) findViewById(R.id.jutididian);
		jutiaddress_tv = (TextView) findViewById(R.id.jutiaddress_tv);
		// Boxed division gives whole seconds. The integer is truncated, not rounded.
		Long tsLong = System.currentTimeMillis() / 1000;
		ts = tsLong.toString();
		adapter = new PainImageAdapter(NewComplainAndRepairActivity.this,
				totalsize);
		biaodan_pic.setAdapter(adapter);
		adapter.changeDatas(filelist);
		yijiancal = Calendar.getInstance();
		cal = Calendar.getInstance();
		baoxiucal = Calendar.getInstance();
		baoxiucal.add(Calendar.HOUR_OF_DAY, 2);	//预约时间从当前时间开始加2个小时开始
		// For example, a page opened at 14:00 shows the date in the day view and "16:00" in the
		// time view.
		String[] ss = sdf.format(baoxiucal.getTime()).split("@");
		tv_yuyueday.setText(ss[0]);
		tv_yuyuetime.setText(ss[1]);
		// `initData` must run before `init`, because `init` builds the category spinner from
		// `problemcategory`, and the category listener reads `problemMappingWeiXiu`.
		initData();
		init();
	}

	/**
	 * Builds `problemMappingWeiXiu` by matching each category string from resources against fixed
	 * names. Four of the names share the `bigandsmall` list, one uses `shouhou`, and every other
	 * category maps to null.
	 */
	private void initData() {
		problemMappingWeiXiu = new HashMap<String, List<String>>();
		problemcategory = Arrays.asList(getResources().getStringArray(
				R.array.problemcategory));
		for (String string : problemcategory) {
			if (string.equals("有偿维修") || string.equals("公共维修")
					|| string.equals("免费维修") || string.equals("外单位维修")) {
				problemMappingWeiXiu.put(string,
						Arrays.asList(getResources().getStringArray(
								R.array.bigandsmall)));
			} else if (string.equals("售后维修")) {
				problemMappingWeiXiu.put(string, Arrays.asList(getResources()
						.getStringArray(R.array.shouhou)));
			} else {
				problemMappingWeiXiu.put(string, null);
			}
		}
	}

	// 日期选择对话框
	DatePickerDialog.OnDateSetListener dg = new DatePickerDialog.OnDateSetListener() {
		// Writes the picked date into the calendar of the current mode, leaving its hour and
		// minute untouched. It then shows the date zero-padded. Because month is zero-based, month
		// 2 and day 5 display as "03" and "05".
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			if (mtype == Mtype.Repaire) {
				baoxiucal.set(Calendar.YEAR, year);
				baoxiucal.set(Calendar.MONTH, month);
				baoxiucal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			} else if(mtype == Mtype.Suggestions){
				yijiancal.set(Calendar.YEAR, year);
				yijiancal.set(Calendar.MONTH, month);
				yijiancal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
			String month_tmp = "" + (month + 1);
			String day_tmp = "" + dayOfMonth;
			if (month + 1 < 10) {
				month_tmp = "0" + month_tmp;
			}
			if (dayOfMonth < 10) {
				day_tmp = "0" + dayOfMonth;
			}
			tv_yuyueday.setText(year + "-" + month_tmp + "-" + day_tmp);
		}
	};
	// 时间选择对话框
	TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (mtype == Mtype.Repaire) {
				baoxiucal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				baoxiucal.set(Calendar.MINUTE, minute);
			} else if(mtype == Mtype.Suggestions){
				yijiancal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				yijiancal.set(Calendar.MINUTE, minute);
			}
			String hh = "" + hourOfDay;
			String mm = "" + minute;
			if (hourOfDay < 10) {
				hh = "0" + hourOfDay;
			}
			if (minute < 10) {
				mm = "0" + minute;
			}
			tv_yuyuetime.setText(hh + ":" + mm);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == ApplicationSetting.PICK_FROM_CAMERA) {
				// The adapter remembers the path it gave the camera. The media-scan broadcast
				// makes the new photo visible to other gallery apps.
				String carmeraPath = adapter.getCarmeraPath();
				filelist.add(carmeraPath);
				Intent intentScan = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(carmeraPath)));
				sendBroadcast(intentScan);
			} else if (requestCode == ApplicationSetting.PICK_FROM_FILE) {
				// The picker returns the full selection under `select_result`, so the list is
				// replaced rather than merged.
				filelist = data.getStringArrayListExtra("select_result");
			}
			adapter.changeDatas(filelist);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the sub-category spinner for the given category, but does nothing in suggestion
	 * mode. Each call creates a fresh adapter and listener. `setSelection(0, true)` then moves the
	 * selection to the first sub-item.
	 */
	private void changeWeiXiuCategory(String problem) {
		if(mtype!=Mtype.Suggestions){
		List<String> data = problemMappingWeiXiu.get(problem);
		if (data != null) {
			weixiu_linear.setVisibility(View.VISIBLE);
			ArrayAdapter<String> xiucategoryadapter = new ArrayAdapter<String>(
					NewComplainAndRepairActivity.this,
					R.layout.simple_spinner_item_me, data);
			xiucategoryadapter
					.setDropDownViewResource(R.layout.simple_list_item_checked_me);
			spinnerxiucategory.setAdapter(xiucategoryadapter);
			spinnerxiucategory
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							weixiuproblemid = parent.getAdapter()
									.getItem(position).toString();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			spinnerxiucategory.setSelection(0, true);
		} else {
			// Without a sub-list there is no sub-category to send, so the id is cleared and the
			// row hidden.
			weixiuproblemid = "";
			weixiu_linear.setVisibility(View.GONE);
		}
		}
	}

	private void init() {
		// Prefills name and phone from `sharedPreferences`. The address is built as
		// community-building-room. With none of those keys stored, it becomes "--".
		String name = sharedPreferences.getString("name", "");
		tv_name.setText(name);
		address = sharedPreferences.getString("jiaofei_community_name", "")
				+ "-"
				+ sharedPreferences.getString("jiaofei_build_name", "")
				+ "-"
				+ sharedPreferences.getString("jiaofei_room", "");
		etPhone.setText(sharedPreferences.getString("mobile", ""));

		ArrayAdapter<String> problemcategoryadapter = new ArrayAdapter<String>(
				this, R.layout.simple_spinner_item_me, problemcategory);
		problemcategoryadapter
				.setDropDownViewResource(R.layout.simple_list_item_checked_me);
		spinnerproblemcategory.setAdapter(problemcategoryadapter);
		spinnerproblemcategory
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each category change re-derives the sub-category list, so
						// `weixiuproblemid` always belongs to the current category.
						problemcategorytv = parent.getAdapter()
								.getItem(position).toString();
						changeWeiXiuCategory(problemcategorytv);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		spinnerproblemcategory.setSelection(0, true);

		List<String> yijian_baoxiulist = new ArrayList<String>();
		yijian_baoxiulist.add("报修");
		yijian_baoxiulist.add("意见");
		ArrayAdapter<String> yijian_baoxiuadapter = new ArrayAdapter<String>(
				NewComplainAndRepairActivity.this,
				R.layout.simple_spinner_item_me, yijian_baoxiulist);
		yijian_baoxiuadapter
				.setDropDownViewResource(R.layout.simple_list_item_checked_me);
		yijian_baoxiu.setAdapter(yijian_baoxiuadapter);
		yijian_baoxiu.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is repair mode. It shows the sub-category row first, then
				// `changeWeiXiuCategory` hides it again if the current category maps to null. The
				// appointment calendar is redisplayed, so switching modes never carries one mode's
				// time into the other.
				if (position == 0) {
					yuyue_time_tv.setText("预约时间");
					baoxiupinlv.setText("报修频率");
					baoxiuneirong.setText("报修内容");
					jutiaddress_tv.setText("具体地点");
					jitudidianxin.setVisibility(View.INVISIBLE);
					weixiu_linear.setVisibility(View.VISIBLE);
					jinjichengdu_linear.setVisibility(View.GONE);
					mtype = Mtype.Repaire;
					String[] ss = sdf.format(baoxiucal.getTime()).split("@");
					tv_yuyueday.setText(ss[0]);
					tv_yuyuetime.setText(ss[1]);
					changeWeiXiuCategory(problemcategorytv);
				} else if (position == 1) {
					yuyue_time_tv.setText("发生时间");
					baoxiupinlv.setText("投诉频率");
					baoxiuneirong.setText("意见描述");
					jutiaddress_tv.setText("位置地点");
					jitudidianxin.setVisibility(View.VISIBLE);
					weixiu_linear.setVisibility(View.GONE);
					jinjichengdu_linear.setVisibility(View.VISIBLE);
					// Reset here because `changeWeiXiuCategory` returns early in suggestion mode
					// and would not touch the sub-spinner.
					spinnerxiucategory.setSelection(0, true);
					weixiuproblemid = "";
					mtype = Mtype.Suggestions;
					String[] ss = sdf.format(yijiancal.getTime()).split("@");
					tv_yuyueday.setText(ss[0]);
					tv_yuyuetime.setText(ss[1]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		yijian_baoxiu.setSelection(0, true);

		List<String> baoxiu_pinlvlist = new ArrayList<String>();
		baoxiu_pinlvlist.add("首次");
		baoxiu_pinlvlist.add("二次");
		baoxiu_pinlvlist.add("三次及以上");
		ArrayAdapter<String> baoxiu_pinlvadapter = new ArrayAdapter<String>(
				NewComplainAndRepairActivity.this,
				R.layout.simple_spinner_item_me, baoxiu_pinlvlist);
		baoxiu_pinlvadapter
				.setDropDownViewResource(R.layout.simple_list_item_checked_me);
		baoxiu_pinlv.setAdapter(baoxiu_pinlvadapter);
		baoxiu_pinlv.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The last branch is reached only if the list grows past three entries.
				if (position == 0) {
					timesid = "1";
				} else if (position == 1) {
					timesid = "2";
				} else if (position == 2) {
					timesid = "3";
				} else {
					timesid = "4";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		baoxiu_pinlv.setSelection(0, true);

		List<String> jinjichengdulist = new ArrayList<String>();
		jinjichengdulist.add("一般(三个工作日内)");
		jinjichengdulist.add("紧急(一个工作日)");
		ArrayAdapter<String> jinjichengduadapter = new ArrayAdapter<String>(
				NewComplainAndRepairActivity.this,
				R.layout.simple_spinner_item_me, jinjichengdulist);
		jinjichengduadapter
				.setDropDownViewResource(R.layout.simple_list_item_checked_me);
		jinjichengdu.setAdapter(jinjichengduadapter);
		jinjichengdu.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					levelsid = "0";
				} else if (position == 1) {
					levelsid = "1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		jinjichengdu.setSelection(0, true);
	}

	/**
	 * Validates fields in a fixed order and stops at the first failure with one toast. The order
	 * is name, phone presence, phone pattern, location (suggestion mode only), time, then content.
	 * Emptiness is an exact "" comparison, so whitespace-only input passes.
	 */
	private boolean check() {
		String name = tv_name.getText().toString();
		if ("".equals(name)) {
			ToastUtils.showShort(NewComplainAndRepairActivity.this, "请填写姓名");
			return false;
		}
		String phone = etPhone.getEditableText().toString();
		if ("".equals(phone)) {
			ToastUtils.showShort(NewComplainAndRepairActivity.this, "请填写联系电话");
			return false;
		} else {
			if (!MatcherUtil.isMobileNO(phone)) {
				ToastUtils.showShort(NewComplainAndRepairActivity.this,
						"请填写正确的联系电话");
				return false;
			}
		}
		
		String content_address = jutididian.getText().toString();
		if ("".equals(content_address) && mtype==Mtype.Suggestions) {
			ToastUtils.showShort(NewComplainAndRepairActivity.this, "请填写位置地点");
			return false;
		}
		
		
		if(mtype==Mtype.Repaire){
			// The two-hour rule is measured from cal, which is captured once when the page opens,
			// not at submit time: 60*60*1000*2 = 7,200,000 ms. If the page opens at 14:00, the
			// default 16:00 passes, because only strictly earlier times are rejected; a time
			// already past at submit time is rejected too.
			if(baoxiucal.getTime().getTime()<cal.getTime().getTime()+(60*60*1000*2)||baoxiucal.getTime().getTime()<System.currentTimeMillis()){
				//预约上门时间不能小于当前时间过去两个小时
				ToastUtils.showShort(NewComplainAndRepairActivity.this, "预约时间必须为二个小时后");
				return false;
			}
		}else{
			// In suggestion mode the occurrence time must not be later than the page-open time. A
			// time picked between opening and submitting is also rejected.
			if(yijiancal.getTime().getTime()>cal.getTime().getTime()){
				//意见时间不能大于当前时间
				ToastUtils.showShort(NewComplainAndRepairActivity.this, "发生时间不能大于当前时间");
				return false;
			}
		}
		
		
		// The content prompt names the field by its mode-specific label.
		String content = etContent.getEditableText().toString();
		if ("".equals(content)) {
			if(mtype==Mtype.Repaire){
				ToastUtils.showShort(NewComplainAndRepairActivity.this, "请填写报修内容");
			}else{
				ToastUtils.showShort(NewComplainAndRepairActivity.this, "请填写意见描述");
			}
			return false;
		}
		return true;
	}

	/**
	 * 退出本页 返回
	 */
	private void returncheckout() {

		// Closes the page only when the confirm button is pressed. The "取消" button has a null
		// listener and just dismisses the dialog.
		CustomAlertView.showAlertView(this,
				getResources().getString(R.string.tip_messgae), "是否确认离开本页?",
				getResources().getString(R.string.sure_msg),
				new OnAlertViewClickListener() {
					@Override
					public void OnAlertViewClick() {
						finish();
					}
				}, new String[] { "取消" }, null, true);

	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event opens the dialog, so holding the key does not stack
		// dialogs. Returning true consumes the key, so the page is not closed without
		// confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			returncheckout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMyClick(View v) {
		// `parentbtn_left` is inherited from `CommonActivity`. Handling it like the back key makes
		// both exits ask first.
		if (v == parentbtn_left) {
			returncheckout();
		} else if (v == tv_yuyueday) {
			// The date picker opens on the date of the current mode's calendar. The chosen value
			// comes back through `dg`.
			if (mtype == Mtype.Repaire) {
				new DatePickerDialog(NewComplainAndRepairActivity.this, dg,
						baoxiucal.get(Calendar.YEAR),
						baoxiucal.get(Calendar.MONTH),
						baoxiucal.get(Calendar.DAY_OF_MONTH)).show();
			} else if(mtype==Mtype.Suggestions){
				new DatePickerDialog(NewComplainAndRepairActivity.this, dg,
						yijiancal.get(Calendar.YEAR),
						yijiancal.get(Calendar.MONTH),
						yijiancal.get(Calendar.DAY_OF_MONTH)).show();
			}
		} else if (v == tv_yuyuetime) {
			// The time picker opens on the current mode's calendar and reports through
			// `mTimeSetListener`.
			if (mtype == Mtype.Repaire) {
				new TimePickerDialog(this, mTimeSetListener,
						baoxiucal.get(Calendar.HOUR_OF_DAY),
						baoxiucal.get(Calendar.MINUTE), true).show();
			} else if(mtype==Mtype.Suggestions){
				new TimePickerDialog(this, mTimeSetListener,
						yijiancal.get(Calendar.HOUR_OF_DAY),
						yijiancal.get(Calendar.MINUTE), true).show();
			}
		} else if (v == btn_submit) {
			// The network check comes after validation, so a form with errors shows its field
			// message even when offline.
			if (check()) {
				if (DeviceUtil.isNetworkAvailable(this)) {
					upload();
				} else {
					ToastUtils.showShort(NewComplainAndRepairActivity.this,
							"请检查网络");
				}
			}
		}
	}

	/**
	 * 上传表单意见或报修
	 */
	private void upload() {
		// Builds every body field from the current state and sends one multipart POST. The loading
		// dialog appears before image compression, which runs on the calling thread before the
		// request starts.
		HttpUtils http = new HttpUtils(0);
		http.configTimeout(0);
		String url = webapi.postParam("/1.0/complain/complainAdd");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_address", address);
		params.addBodyParameter("community_id",
				sharedPreferences.getString("jiaofei_community_id", "11"));
		params.addBodyParameter("room_id",
				sharedPreferences.getString("jiaofei_room_id", "-1"));
		params.addBodyParameter("user_name", tv_name.getText().toString());
		params.addBodyParameter("user_tel", etPhone.getText().toString());
		params.addBodyParameter("category", problemcategorytv);
		// Suggestions always send an empty `repair_type`, whatever `weixiuproblemid` holds.
		params.addBodyParameter("repair_type",
				mtype == Mtype.Suggestions ? "" : weixiuproblemid);
		// Joins the two view texts, so the server receives "yyyy-MM-dd HH:mm" as displayed, not
		// the calendar value.
		params.addBodyParameter("appointment_time", tv_yuyueday.getText()
				.toString() + " " + tv_yuyuetime.getText().toString());
		params.addBodyParameter("content", etContent.getText().toString());
		params.addBodyParameter("times", timesid);
		params.addBodyParameter("content_address", jutididian.getText()
				.toString());
		params.addBodyParameter("levels", levelsid);
		// `theme_type` is the mode id: "2" for repair, "1" for suggestion.
		params.addBodyParameter("theme_type", mtype.getId());
		dialog.show();
		int total = 0;
		// Image fields are numbered from 1 in upload order, skipping "delete" entries and images
		// that yield no file. For example, [a, "delete", b] with both saved gives
		// `upload_file_img1`, `upload_file_img2` and a `total_img` of "2". With no images,
		// `total_img` is omitted.
		if ((filelist != null) && (filelist.size() > 0)) {
			for (int i = 0; i < filelist.size(); i++) {
				if (!filelist.get(i).equals("delete")) {
					// An empty result from `checkcache` means there is no cached compressed copy.
					// The image is then downscaled, rotated to match its file, and saved, with
					// index `i` passed to `saveBitmapFile`.
					String compresspath = Bimp.checkcache(filelist.get(i),NewComplainAndRepairActivity.this);
					if("".equals(compresspath)){
						Bitmap bmp = Bimp.getSmallBitmap(filelist.get(i));
						bmp=BitmapUtil.reviewPicRotate(bmp, filelist.get(i));
						compresspath = BitmapUtil.saveBitmapFile(bmp, this,
								"repairimages",ts, i, filelist.get(i));
					}
					if (compresspath != null && !compresspath.equals("")) {
						total++;
						params.addBodyParameter("upload_file_img" + total,
								new File(compresspath), "image/jpeg");
					}
				}
			}
			params.addBodyParameter("total_img", "" + total);
		}
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// Any transport failure closes the dialog and leaves the form intact for
						// another try.
						dialog.dismiss();
						ToastUtils.HttpToast(exception.getExceptionCode(),
								NewComplainAndRepairActivity.this, 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						try {
							JSONObject object = new JSONObject(
									responseInfo.result).optJSONObject("result");
							String resultCode = object
									.optString("resultCode");
							// Both "1" and "0" count as accepted. Only then is the analytics event
							// logged and the page closed. Any other code shows the server message
							// and keeps the form open.
							if ("1".equals(resultCode)
									|| "0".equals(resultCode)) {
								MobclickAgent.onEvent(
										NewComplainAndRepairActivity.this,
										"submitFormRequest");
								ToastUtils.showShort(
										NewComplainAndRepairActivity.this,
										object.optString("resultMessage"));
								finish();
							} else {
								ToastUtils.showShort(
										NewComplainAndRepairActivity.this,
										object.optString("resultMessage"));
							}
						} catch (JSONException e) {
							// A response that is not JSON is only printed, and the page stays open
							// with the dialog already closed.
							e.printStackTrace();
						}
						LogUtil.e("TGA", "成功=" + responseInfo.result);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name given to `onPageStart` must match the one in `onPause`'s `onPageEnd` so
		// the analytics can pair them.
		MobclickAgent.onPageStart("YijianbaoxiuPage1");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("YijianbaoxiuPage1");
		MobclickAgent.onPause(this);
	}

	/**
	 * Each mode carries the string id sent as `theme_type`, so the order of the constants does not
	 * matter to the server.
	 */
	enum Mtype {
		Repaire("2"), Suggestions("1");
		private String id;

		private Mtype(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

	}
}

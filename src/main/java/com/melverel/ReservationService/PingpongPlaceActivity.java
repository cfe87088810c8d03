/*
 * Shows a seven-day booking grid for one project and submits the slots the user picks as an order.
 * onCreate reads the intent extras, builds the views, and has initTimeDate select the first
 * bookable day, which sets nowDate. loadData then fetches that day's courts. Each court's "price"
 * array is trimmed, wrapped in a PlaceModel stored in datas, and its intervals are merged into
 * listLeft, which feeds both the adapter and the time column. nowDate is shared state: tapping a
 * day changes it and reloads, responses for an older date are dropped, and getTime writes it into
 * the order string that createBill posts.
 */
package com.melverel.ReservationService;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.adapter.ResevationTableAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.components.ReservationPopup;
import com.melverel.ui.entity.PlaceModel;
import com.melverel.ui.entity.PlaceTimeModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.utils.NoDoubleOnClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingpongPlaceActivity extends CommonActivity {

	private ListView pingpang_list;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) maps to index 0.
	 */
	private String[] weeknames = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private LinearLayout llList;
	private ImageButton right_btn;
	private Dialog dialog;
	private URLWebApi api;
	/**
	 * One entry per court row from the latest successful load, sized after trimming; the adapter
	 * is built around this array and notified after entries change.
	 */
	private PlaceModel[] datas;
	private ResevationTableAdapter adapter;
	private LinearLayout time_ll;
	private PlaceModel placemodel;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	/**
	 * yyyy-MM-dd strings from this format are what tab tags, nowDate and the "array" extra hold,
	 * so equality checks between them depend on this pattern.
	 */
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	private TextView totla_money;
	private RelativeLayout sure_play;
	private LinearLayout heard_top;
	private String project_type, project_all_id;
	/**
	 * Ordered union of interval strings across all courts of the current day. Only a day change
	 * clears it, so a reload of the same day keeps old entries and only adds new ones.
	 */
	private List<String> listLeft = new ArrayList<String>();
	private ArrayList<String> arraySpaner;
	private String nowDate;
	private int num = 0;
	/**
	 * Counts every slot merged during one load; zero means the header row of court names is
	 * removed.
	 */
	private int hasNum = 0;
	private Calendar cal;
	private String tName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingpang);
		// cal is advanced one day per tab by initTimeDate, so it must be read for today's date
		// before that call.
		cal = Calendar.getInstance(Locale.CHINA);
		tName = getIntent().getStringExtra("name");
		nowDate = sdf1.format(cal.getTime());
		arraySpaner = getIntent().getStringArrayListExtra("array");
		if (arraySpaner == null) {
			arraySpaner = new ArrayList<String>();
		}
		// With no bookable dates the alert closes the activity on confirm, and the key listener
		// closes it on any key event. Setup and loading still run, for today's date.
		if (arraySpaner.size() == 0) {
			// 没有时间段显示
			Dialog dialog = CustomAlertView.showAlertView(PingpongPlaceActivity.this, "提示", "未来七天不可以预约", "确定", new CustomAlertView.OnAlertViewClickListener() {

				@Override
				public void OnAlertViewClick() {
					finish();
				}
			}, null, null, true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					finish();
					return false;
				}
			});
		}
		// initViews must run first because initEvents and initTimeDate use its views, and
		// initTimeDate must precede loading so nowDate is the first bookable day.
		set_Title(tName);
		initViews();
		initEvents();
		initTimeDate();

		loadAllData();
	}

	private void loadAllData() {
		loadData(project_all_id);
	}

	/**
	 * 筛选去掉头部
	 */
	private JSONArray getRemoveHeader(JSONArray array) {
		// The same JSONArray is modified in place and returned. Example: leading runs of is_order
		// 2 of lengths 2 and 1 give headerMin 1, so index 0 is removed from every court's price
		// array.
		JSONArray resultobj = array;
		int headerMin = 0;
		int min = 0;
		// The i == 0 test below seeds headerMin from the first court, then it keeps the smallest
		// leading run; an empty price array yields 0, which disables trimming.
		for (int i = 0; i < resultobj.length(); i++) {
			min = 0;
			for (int k = 0; k < resultobj.optJSONObject(i).optJSONArray("price").length(); k++) {
				if (StringUtil.toInt(resultobj.optJSONObject(i).optJSONArray("price").optJSONObject(k).optString("is_order")) == 2) {
					min++;
				} else {
					LogUtil.e("min", min + "");
					break;
				}
			}
			// 取所有场地中最少的可去掉数量
			if (min <= headerMin || i == 0) {
				headerMin = min;
			}
		}
		LogUtil.e("headerMin", headerMin + "");
		// Removing index 0 repeatedly shifts the array left, so headerMin calls drop exactly the
		// shared leading run.
		if (headerMin > 0) {
			for (int i = 0; i < resultobj.length(); i++) {
				for (int k = 0; k < headerMin; k++) {
					resultobj.optJSONObject(i).optJSONArray("price").remove(0);
				}
			}
		}
		return resultobj;
	}

	/**
	 * 筛选去掉尾部部
	 */
	private JSONArray getRemoveFoot(JSONArray array) {
		// Mirror of getRemoveHeader for the tail, counting runs of is_order 2 from the last slot
		// backward.
		JSONArray resultobj = array;
		int headerMin = 0;
		int min = 0;
		for (int i = 0; i < resultobj.length(); i++) {
			min = 0;
			int max = resultobj.optJSONObject(i).optJSONArray("price").length() - 1;
			for (int k = max; k >= 0; k--) {
				if (StringUtil.toInt(resultobj.optJSONObject(i).optJSONArray("price").optJSONObject(k).optString("is_order")) == 2) {
					min++;
				} else {
					LogUtil.e("min", min + "");
					break;
				}
			}
			// 取所有场地中最少的可去掉数量
			if (min <= headerMin || i == 0) {
				headerMin = min;
			}
		}
		LogUtil.e("headerMin", headerMin + "");
		if (headerMin > 0) {
			for (int i = 0; i < resultobj.length(); i++) {
				int max = resultobj.optJSONObject(i).optJSONArray("price").length() - 1;
				// Example: a 10-slot array with headerMin 2 gives max 9 and indexMax 7, so two
				// removals each drop the current last element.
				int indexMax = max - headerMin;
				for (int k = max; k > indexMax; k--) {
					int index = resultobj.optJSONObject(i).optJSONArray("price").length() - 1;
					resultobj.optJSONObject(i).optJSONArray("price").remove(index);
				}
			}
		}
		return resultobj;
	}

	/**
	 * 加载所有的时间和信息
	 */
	private void loadData(String project_id) {
		// date is captured here so the callback can tell whether the user switched day while the
		// request was in flight.
		pingpang_list.setFocusable(false);
		HttpUtils http = new HttpUtils();
		final String date = nowDate;
		String url = api.getParam("/1.0/reserve/view?project_id=" + project_id + "&date=" + date);
		LogUtil.e("url", url);
		// hasNum, the adapter and the time column are reset before the request, so stale slots are
		// not shown while loading.
		hasNum = 0;
		if (adapter != null) {
			placemodel = new PlaceModel();
			adapter.notifyDataSetChanged();
		}
		if (time_ll != null) {
			time_ll.removeAllViews();
		}
		// onStart shows the shared loading dialog, and both outcomes dismiss it.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				// 获取失败
				dialog.dismiss();
				ToastUtils.HttpToast(exception.getExceptionCode(), PingpongPlaceActivity.this, 0);
			}

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// Stale response for a day no longer selected; ignoring it keeps the grid matching
				// nowDate.
				if (!date.equals(nowDate)) {
					return;
				}
				try {
					final JSONObject obj = new JSONObject(responseInfo.result);
					if (obj.getJSONObject("result").getString("resultCode").equals("0")) {
						JSONArray resultobj = obj.optJSONArray("list");
						if (resultobj != null) {
							// 有数据
							if (resultobj.length() > 0) {
								LogUtil.e("resultobj", resultobj.toString());

								// 筛选去掉头部
								resultobj = getRemoveHeader(resultobj);
								// 筛选去掉尾部
								resultobj = getRemoveFoot(resultobj);
								datas = new PlaceModel[resultobj.length()];
								adapter = new ResevationTableAdapter(PingpongPlaceActivity.this, datas);
								adapter.setOnPriceChangeListener(new ResevationTableAdapter.OnPriceChangeListener() {
									@Override
									public void OnChange(double total_price) {
										totla_money.setText("¥" + total_price);
									}
								});
							}
							// The 10dp footer is added only once across reloads.
							if (pingpang_list.getFooterViewsCount() == 0) {
								pingpang_list.addFooterView(createFooterView());
							}
							pingpang_list.setAdapter(adapter);
							if (time_ll != null) {
								time_ll.removeAllViews();
							}
							// Needed for the empty-list case; a freshly created array is already
							// all null.
							if (datas != null) {
								for (int i = 0; i < datas.length; i++) {
									datas[i] = null;
								}
								adapter.notifyDataSetChanged();
							}
							// Each court object becomes a PlaceModel whose slots are merged into
							// listLeft through addToListLeft, which also counts them in hasNum.
							for (int i = 0; i < resultobj.length(); i++) {
								LogUtil.e("resultobj" + i, resultobj.optJSONObject(i).toString());
								placemodel = new PlaceModel();
								placemodel.setDatas(resultobj.optJSONObject(i));
								placemodel.setProject_id(project_id);
								LogUtil.e("placemodel", placemodel.getList().size() + "");
								if (date.equals(nowDate)) {
									if (placemodel != null && resultobj != null) {
										datas[i] = placemodel;
										LogUtil.e("datas" + i, datas[i].getList().size() + "");
										addToListLeft(placemodel);
									}
								}
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// The header of court names is built from the trimmed array and shown
							// only when at least one slot was merged.
							if (hasNum == 0) {
								llList.removeAllViews();
							} else {
								llList.removeAllViews();
								llList.addView(createHeader(resultobj));
							}

						}
					} else if (date.equals(nowDate)) {
						placemodel = new PlaceModel();
						placemodel.setIsxieye(true);
						placemodel.setMessage(obj.getJSONObject("result").getString("resultMessage"));
						if (datas != null && datas.length > 0) {
							for (int i = 0; i < datas.length; i++) {
								datas[i] = null;
							}
							datas[0] = placemodel;
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

		});
	}

	private void addToListLeft(PlaceModel model) {
		if (model != null && model.getList() != null) {
			LogUtil.e("jinqu1", "yes" + model.getId());
			addLeftTypeDIY(model);
		}
	}

	/**
	 * Merges this court's intervals while keeping order. New ones seen before the first interval
	 * already present are collected and prepended; later new ones are appended. Example: listLeft
	 * [C,D,E] and court [A,B,C,D,F] give [A,B,C,D,E,F].
	 */
	private void addLeftTypeDIY(PlaceModel model) {
		List<String> first = new ArrayList<String>();
		// 是否是第一次添加
		boolean isFirst = true;
		for (PlaceTimeModel placemodel : model.getList()) {
			hasNum++;
			if (!listLeft.contains(placemodel.getInterval())) {
				if (isFirst) {
					first.add(placemodel.getInterval());
				} else {
					listLeft.add(placemodel.getInterval());
				}
			} else {
				isFirst = false;
				continue;
			}
		}
		if (first.size() > 0) {
			listLeft.addAll(0, first);
		}
		adapter.setLeft_time(listLeft);
		CreateTimell();
	}

	/**
	 * Appends missing intervals, then sorts by String.hashCode values rather than by text; the
	 * adapter and column are refreshed only if something was added.
	 */
	private void addLeftTypeHour(PlaceModel model) {
		boolean isadd = false;
		for (PlaceTimeModel placemodel : model.getList()) {
			if (!listLeft.contains(placemodel.getInterval())) {
				listLeft.add(placemodel.getInterval());
				isadd = true;
			}
		}
		if (isadd) {
			Collections.sort(listLeft, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					return lhs.hashCode() < rhs.hashCode() ? -1 : (lhs.hashCode() == rhs.hashCode() ? 0 : 1);
				}
			});
			adapter.setLeft_time(listLeft);
			CreateTimell();
		}
	}

	/**
	 * Rebuilds the left time column from listLeft. For project_type "1" each label comes from
	 * changetotime(..., false) with a 19dp top margin, and the first row also gets an extra
	 * changetotime(..., true) label above it. For "3" the raw interval is shown, with a 22dp
	 * margin on the first label. Other types add no labels.
	 */
	private void CreateTimell() {
		time_ll.removeAllViews();
		for (int i = 0; i < listLeft.size(); i++) {
			final TextView tv = new TextView(mContext);
			tv.setTextColor(getResources().getColor(R.color.tv_common));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setMaxWidth(DeviceUtil.getScreenWidth(mContext) / 2);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			if (project_type.equals("1")) {
				if (i == 0) {
					final TextView tv1 = new TextView(mContext);
					tv1.setTextColor(getResources().getColor(R.color.tv_common));
					tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tv1.setMaxWidth(DeviceUtil.getScreenWidth(mContext) / 2);
					tv1.setGravity(Gravity.CENTER_VERTICAL);
					tv1.setText(ResevationTableAdapter.changetotime(listLeft.get(i), true) + "-");
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtil.dip2px(mContext, 20));
					params.leftMargin = DeviceUtil.dip2px(mContext, 4);
					params.gravity = Gravity.LEFT;
					time_ll.addView(tv1, params);
				}
				tv.setText(ResevationTableAdapter.changetotime(listLeft.get(i), false) + "-");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtil.dip2px(mContext, 20));
				params.leftMargin = DeviceUtil.dip2px(mContext, 4);
				params.topMargin = DeviceUtil.dip2px(mContext, 19);
				params.gravity = Gravity.LEFT;
				time_ll.addView(tv, params);
				LogUtil.e("时间" + project_type, tv.getText().toString());
			} else if (project_type.equals("3")) {
				tv.setText(listLeft.get(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtil.dip2px(mContext, 20));
				params.leftMargin = DeviceUtil.dip2px(mContext, 4);

				params.gravity = Gravity.LEFT;
				if (i == 0) {
					params.topMargin = DeviceUtil.dip2px(mContext, 22);
				} else {
					params.topMargin = DeviceUtil.dip2px(mContext, 19);
				}
				time_ll.addView(tv, params);
				LogUtil.e("时间" + project_type, tv.getText().toString());
			}
		}
	}

	private void initViews() {
		api = new URLWebApi(PingpongPlaceActivity.this);
		// This loading dialog is shared by the view request and the order request.
		dialog = Tool.createLoadingDialog(PingpongPlaceActivity.this);
		project_all_id = getIntent().getStringExtra("id");
		right_btn = (ImageButton) findViewById(R.id.btn_send);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.icon_detail);
		heard_top = (LinearLayout) findViewById(R.id.heard_top);
		llList = (LinearLayout) findViewById(R.id.llList);

		project_type = getIntent().getStringExtra("project_type");

		pingpang_list = (ListView) findViewById(R.id.pingpang_list);
		time_ll = (LinearLayout) findViewById(R.id.time_ll);
		totla_money = (TextView) findViewById(R.id.totla_money);
		sure_play = (RelativeLayout) findViewById(R.id.sure_play);
	}

	private void initData() {
	}

	/**
	 * Plain white 10dp spacer appended below the court rows.
	 */
	private View createFooterView() {
		View view = new View(mContext);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		view.setMinimumHeight(DeviceUtil.dip2px(mContext, 10));
		return view;
	}

	private ReservationPopup popup;

	/**
	 * One 110dp by 38dp cell per court showing its sub_name, with a 1dp gap before every cell
	 * except the first, and long names cut with an ellipsis.
	 */
	private View createHeader(JSONArray strA) {
		LinearLayout headview = new LinearLayout(PingpongPlaceActivity.this);
		headview.setBackgroundColor(getResources().getColor(R.color.white));
		if (strA != null && strA.length() > 0) {
			TextView tv;
			for (int i = 0; i < strA.length(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtil.dip2px(PingpongPlaceActivity.this, 110), DeviceUtil.dip2px(mContext, 38));
				if (i != 0) {
					params.leftMargin = DeviceUtil.dip2px(PingpongPlaceActivity.this, 1);
				}
				tv = new TextView(PingpongPlaceActivity.this);
				tv.setTextColor(getResources().getColor(R.color.tv_common));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tv.setGravity(Gravity.CENTER);
				tv.setText(strA.optJSONObject(i).optString("sub_name"));
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
				headview.addView(tv, params);
			}
		}
		return headview;
	}

	/**
	 * 初始化七天时间
	 */
	private void initTimeDate() {
		// index remembers the first tab whose date is in arraySpaner. That tab is styled selected,
		// its date becomes nowDate, and heard_top's tag holds the selected TextView. Dates not in
		// arraySpaner get white text.
		String index = "";
		for (int i = 0; i < 7; i++) {
			final TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setOnClickListener(new NoDoubleOnClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// A tap reloads only for a bookable date other than the current one, and only
					// once an adapter exists, meaning a load with data has already happened.
					TextView selecte = (TextView) heard_top.getTag();
					boolean isHave = false;
					for (int k = 0; k < arraySpaner.size(); k++) {
						if (arraySpaner.get(k).equals(v.getTag().toString())) {
							isHave = true;
							break;
						}
					}
					if (isHave) {
						if (selecte != v) {
							selecte.setTextColor(Color.parseColor("#666666"));
							selecte.setBackgroundResource(R.drawable.border_bottom_hui_layer);
							((TextView) v).setTextColor(Color.parseColor("#3b8fcd"));
							((TextView) v).setBackgroundResource(R.drawable.border_bottom_blue_layer);
							heard_top.setTag(v);
							nowDate = (String) v.getTag();
							listLeft.clear();
							if (adapter != null) {
								loadAllData();
							}
						}
					} else {
						Toast.makeText(PingpongPlaceActivity.this, v.getTag().toString() + "没有时间段可以预定", Toast.LENGTH_SHORT).show();
					}
				}
			});
			String data = sdf1.format(cal.getTime());
			tv.setTag(data);
			if (i == 0) {
				tv.setText("今天" + "\n" + sdf.format(cal.getTime()));
			} else {
				// cal has been advanced i days by the add at the end of each pass, so the weekday
				// and label belong to this tab's date.
				tv.setText(weeknames[cal.get(Calendar.DAY_OF_WEEK) - 1] + "\n" + sdf.format(cal.getTime()));
			}
			boolean isHave = false;
			for (int k = 0; k < arraySpaner.size(); k++) {
				if (arraySpaner.get(k).equals(data)) {
					isHave = true;
					break;
				}
			}
			if (isHave) {
				if (index.equals("")) {
					index = data;
					nowDate = index;
					tv.setBackgroundResource(R.drawable.border_bottom_blue_layer);
					tv.setTextColor(Color.parseColor("#3b8fcd"));
					heard_top.setTag(tv);
				} else {
					tv.setTextColor(Color.parseColor("#666666"));
					tv.setBackgroundResource(R.drawable.border_bottom_hui_layer);
				}
			} else {
				tv.setTextColor(Color.parseColor("#FFFFFF"));
				tv.setBackgroundResource(R.drawable.border_bottom_hui_layer);
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
			heard_top.addView(tv);
		}
	}

	private void initEvents() {
		right_btn.setOnClickListener(onclick);
		sure_play.setOnClickListener(onclick);
		// Each scroll moves the time column to the list's estimated offset, keeping time labels
		// beside their rows.
		pingpang_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				time_ll.scrollTo(0, getScrollY());
			}
		});
	}

	/**
	 * Estimates the offset assuming every row has the first visible row's height, plus a 1dp gap
	 * per row above. Example: height 120px, position 3, top -40, on a 2x screen: 40 + 360 + 6 =
	 * 406px.
	 */
	public int getScrollY() {
		View c = pingpang_list.getChildAt(0);
		int position;
		int firstPosition = pingpang_list.getFirstVisiblePosition();
		if (c == null) {
			position = 0;
		} else {
			int top = c.getTop();
			position = -top + c.getHeight() * (firstPosition) + DeviceUtil.dip2px(mContext, firstPosition);
		}
		return position;
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// An empty order string means no slot is selected. The button stays disabled until the
		// request's callback runs.
		if (v == sure_play) {
			String order = getTime();
			if (!order.equals("")) {
				createBill(order);
				sure_play.setEnabled(false);
			} else {
				ToastUtils.showShort(PingpongPlaceActivity.this, "您还未选择时间段");
			}
		} else if (v == right_btn) {
			// 说明按钮
			if (popup == null) {
				// The popup is created lazily once with the "intro" extra and reused on later
				// taps.
				popup = new ReservationPopup(mContext);
				popup.settext(getIntent().getStringExtra("intro"));
			}
			popup.showAtLocation(right_btn, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 生成订单
	 * 
	 * @param order
	 *            "项目id,子项目id,yyyy-mm-dd,时间段|项目id,子项目id,yyyy-mm-dd,时间段"
	 */
	private void createBill(String order) {
		HttpUtils https = new HttpUtils();
		String url = api.postParam("/1.0/reserve/create");
		RequestParams params = new RequestParams();
		// The type comes from the first loaded row that has a project_type, falling back to the
		// intent's value when none does.
		String type = project_type;
		if (datas != null) {
			for (int i = 0; i < datas.length; i++) {
				if (datas[i] != null && datas[i].getProject_type() != null) {
					type = datas[i].getProject_type();
					break;
				}
			}
		}

		params.addBodyParameter("type", type);
		params.addBodyParameter("order", order);
		https.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				// 获取失败
				sure_play.setEnabled(true);
				dialog.dismiss();
				ToastUtils.HttpToast(exception.getExceptionCode(), PingpongPlaceActivity.this, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The button is re-enabled before parsing, so a JSON error cannot leave it
				// disabled.
				sure_play.setEnabled(true);
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					if (obj.optJSONObject("result").optString("resultCode").equals("0")) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", tName);
						MobclickAgent.onEvent(PingpongPlaceActivity.this, "submitReservation", map);
						Toast.makeText(PingpongPlaceActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(PingpongPlaceActivity.this, NewMyReservationServiceActivity.class);
						startActivity(intent);
						finish();
					} else {
						String resultMessage = obj.optJSONObject("result").optString("resultMessage");
						// On this server message the grid is reloaded so slots taken by others
						// show up; listLeft is not cleared for this reload.
						if (resultMessage.contains("选择订购的时间段已被预订")) {
							loadAllData();
						}
						ToastUtils.showLong(mContext, resultMessage);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

		});
	}

	// 订单参数 "项目id,子项目id,yyyy-mm-dd,时间段|项目id,子项目id,yyyy-mm-dd,时间段"
	private String getTime() {
		// Selected intervals of one court are joined by commas inside its segment, and segments
		// are joined by "|". Example: court 1 child 5 with X and Y, and court 2 child 6 with Z,
		// give "1,5,D,X,Y|2,6,D,Z", where D is nowDate.
		String result = "";
		if (adapter != null && adapter.getMyDatas() != null) {
			for (PlaceModel placemodel : adapter.getMyDatas()) {
				if (placemodel != null && placemodel.getList() != null) {
					String jubu = "";
					for (PlaceTimeModel model : placemodel.getList()) {
						if (model.isIsnowselect()) {
							jubu += model.getInterval() + ",";
						}
					}
					if (!jubu.equals("")) {
						jubu = jubu.substring(0, jubu.length() - 1);
						result += placemodel.getId() + "," + placemodel.getChild_id() + "," + nowDate + "," + jubu + "|";
					}
				}
			}
		}
		if (!result.equals("")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name depends on project_type, and onPause derives it the same way, so each
		// start is paired with the matching end.
		if (project_type.equals("1")) {
			MobclickAgent.onPageStart("ReservationPage3");
		} else {
			MobclickAgent.onPageStart("ReservationPage4");
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (project_type.equals("1")) {
			MobclickAgent.onPageEnd("ReservationPage3");
		} else {
			MobclickAgent.onPageEnd("ReservationPage4");
		}
		MobclickAgent.onPause(this);
	}
}

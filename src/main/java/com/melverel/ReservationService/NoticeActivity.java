/*
 * Shows a paged, pull-to-refresh list of community notices loaded over HTTP and filtered by a
 * category picked from a drop-down popup. On create it checks the stored login flag: when logged
 * in it wires the views and refresh listener, starts the first refresh and fetches the categories;
 * otherwise it opens the login screen and finishes. Each refresh sets pageIndex and calls
 * initData, which fetches one page and either replaces or appends to notice_list, the list handed
 * to the adapter. Choosing another category resets paging, clears the rows and refreshes again.
 * Tapping a row opens NoticeInfoActivity with the category name and notice id.
 */
package com.melverel.ReservationService;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.common.LoginActivity;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends CommonActivity{
	private static final String TAG = "NoticeActivity";
	private PullToRefreshListView listview = null;
	private Adapter adpter = null;
	private Context mContext = null;
	/**
	 * Name of the selected category; it becomes the screen title and is passed to the detail
	 * screen as its "state" extra.
	 */
	private String from="全部";
	/**
	 * "0" matches the id of the "all" entry that loadcategory inserts at position 0.
	 */
	private String categoryId ="0";
	/**
	 * Page requested by the next initData call; currpageno holds the last page that loaded, so a
	 * failed request can roll pageIndex back.
	 */
	private int pageIndex = 1;
	private int currpageno=1;
	private  int pageSize=10;
	private PopupWindow pop;
	private ListView categorylist;
	private ImageButton rightbtn;
	private URLWebApi webApi;
	private View view;
	private ArrayList<NoticeModel> notice_list = new ArrayList<NoticeModel>();
	List<NoticeCategoryModel> categorymodeldatas = new ArrayList<NoticeCategoryModel>();
	private List<String> categorydates = new ArrayList<String>();
	private ArrayAdapter<String> category_adapter;
	/**
	 * Popup position of the selected category; it starts at 0, the "all" entry.
	 */
	int curindex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		isLogin();
	}
		/**
		 * The order matters: initViews creates rightbtn and listview, which initEvents and
		 * initSearchReuslts then use. The refresh listener is installed before setRefreshing so
		 * that the refresh it starts reaches initData.
		 */
		private void isLogin() {
			if (this.sharedPreferences.getString("isLogin", "").equals("1")) {
				set_Title("全部");
				initViews();
				initEvents();
				initSearchReuslts();
				listview.setRefreshing();
				loadcategory();
			} else {
				Intent intents = new Intent(NoticeActivity.this, LoginActivity.class);
				startActivity(intents);
				finish();
			}
		}
	/**
	 * On failure nothing happens, so pop stays null and the category button does nothing in
	 * onMyClick.
	 */
	private void loadcategory() {
		HttpUtils http = new HttpUtils();
		String url = webApi.postParam("/1.0/freshNews/noticeCategory");
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONArray array = new JSONObject(arg0.result).optJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								NoticeCategoryModel nm = new NoticeCategoryModel();
								nm.setDatas(array.getJSONObject(i));
								categorymodeldatas.add(nm);
							}
							// Adds a "全部" entry with id "0" at index 0, ahead of the server's
							// categories, matching the initial categoryId and curindex.
							NoticeCategoryModel modelquanbu = new NoticeCategoryModel();
							modelquanbu.setId("0");
							modelquanbu.setName("全部");
							categorymodeldatas.add(0, modelquanbu);
							createWindow();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	private void initEvents() {
		rightbtn.setOnClickListener(onclick);
	}

	private void initViews() {
		mContext = NoticeActivity.this;
		webApi = new URLWebApi(this);
		view = findViewById(R.id.top_lin);
		rightbtn = (ImageButton) findViewById(R.id.btn_send);
		rightbtn.setImageResource(R.drawable.notice_category_btn_bg);
		listview = (PullToRefreshListView) findViewById(R.id.list_view);
		adpter = new Adapter();
		adpter.changeDatas(notice_list);
		listview.getRefreshableView().setAdapter(adpter);
	}

	/**
	 * Cancels a list request that is still running, so an older page (for example from the
	 * previous category) cannot land after a newer request. The query carries the community id,
	 * category, page and page size, e.g. "category_id=3&page=2&pagesize=10".
	 */
	private void initData() {
		if (httphandler1 != null
				&& httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS
				&& httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}
		HttpUtils http = new HttpUtils();
		StringBuilder strBuilder = new StringBuilder("/1.0/freshNews");
		String communyid = new ApplicationSetting(this)
				.loadCommunityId();
		String url = webApi.getParamById(strBuilder.toString(), "community_id="+communyid+"&category_id="+categoryId+"&page="+pageIndex+"&pagesize="+pageSize);
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						listview.onRefreshComplete();
						// Records this page as loaded, which onFailure uses as the rollback point.
						currpageno = pageIndex;
						// Page 1 replaces the rows; later pages are appended.
						if (pageIndex == 1) {
							notice_list.clear();
						}
						try {
							String result = responseInfo.result.toString();
							LogUtil.e("TGA", "NOTIC=  "+result);
							JSONObject jsonObject = new JSONObject(result);
							// A missing "total" throws a JSONException, which is shown as a toast.
							String count = jsonObject.getString("total");
							if (!count.equals("0")) {
								JSONArray arrayList = new JSONArray();
								arrayList = jsonObject.optJSONArray("freshNews");
								if (arrayList != null) {
									for (int i = 0; i < arrayList.length(); i++) {
										NoticeModel model = new NoticeModel();
										model.setDatas(arrayList.getJSONObject(i));
										notice_list.add(model);
									}
								}
								adpter.notifyDataSetChanged();
								int countInt = StringUtil.toInt(count);
								// Pull-up is enabled only while fewer rows are loaded than the
								// server total. With total 25: after page 1 there are 10 rows, so
								// the mode is BOTH; after page 3 there are 25, so only pull-down
								// is left.
								if (adpter.list.size() < countInt) {
									listview.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								// With a total of "0" the page-1 list was already cleared above,
								// so the refreshed adapter shows an empty list.
								ToastUtils.showShort(mContext, "暂无相关信息");
								adpter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						listview.onRefreshComplete();
						// Restores the last loaded page so the next pull-up retries the same page.
						// Example: currpageno 2, pull-up makes pageIndex 3, the request fails,
						// pageIndex goes back to 2, and the next pull-up asks for page 3 again.
						pageIndex = currpageno;
						ToastUtils.HttpToast(error.getExceptionCode(),NoticeActivity.this, 0);
					}
				});
	}

	private void initSearchReuslts() {
		// Pull-up stays off until a loaded page shows there are more rows.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				initData();
			}
		});
	}
	/**
	 * Binds notice title and creation time into recycled rows, reading from the adapter's
	 * inherited list.
	 */
	private class Adapter extends CommonListAdapter {
		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views without a ViewHolder tag are inflated fresh instead of reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(NoticeActivity.this).inflate(
						R.layout.item_notice, null);
				viewHolder = new ViewHolder();
				viewHolder.tvInfo = (TextView) convertView
						.findViewById(R.id.tv_info);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final NoticeModel model = (NoticeModel)list.get(position);
			viewHolder.tvInfo.setText(model.getTitle());
			viewHolder.tvTime.setText(model.getCreate_time());
			// A new listener on every bind keeps a recycled row pointing at the notice it now
			// shows.
			convertView.setOnClickListener(new IListener(model));
			return convertView;
		}
		public void cleanData(){
			if(list!=null){
				list.clear();
			}
			notifyDataSetChanged();
		}
		class ViewHolder {
			TextView tvInfo;
			TextView tvTime;
		}
		class IListener implements View.OnClickListener {
			NoticeModel model;
			public IListener(NoticeModel model) {
				this.model = model;
			}
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, NoticeInfoActivity.class);
				// from is read at click time, so the detail screen gets the category that is
				// current when the row is tapped.
				intent.putExtra("state", from);
				intent.putExtra("id", model.getId());
				startActivity(intent);
			}
		}
	}
	
	public class NoticeCategoryModel extends BaseModel {
		private String id;
		private String name;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	}
	/**
	 * categorydates is filled in the same order as categorymodeldatas, so a popup position indexes
	 * straight into categorymodeldatas.
	 */
	private void createWindow() {
		rightbtn.setVisibility(View.VISIBLE);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.categroy_list, null);
		categorylist = (ListView) view.findViewById(R.id.category_list);
		for(int i=0;i<categorymodeldatas.size();i++){
			categorydates.add(categorymodeldatas.get(i).getName());
		}
		category_adapter = new ArrayAdapter<String>(NoticeActivity.this,
				R.layout.item_category_list, categorydates);
		categorylist.setAdapter(category_adapter);
		categorylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking the already selected category only closes the popup.
				if (arg2 == curindex) {
					pop.dismiss();
				} else {
					// The steps that follow reset both page counters, retitle the screen, clear
					// the rows, stop any running refresh indicator, turn pull-up back off and
					// start a refresh. Through initData, that refresh cancels an unfinished
					// request and loads page 1 of the new category.
					categoryId = categorymodeldatas.get(arg2).getId();
					pageIndex = 1;
					currpageno = 1;
					from = categorymodeldatas.get(arg2).getName();
					parentbtn_title.setText(from);
					adpter.cleanData();
					listview.onRefreshComplete();
					listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					listview.setRefreshing();
					curindex = arg2;
					pop.dismiss();
				}
			}
		});
		pop = new PopupWindow();
		pop.setContentView(view);
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
	}
    
	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == rightbtn) {
			if (pop != null) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(view, view.getWidth()
							- pop.getWidth(), 0);
				}
			}
		}		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Page and session analytics, paired with the calls in onPause.
		MobclickAgent.onPageStart("NoticePage");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticePage");
		MobclickAgent.onPause(this);
	}
}

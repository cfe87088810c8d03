/*
 * Shows a paged, pull-to-refresh list of complaints of type 1 for the room stored in
 * ApplicationSetting, fetched with GET requests. loadbiaodanData is the single loading path:
 * pull-down resets to page 1, pull-up asks for the next page, and the response callback rebuilds
 * the shared biaodandatas list and hands it to the adapter. Each item is flagged (isRead = 1) when
 * the local database holds a Complain row of type "1" with the same id, and UpdateRedNums repeats
 * that check later. Tapping a row opens ComplainInfoActivity for a result, which onActivityResult
 * writes back into the matching item.
 */
package com.melverel.ComplaintsAndRepair;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiaodanFragment extends AbstractFragment {

	private PullToRefreshListView listView;

	private View rootview;

	private TextView isempty;
	/**
	 * Page number of the request being sent; reset to 1 on pull-down and incremented on pull-up.
	 */
	private int biaodanindexPage = 1;
	/**
	 * Last page that loaded successfully; a failed request copies it back into biaodanindexPage so
	 * the next pull-up retries the same page. Example: with page 2 shown, a failed request for
	 * page 3 restores the index to 2, and the next pull-up asks for 3 again.
	 */
	private int biaodancurrPage = 1;

	/**
	 * Handle of the latest list request, kept so a new load can cancel one still running.
	 */
	private HttpHandler<String> httphandler1;
	private Context mContext;
	private ApplicationSetting setting;
	private URLWebApi webapi;
	/**
	 * Local database of Complain rows used to flag items; created before the first load because
	 * the response callback reads it.
	 */
	private DbUtils db;

	/**
	 * Items accumulated across loaded pages; cleared when page 1 arrives and appended to for later
	 * pages.
	 */
	private List<ComplaintsModel> biaodandatas = new ArrayList<ComplaintsModel>();

	private ComplainListsAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootview = inflater.inflate(com.melverel.R.layout.activity_mywaterorder,
				container, false);
		db = DbUtils.create(getActivity());
		initViews();
		initEvents();
		biaodanindexPage = 1;
		// The first load runs only after the views exist, since it touches isempty, listView and
		// adapter.
		loadbiaodanData();
		return rootview;
	}

	private void initEvents() {
		// Only pull-down at first; the response handler switches to BOTH once fewer items are
		// shown than totalSize reports.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				biaodanindexPage = 1;
				loadbiaodanData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				biaodanindexPage = biaodanindexPage + 1;
				loadbiaodanData();
			}
		});
	}

	private void initViews() {
		mContext = getActivity();
		setting = new ApplicationSetting(mContext);
		webapi = new URLWebApi(mContext);
		isempty = (TextView) rootview
				.findViewById(com.melverel.R.id.isempty);
		listView = (PullToRefreshListView) rootview
				.findViewById(com.melverel.R.id.listview);
		adapter = new ComplainListsAdapter(mContext);
		listView.getRefreshableView().setAdapter(adapter);

	}

	private void loadbiaodanData() {
		// A handler not yet in FAILURE, SUCCESS or CANCELLED is still running; cancelling it keeps
		// an older response from landing after the new one and applying the wrong page.
		if (httphandler1 != null) {
			if (httphandler1.getState() != HttpHandler.State.FAILURE
					&& httphandler1.getState() != HttpHandler.State.SUCCESS
					&& httphandler1.getState() != HttpHandler.State.CANCELLED) {
				httphandler1.cancel();
			}
		}
		isempty.setVisibility(View.GONE);
		HttpUtils http = new HttpUtils();
		// webapi.getParam builds the final URL from this path; the page and the stored room id are
		// the only parts that vary.
		String url = webapi.getParam("/1.0/complain/complainNewList"
				+ "?type=1&page=" + biaodanindexPage + "&room_id="+setting.loadroom_id());
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						listView.onRefreshComplete();
						// Roll the requested page back so the counter stays on the last page that
						// loaded.
						biaodanindexPage = biaodancurrPage;
						ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						listView.onRefreshComplete();
						biaodancurrPage = biaodanindexPage;
						// A first-page response replaces the list; any other page appends to it.
						if (biaodancurrPage == 1) {
							if (biaodandatas != null) {
								biaodandatas.clear();
							}
						}
						try {
							JSONObject obj = new JSONObject(arg0.result);
							// Both resultCode and totalSize are read before the code is checked,
							// so a body without totalSize goes to the JSONException branch.
							String requestCode = obj.optJSONObject("result")
									.getString("resultCode");
							int totalSize = obj.optJSONObject("result")
									.getInt("totalSize");
							if (("0").equals(requestCode)) {
								JSONArray array = obj.optJSONArray("list");
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										ComplaintsModel model = new ComplaintsModel();
										model.setDatas(array.getJSONObject(i));
										try {
											// The whole Complain table is read once per item; the
											// first row with type "1" and a matching complain_id
											// sets isRead to 1, and nothing here ever sets it back
											// to 0. A database error only leaves that item
											// unflagged.
											List<Complain> list = db.findAll(Complain.class);
											if (list!=null){
												for (int k=0;k<list.size();k++){
													if(list.get(k).getType().equals("1")) {
														if (list.get(k).getComplain_id().equals(model.getId())){
															model.setIsRead(1);
															break;
														}
													}
												}
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
										biaodandatas.add(model);
									}
								}
							} else {
								// A non-zero resultCode undoes the page step. Example: requesting
								// page 3 after page 2 sets curr to 3, then this drops both
								// counters to 2; on page 1 both become 0, so the next pull-up
								// requests page 1.
								biaodancurrPage--;
								biaodanindexPage = biaodancurrPage;
							}
							adapter.changeDatas(biaodandatas);

							// Pull-up stays on only while the server reports more records than are
							// shown: 20 shown of totalSize 35 gives BOTH, 35 of 35 gives
							// PULL_FROM_START.
							if (biaodandatas.size() < totalSize) {
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}

							if (biaodandatas.size() == 0) {
								isempty.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							// Rolls back like a non-zero resultCode, but the adapter still gets
							// the list, which may already be cleared for page 1 or hold items
							// added before the parse failed.
							biaodancurrPage--;
							biaodanindexPage = biaodancurrPage;
							adapter.changeDatas(biaodandatas);
							if (biaodandatas.size() == 0) {
								isempty.setVisibility(View.VISIBLE);
							}
						}

					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from IListener; the result code carries the complaint id as an
		// integer, matched against each item's string id, and only the first match gets state "7"
		// plus the evaluation extras from data.
		if (requestCode == 1) {
			for (int i = 0; i < adapter.list.size(); i++) {
				ComplaintsModel model = (ComplaintsModel) adapter.list.get(i);
				if (String.valueOf(resultCode).equals(model.getId())) {
					model.setState("7");
					model.setState_text("已处理，已经评价");
					model.setEvaluate_note(data.getStringExtra("evaluate_note"));
					model.setEvaluate_state(data.getStringExtra("evaluate_state"));
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class ComplainListsAdapter extends CommonListAdapter {

		private LayoutInflater layoutInflater;

		public ComplainListsAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a ViewHolder tag is treated as new and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						com.melverel.R.layout.item_complaint, parent,
						false);
				holder.tvCreateTime = (TextView) convertView
						.findViewById(com.melverel.R.id.tv_create_time);
				holder.tvOperation = (TextView) convertView
						.findViewById(com.melverel.R.id.tv_operation);
				holder.tvUsername = (TextView) convertView
						.findViewById(com.melverel.R.id.tv_username);
				holder.tvStatus = (TextView) convertView
						.findViewById(com.melverel.R.id.tv_status);
				holder.image = (ImageView) convertView
						.findViewById(com.melverel.R.id.image);
				holder.imgOrg = (ImageView) convertView
						.findViewById(com.melverel.R.id.imgOrg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ComplaintsModel model = (ComplaintsModel) list.get(position);
			holder.tvCreateTime.setText(model.getContent_time());
			holder.tvOperation.setText(model.getContent());
			holder.tvUsername.setText(model.getUser_name());
			holder.tvStatus.setText(model.getState_text());
			// isRead 1 shows the imgOrg marker and any other value hides it, which matters because
			// row views are recycled.
			if(model.getIsRead()==1){
				holder.imgOrg.setVisibility(View.VISIBLE);
			}else {
				holder.imgOrg.setVisibility(View.GONE);
			}
			// A new listener on each bind ties the click to the model this recycled view currently
			// shows.
			convertView.setOnClickListener(new IListener(model));
			return convertView;
		}

		class ViewHolder {
			TextView tvCreateTime;
			TextView tvOperation;
			TextView tvUsername;
			TextView tvStatus;
			ImageView image;
			ImageView imgOrg;
		}

		class IListener implements View.OnClickListener {
			ComplaintsModel model;

			public IListener(ComplaintsModel model) {
				this.model = model;
			}

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ComplainInfoActivity.class);
				intent.putExtra("model", model);
				// Request code 1 routes the result back to onActivityResult.
				startActivityForResult(intent, 1);
			}
		}

	}

	@Override
	void reflush() {
		// Drops all items and redraws the empty list, ends any running refresh indicator, then
		// puts the list into its refreshing state again.
		biaodandatas.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
		listView.setRefreshing();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume puts the list into its refreshing state.
		listView.setRefreshing();
	}

	/**
	 * Re-applies read flags from the local database to items already loaded, for example after new
	 * Complain rows were saved; it only sets isRead to 1, and reads the whole table once per item.
	 */
	public void UpdateRedNums(){
		if(biaodandatas!=null) {
			for (int i = 0; i < biaodandatas.size(); i++) {
				try {
					List<Complain> list = db.findAll(Complain.class);
					if (list!=null){
						for (int k=0;k<list.size();k++){
							if (list.get(k).getType().equals("1")){
								if (list.get(k).getComplain_id().equals(biaodandatas.get(i).getId())){
									biaodandatas.get(i).setIsRead(1);
									break;
								}
							}
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			adapter.changeDatas(biaodandatas);
		}
	}
}

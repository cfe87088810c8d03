/*
 * Shows the user's collected goods in a pull-to-refresh list with a swipe-to-delete action,
 * fetching them from the server ten per page. Refresh and load-more gestures set pageno and call
 * getData. Its callback parses the JSON, replaces or extends mCollectGoods, and turns load-more on
 * only while fewer items are held than the reported total. Swiping an item and tapping delete
 * posts its id and, on success, removes it locally. Tapping an item opens its detail screen unless
 * the server marked it invalid. mCollectGoods is shared by the adapter and all callbacks, so
 * initView must create it before initGoodCollectData builds the adapter.
 */
package com.melverel.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.adapter.GoodCollectAdapter;
import com.melverel.components.CustomAlertView;
import com.melverel.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.melverel.swipemenulistview.SwipeMenu;
import com.melverel.swipemenulistview.SwipeMenuCreator;
import com.melverel.swipemenulistview.SwipeMenuItem;
import com.melverel.swipemenulistview.pulltorefresh.RefreshTime;
import com.melverel.ui.entity.CollectGood;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品收藏
 */
public class GoodCollectFragment extends Fragment implements
		PullToRefreshSwipeMenuListView.IXListViewListener {
	private Context mContext;
	private GoodCollectAdapter mCollectGoodAdapter;
	private View rootView;
	/**
	 * Backing list shared with the adapter; callbacks mutate it and then call
	 * notifyDataSetChanged.
	 */
	private List<CollectGood> mCollectGoods;
	private com.melverel.swipemenulistview.PullToRefreshSwipeMenuListView swlvGoodCollect;
	/**
	 * Loading dialog shown only while a delete request is running.
	 */
	private Dialog deletedialog;
	private URLWebApi webApi;
	/**
	 * Last page that loaded successfully; onFailure copies it back into pageno so a failed
	 * load-more can be retried from the same point.
	 */
	private int currentPage = 1;
	/**
	 * Page number sent in the next request; set to 1 by onRefresh and incremented by onLoadMore
	 * before getData runs.
	 */
	private int pageno = 1;
	private TextView empty;
	/**
	 * Handle to the latest list request, kept so getData can cancel it if it is still pending.
	 */
	HttpHandler<String> httphandler1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView finds the list inside rootView, so the inflate must come first.
		rootView = inflater.inflate(R.layout.fragment_collect, container, false);
		// initView must run before initGoodCollectData, because the adapter is built on
		// mCollectGoods, which initView creates.
		initView();
		initGoodCollectData();
		swlvGoodCollect.showHeaderLoading();
		return rootView;
	}

	private void initView() {
		mContext = getActivity();
		deletedialog = Tool.createLoadingDialog(mContext);
		webApi = new URLWebApi(mContext);
		swlvGoodCollect = (PullToRefreshSwipeMenuListView) rootView
				.findViewById(R.id.swlvGoodCollect);
		empty = (TextView) rootView.findViewById(android.R.id.empty);
		mCollectGoods = new ArrayList<CollectGood>();
		// Every row gets the same single delete item, so the menu index reported by a click is 0
		// for delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				deleteItem.setTitleSize(16);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		swlvGoodCollect.setMenuCreator(creator);
		swlvGoodCollect.setPullRefreshEnable(true);
		swlvGoodCollect.setPullLoadEnable(false);
		swlvGoodCollect.setXListViewListener(this);
		swlvGoodCollect
				.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Index 0 is the only menu item, which is delete; any other index is
						// ignored.
						switch (index) {
						case 0:
							removeCollectSeller(position);
							break;
						}
					}
				});
		swlvGoodCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The offset of one skips the list's header row, so row 1 maps to mCollectGoods
				// index 0.
				CollectGood good = mCollectGoods.get(position - 1);
				Log.i("跳转的商品", good.getGoods_id());
				if (good != null) {
					// An invalid value of "1" means the good is no longer available, so the
					// server's message is shown instead of opening the detail screen.
					if (good.getInvalid() != null
							&& good.getInvalid().equals("1"))// 商品失效或者下架
					{
						CustomAlertView.showAlertView(mContext, "提示",
								good.getInvalid_message(), "确定",
								new CustomAlertView.OnAlertViewClickListener() {

									@Override
									public void OnAlertViewClick() {

									}

								}, null, null, true);
					} else {
						Intent intent = new Intent(mContext,
								GoodDetailActivity.class);
						// The "from" extra tells GoodDetailActivity that it was opened from the
						// collection list.
						intent.putExtra("goodid", good.getGoods_id());
						intent.putExtra("from", "collect");
						mContext.startActivity(intent);
					}
				} else {
					ToastUtils.showShort(mContext, "该商品已经不存在");
				}
			}
		});
	}

	/**
	 * Posts the collection record id of the swiped row. On success the object captured here is
	 * removed, not the index, so the right item goes even if the list has shifted.
	 */
	public void removeCollectSeller(int removeposition) {
		final CollectGood good = mCollectGoods.get(removeposition);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", good.getId());
		LogUtil.e("删除的id", "删除" + good.getId());
		// The id sent is the collection record id from getId, not the goods id.
		String url = webApi.postParam("/1.0/customerCollectGoods/deleteCollect");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog is dismissed in both onSuccess and onFailure, so it is cleared
				// however the request ends.
				deletedialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				deletedialog.dismiss();
				LogUtil.i("结果", responseInfo.result.toString());
				// Only the local copy is removed; the list is not reloaded from the server after a
				// delete.
				mCollectGoods.remove(good);
				mCollectGoodAdapter.notifyDataSetChanged();
				Toast.makeText(mContext, "删除收藏成功", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				deletedialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);
			}
		});

	}

	public void initGoodCollectData() {
		mCollectGoodAdapter = new GoodCollectAdapter(mContext, mCollectGoods);
		swlvGoodCollect.setAdapter(mCollectGoodAdapter);
	}

	/**
	 * 获取服务器端数据
	 */
	public void getData() {
		// A request that has not yet finished, failed or been cancelled is cancelled, so only the
		// newest response can change the list.
		if (httphandler1 != null
				&& httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS
				&& httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("/1.0/customerCollectGoods?").append("page=").append(pageno)
				.append("&pagesize=").append(10);
		String url = webApi.getParam(sb.toString());
		HttpUtils http = new HttpUtils();
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						swlvGoodCollect.setRefreshTime(RefreshTime
								.getRefreshTime(mContext
										.getApplicationContext()));
						swlvGoodCollect.stopRefresh();
						swlvGoodCollect.stopLoadMore();
						// The requested page is recorded as loaded once a response arrives, before
						// the body is parsed.
						currentPage = pageno;
						LogUtil.e("TGA", responseInfo.result);
						ResultModel resultModel = new ResultModel();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(
									responseInfo.result.toString());
						} catch (Exception e) {
							// An unparseable body leaves the current list as it was.
							return;
						}
						// Page 1 replaces the list and later pages append to it. This clear
						// happens once the body has been parsed as JSON.
						if (pageno == 1 && mCollectGoods != null)
							mCollectGoods.clear();
						try {
							resultModel.setDatas(jsonObject
									.optJSONObject("result"));
							int mTotalSize = StringUtil.toInt(resultModel
									.getTotalSize());
							// A total of 0 shows the empty-state text; a missing or non-numeric
							// total is passed to StringUtil.toInt.
							if (mTotalSize == 0) {
								empty.setText("暂无收藏商品");
								empty.setVisibility(View.VISIBLE);
							}
							JSONArray jsonArray = jsonObject
									.optJSONArray("list");
							for (int i = 0; i < jsonArray.length(); i++) {
								CollectGood CollectGood = new CollectGood();
								CollectGood.setDatas(jsonArray
										.getJSONObject(i));
								mCollectGoods.add(CollectGood);
							}
							mCollectGoodAdapter.notifyDataSetChanged();
							// Load-more stays on while items are still missing: with a total of
							// 25, holding 10 or 20 enables it and holding 25 turns it off.
							if (mCollectGoods.size() < mTotalSize) {
								swlvGoodCollect.setPullLoadEnable(true);
							} else {
								swlvGoodCollect.setPullLoadEnable(false);
							}
						} catch (Exception e) {
							LogUtil.e("TGA", "parse collect goods: " + e);
							// On a parse error the adapter is still refreshed, so whatever rows
							// were added before the error are shown.
							mCollectGoodAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swlvGoodCollect.setRefreshTime(RefreshTime
								.getRefreshTime(mContext
										.getApplicationContext()));
						swlvGoodCollect.stopRefresh();
						swlvGoodCollect.stopLoadMore();
						// Rolls pageno back: if page 2 had loaded and load-more asked for 3 and
						// failed, pageno returns to 2 and the next load-more asks for 3 again.
						pageno = currentPage;
						empty.setText("加载失败");
						ToastUtils.HttpToast(error.getExceptionCode(),
								mContext, 0);
					}
				});
	}

	/**
	 * Converts dp to pixels using the display density; 90 dp at a density of 2.0 gives 180 pixels.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes the success callback clear the list instead of appending to
		// it.
		pageno = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		pageno++;
		getData();
	}
}

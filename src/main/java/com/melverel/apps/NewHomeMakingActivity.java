/*
 * Shows a pull-to-refresh list of shops for one category, passed in as the "category_id" extra,
 * above an auto-scrolling advert strip, and lets the user search shops by text. onCreate wires the
 * views, then starts the advert request and a first refresh that loads page 1 through the
 * pull-down handler. Paged loads fill maincommercialtenants, while a search shows its own result
 * list in the same adapter. The list's Mode doubles as shared state: DISABLED marks a search in
 * progress, and the search field's tag remembers which mode to restore when the query is cleared.
 */
package com.melverel.apps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.Mode;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.Seller.SellerInfoActivity;
import com.melverel.common.CommonActivity;
import com.melverel.components.autoscroll.AutoScrollView;
import com.melverel.ui.entity.AdvertModel;
import com.melverel.ui.entity.Commercialtenant;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeMakingActivity extends CommonActivity {

	private PullToRefreshListView making_listview;
	private AutoScrollView slideView;

	/**
	 * 中间广告
	 */
	private List<AdvertModel> centerads = new ArrayList<AdvertModel>();
	HttpHandler<String> handler;
	private ApplicationSetting setting;
	/**
	 * Overwritten by the intent extra in initViews; it selects the advert position, the title, the
	 * strip index, the value sent as "no" to the seller screen and the filter on both shop
	 * requests.
	 */
	private String category_id = "1";
	/**
	 * Page requested by the latest pull; currenpage holds the last page that loaded, so a failed
	 * pull-up can roll back. For example, page 2 shown, a pull-up asks for 3, it fails, and pageno
	 * returns to 2.
	 */
	private int pageno = 1;
	private Myadapter adapter;
	private Dialog searchdialog;
	private ImageView search_icon;
	private EditText search;
	private int currenpage = 1;
	private String guangaowei = "家政广告";
	private URLWebApi webapi;
	/**
	 * Accumulated paged shop list, distinct from the per-search list built in searchSeller; the
	 * adapter is pointed at one or the other.
	 */
	List<Commercialtenant> maincommercialtenants = new ArrayList<Commercialtenant>();
	private int no = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newhomemaking);
		initViews();
		initEvents();
		loadcenterguangao();
		// Views and listeners must exist before this call, since it triggers the refresh listener
		// that issues the first shop request.
		making_listview.setRefreshing();
	}

	private void initEvents() {
		search_icon.setOnClickListener(onclick);

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the query leaves search mode: the pull mode saved in the tag by the
				// last page load is restored, and the paged list replaces the search results.
				if (search.getText().toString().trim().equals("")) {
					if ("both".equals(search.getTag())) {
						making_listview.setMode(Mode.BOTH);
					} else {
						making_listview.setMode(Mode.PULL_FROM_START);
					}
					adapter.changeDatas(maincommercialtenants);
				}
			}
		});
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) search.getContext().getSystemService(INPUT_METHOD_SERVICE);
					// Keyboard is hidden before the request so the loading dialog and results are
					// visible.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					String seartext = search.getText().toString().trim();
					if (!seartext.equals("")) {
						searchSeller(seartext);
					}
				}
				// Returning false lets the editor's default action handling still run.
				return false;
			}
		});

		// Initial mode allows only pull-down; pull-up is enabled later only once a page shows
		// there are more shops than loaded.
		making_listview.setMode(Mode.PULL_FROM_START);
		making_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageno = 1;
				loadNewProduct();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageno++;
				loadNewProduct();
			}

		});

	}

	private void loadcenterguangao() {
		HttpUtils https = new HttpUtils(0);
		https.configTimeout(0);
		RequestParams params = new RequestParams();
		params.addBodyParameter("position_id", guangaowei);
		String url = webapi.postParam("/1.0/advert/indexOne");
		https.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String code = obj.getJSONObject("result").getString("resultCode");
					// Both result codes "0" and "1" are accepted; any other code, a missing array
					// or a parse error leaves the strip as it was, as does a failed request.
					if ("0".equals(code) || "1".equals(code)) {
						JSONArray arry = obj.optJSONArray("list");
						if (arry != null && arry.length() > 0) {
							for (int i = 0; i < arry.length(); i++) {
								AdvertModel model = new AdvertModel();
								model.setDatas(arry.getJSONObject(i));
								centerads.add(model);
							}
							initCenterGuangao();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Configures the strip from centerads: visible with a 5000 ms interval and pausing on touch
	 * when there are adverts, hidden otherwise.
	 */
	private void initCenterGuangao() {
		if (centerads.size() > 0) {
			slideView.setVisibility(View.VISIBLE);
			slideView.setImageUrls(centerads);
			slideView.setInterva(5000);
			slideView.setStopScrollWhenTouch(true);
			slideView.startAutoScroll();
		} else {
			slideView.setVisibility(View.GONE);
		}

	}

	private void initViews() {
		setting = new ApplicationSetting(mContext);
		category_id = getIntent().getStringExtra("category_id");

		// The three recognised category ids are "1", "2" and "4"; for any other id guangaowei
		// keeps its field default, no stays -1 and the title is not set.
		if (category_id.equals("1")) {
			guangaowei = "家政广告";
		} else if (category_id.equals("2")) {

			guangaowei = "外卖广告";
		} else if (category_id.equals("4")) {
			guangaowei = "美容广告";
		}

		webapi = new URLWebApi(this);
		searchdialog = Tool.createLoadingDialogCanCancle(this);

		if (category_id.equals("1")) {
			no = 1;
			set_Title("家政");
		} else if (category_id.equals("2")) {
			set_Title("外卖");
			no = 2;
		} else if (category_id.equals("4")) {
			set_Title("美容");
			no = 0;
		}
		slideView = (AutoScrollView) findViewById(R.id.slideView);
		search_icon = (ImageView) findViewById(R.id.search_icon);
		search = (EditText) findViewById(R.id.search);
		LayoutParams params = (LayoutParams) slideView.getLayoutParams();
		// Strip height is a fixed fraction of screen width; for a 1080 px wide screen that is 1080
		// × 0.15625 = 168.75, truncated to 168 px. The same height is also passed to the strip
		// itself.
		params.height = (int) (DeviceUtil.getScreenWidth(this) * 0.15625);
		slideView.setLayoutParams(params);
		slideView.setThisheight(params.height);
		making_listview = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new Myadapter(this);
		making_listview.getRefreshableView().setAdapter(adapter);

		if (category_id.equals("1")) {
			slideView.setIndex(1);
		} else if (category_id.equals("2")) {
			slideView.setIndex(4);
		} else if (category_id.equals("4")) {
			slideView.setIndex(0);
		}
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// Tapping the search icon runs the same search as the keyboard's search key; an empty or
		// blank query does nothing.
		if (v == search_icon) {
			String searchtext = search.getText().toString().trim();
			if (!searchtext.equals("")) {
				searchSeller(searchtext);
			}
		}
	}

	/**
	 * Loads one page of 10 shops for the category and community, replacing the list on page 1 and
	 * appending otherwise, then decides from "total" whether pull-up paging stays available.
	 */
	private void loadNewProduct() {
		// A page request still running is cancelled so only the newest pull updates the list.
		if (httphandler2 != null && httphandler2.getState() != State.FAILURE && httphandler2.getState() != State.SUCCESS
				&& httphandler2.getState() != State.CANCELLED) {
			httphandler2.cancel();
		}
		HttpUtils https = new HttpUtils(0);
		https.configTimeout(0);
		StringBuilder sb=new StringBuilder();
		sb.append("/1.0/shop?sort=5&category_id=" + category_id + "&page=" + pageno + "&pagesize=10"+"&type=24");
		sb.append("&community_id=") .append(setting.loadCommunityId());
		String url = webapi.getParam(sb.toString());
		LogUtil.e("URL", url);
		httphandler2 = https.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				making_listview.onRefreshComplete();
				// Recorded only on success, so it always names the last page that actually
				// arrived.
				currenpage = pageno;
				if (pageno == 1) {
					if (maincommercialtenants != null) {
						maincommercialtenants.clear();
					}
				}
				String result = responseInfo.result;
				// A body of exactly "[]" or null is treated as no data: the refresh stops, but on
				// page 1 the list has already been cleared without being redrawn.
				if (result != null && !result.equals("[]")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray arrayList = jsonObject.optJSONArray("ShopList");
						int total = jsonObject.getInt("total");
						if (arrayList != null) {

							for (int i = 0; i < arrayList.length(); i++) {
								Commercialtenant aCtenant = new Commercialtenant();
								aCtenant.setDatas(arrayList.getJSONObject(i));
								maincommercialtenants.add(aCtenant);
							}
						}
						boolean searching = making_listview.getMode() == Mode.DISABLED;
						// While searching, search results shown stay; the shop list shown is still refreshed.
						if (!searching || adapter.list == maincommercialtenants) {
							adapter.changeDatas(maincommercialtenants);
						}
						// Example with total 25: page 1 holds 10 < 25 so pull-up is enabled; page
						// 3 brings 25, which is not below total, so only pull-down remains. The
						// tag records the same choice for restoring after a search.
						if (maincommercialtenants.size() < total) {
							if (!searching) {
								making_listview.setMode(Mode.BOTH);
							}
							search.setTag("both");
						} else {
							if (!searching) {
								making_listview.setMode(Mode.PULL_FROM_START);
							}
							search.setTag("start");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				making_listview.onRefreshComplete();
				pageno = currenpage;
				ToastUtils.HttpToast(error.getExceptionCode(), NewHomeMakingActivity.this, 0);
			}
		});
	}

	/**
	 * Runs a one-shot search of up to 50 shops (page 1 only) in the current category and
	 * community, showing the loading dialog meanwhile.
	 */
	public void searchSeller(String searchtxt) {
		if (httphandler1 != null && httphandler1.getState() != State.FAILURE && httphandler1.getState() != State.SUCCESS
				&& httphandler1.getState() != State.CANCELLED) {
			httphandler1.cancel();
		}
		// DISABLED both stops pulling during a search and serves as the flag that page loads and
		// this request's callback check.
		making_listview.setMode(Mode.DISABLED);
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchText", searchtxt);
		params.addBodyParameter("category_id", category_id);
		params.addBodyParameter("sort", "5");
		params.addBodyParameter("pagesize", "50");
		params.addBodyParameter("page", "1");

		params.addBodyParameter("community_id", setting.loadCommunityId());
		String url = webapi.postParam("/1.0/shop/search");
		HttpUtils http = new HttpUtils();
		searchdialog.show();
		httphandler1 = http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result.toString();
				searchdialog.dismiss();
				List<Commercialtenant> commercialtenants = new ArrayList<Commercialtenant>();
				if (result != null && !(result.equals("[]"))) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray arrayList = jsonObject.optJSONArray("ShopList");
						int total = jsonObject.getInt("total");
						// With total 0 the result list stays empty, so the adapter is shown an
						// empty list; any parse error also yields the shops collected so far.
						if (total != 0) {
							for (int i = 0; i < arrayList.length(); i++) {
								com.melverel.ui.entity.Commercialtenant aCtenant = new com.melverel.ui.entity.Commercialtenant();
								aCtenant.setDatas(arrayList.getJSONObject(i));
								commercialtenants.add(aCtenant);
							}

						}
					} catch (Exception e) {

					}

				}
				// Only show results if no pull-to-refresh reset happened meanwhile
				if (making_listview.getMode() == Mode.DISABLED) {
					adapter.changeDatas(commercialtenants);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				searchdialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), NewHomeMakingActivity.this, 0);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPause so the analytics session covers only the time this
		// screen is in front.
		MobclickAgent.onPageStart("ShopChannel");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopChannel");
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds shop rows from the adapter's current list, which may be the paged list or a search
	 * result list, to logo, name, mobile and a coupon badge.
	 */
	private class Myadapter extends CommonAdapter {
		private LayoutInflater infalter;

		private Context mContext;

		public Myadapter(Context mContext) {
			this.mContext = mContext;
			infalter = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHoler viewholer;
			// New rows are inflated once and their views cached in a holder on the row's tag;
			// recycled rows reuse the holder.
			if (convertView == null) {
				viewholer = new ViewHoler();
				convertView = infalter.inflate(R.layout.item_newhomemaking, null);
				viewholer.seller_picture = (ImageView) convertView.findViewById(R.id.seller_picture);
				viewholer.seller_name = (TextView) convertView.findViewById(R.id.seller_name);
				viewholer.seller_phone = (TextView) convertView.findViewById(R.id.seller_phone);
				viewholer.tvQuan = (TextView) convertView.findViewById(R.id.tvQuan);
				convertView.setTag(viewholer);
			} else {
				viewholer = (ViewHoler) convertView.getTag();
			}
			final Commercialtenant model = (Commercialtenant) list.get(position);
			ImageLoader.getInstance().displayImage(model.getLogoImgUrl(), viewholer.seller_picture);
			viewholer.seller_name.setText(model.getName());
			viewholer.seller_phone.setText(model.getMobile());
			// The badge shows only when has_coupon is exactly 1, and is explicitly hidden
			// otherwise so a recycled row does not keep a previous shop's badge.
			if (model.getHas_coupon() == 1) {
				viewholer.tvQuan.setVisibility(View.VISIBLE);
			} else {
				viewholer.tvQuan.setVisibility(View.GONE);

			}
			// The listener is set on every bind so it captures the model of the row's current
			// position rather than the one it was first built for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SellerInfoActivity.class);
					intent.putExtra("id", model.getId());
					intent.putExtra("no",no);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHoler {
			ImageView seller_picture;
			TextView seller_name, seller_phone, tvQuan;
		}

	}

}

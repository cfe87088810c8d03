/*
 * Loads one shop's page from the "id" extra. onCreate binds the header views inside a list header
 * and sizes them from the screen width. It then sends two GET requests: one for the shop record,
 * which fills the header, and one for the paged hot-goods list. The shop response sets the
 * category code in no, collects notice titles that handler and runnable rotate, and builds a
 * horizontal strip of best goods. Header clicks open the map, coupon, image, description and
 * notice screens, or toggle the collection after a login check. The call button logs the call and
 * then opens the dialer.
 */
package com.melverel.Seller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.components.AutoTextView;
import com.melverel.components.CustomAlertView;
import com.melverel.main.GaoDeMapActivity;
import com.melverel.main.GoodDetailActivity;
import com.melverel.photoview.ViewPagerActivity;
import com.melverel.ui.entity.BestGoodsModel;
import com.melverel.ui.entity.ErrorMessage;
import com.melverel.ui.entity.GoodModel;
import com.melverel.ui.entity.ResultModel;
import com.melverel.ui.entity.SellerModel;
import com.melverel.ui.entity.SellerNotice;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.CheckLogin;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields fill in stages: initViews binds the views, and sellerModel stays null until the shop
 * request succeeds and loadDatas assigns it.
 */
public class SellerInfoActivity extends CommonActivity {
	
	private static final String TAG = "SellerInfoActivity";
	//当前页码
	private int pageIndex = 1;
	//每页记录数
	private int pageSize = 4;
	//传递参数
	private Intent intent = null;
	//URL工具类
	private URLWebApi webApi = null;
	//对象唯一ID
	private String id = "";
	//加载Adapter
	private Adapter listAdapter = null;
	//列表组件
	private RefreshListView listview = null;

	 //logo
	private ImageView imgvDetail = null;
	private ImageView imgvBg = null;
	//店铺名称
	private TextView tvRestaurantname = null;
	private TextView tvDesignation = null;
	private TextView tvStatus =null;
	//公告
	private AutoTextView atvSellerNotices = null;
	//地址
	private TextView tvAddress = null;
	private TextView tvPhone = null;
	private LinearLayout hearderViewLayout =null;
	private LinearLayout linearLayout3 = null;
	private RelativeLayout rlvSellerNotice = null;
	private FrameLayout frame  = null;
	/**
	 * Read from the same "id" extra as id; it is sent as shop_id by the collect, coupon and
	 * call-log code.
	 */
	private String shopid = null;
	private Context mContext;
	//商家对象
	SellerModel sellerModel = null;
	/**
	 * bestgoods_lin receives the views built in setGridView; hot_goods_lin becomes visible once
	 * the hot-goods response reports a total above zero.
	 */
	private LinearLayout bestgoods_lin,hot_goods_lin;
	private CheckLogin checklogin;
	/**
	 * Compared with the shop's state string; any other non-null state is shown as closed, and a
	 * null state hides the label.
	 */
	protected static final String SHOP_OPEN = "0";
	private HorizontalScrollView myhorizon;
	private Dialog dialog,loaddialog;
	private Button btnCollectSeller,btnGetCoupon;
	private View topview;
	/**
	 * Every notice of the shop record, including those with blank titles, which are filtered out
	 * of the two lists below.
	 */
	ArrayList<SellerNotice> mNotices;
	//活动组件
	private LinearLayout llSellerPrefer;
	private LinearLayout call_seller;
	private View bg_hui;
	private RatingBar score;
	private String phonenumber = "";
	/**
	 * Two parallel lists: index i of mSellerNotices is the title of the notice at index i of
	 * mShownNotices, so one position serves both.
	 */
	private List<String> mSellerNotices = new ArrayList<String>();
	private List<SellerNotice> mShownNotices = new ArrayList<SellerNotice>();
	/**
	 * Built during construction on the main thread, so the notice runnable runs there and may
	 * touch views directly.
	 */
	final Handler handler = new Handler();
	/**
	 * Index in mSellerNotices of the title now shown; the runnable wraps it back to 0 after the
	 * last title.
	 */
	private int sNoticePosition = 0;
	private String [] adString = {"callShop_beauty","callShop_domestic","callShop_takeout"};
	/**
	 * Stays -1 when the category matches none of the three names; then no call event is sent, and
	 * -1 is still passed to the coupon screen.
	 */
	private int no =-1;//店铺分类：0美容，1家政，2外卖
	/**
	 * initViews must run first, because initEvents attaches listeners to the views it binds and
	 * loadDatas reads the intent field it sets last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellerdetail);
		set_Title("");
		//初始化控件
		initViews();
		//初始化事件
		initEvents();
		//加载数据
		loadDatas();
		//初始化搜索结果
		initSearchReuslts();
		//加载热卖商品列表
		loadList();
	}

	/**
	 * Most header views share the onclick listener, whose clicks reach onMyClick; only the call
	 * button has its own handler.
	 */
	private void initEvents() {
		btnCollectSeller.setOnClickListener(onclick);
		tvAddress.setOnClickListener(onclick);
		btnGetCoupon.setOnClickListener(onclick);
		imgvBg.setOnClickListener(onclick);
		tvRestaurantname.setOnClickListener(onclick);
		tvDesignation.setOnClickListener(onclick);
		atvSellerNotices.setOnClickListener(onclick);
		call_seller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//友盟统计
				//统计每家电话
				HashMap<String, String> map = new HashMap<String, String>();
				// Event attributes for the call statistics; the number is whatever loadDatas
				// stored in phonenumber, or "" if no phone was found.
				map.put("ShopID", shopid);
				map.put("name", sellerModel.getShopName());
				map.put("number", phonenumber);
				// The event id is chosen from no, which loadDatas derives from the category name.
				if(no == 0){//this.no == 0 表示美容
					MobclickAgent.onEvent(mContext, "callShop_beauty", map);
					LogUtil.e("美容电话", "callShop_beauty");
				}else if(no == 1){//this.no == 1 表示家政
					MobclickAgent.onEvent(mContext, "callShop_domestic", map);
					LogUtil.e("家政电话", "callShop_domestic");
				}else if(no == 2){//this.no == 2 表示外卖
					MobclickAgent.onEvent(mContext, "callShop_takeout", map);
					LogUtil.e("外卖电话", "callShop_takeout");
				}
				// The call log is sent first and is not awaited; ACTION_DIAL only opens the dialer
				// with the number filled in, and the user still places the call.
				CallPhone();
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phonenumber));
				startActivityForResult(intent, 10);
			}
		});
	}
	
	/**
	 * Request code 10 from the dial intent arrives here, but nothing beyond the default handling
	 * is done with it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// loadDatas reads this extra again, so id and shopid both end up holding the same value.
		id = getIntent().getStringExtra("id");
		// Application context, used later for inflation in setGridView and for the screen sizes in
		// adapterSreen.
		mContext = getApplicationContext();
		dialog = Tool.createLoadingDialog(this);
		loaddialog= Tool.createLoadingDialogCanCancle(this);
		checklogin = new CheckLogin(this);
		listview = (RefreshListView) findViewById(R.id.list_view1);
		// Inflated with no parent and added as the list header, so the shop details scroll with
		// the goods; every header view is looked up inside it.
		hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_seller_head, null);
		btnCollectSeller = (Button) hearderViewLayout.findViewById(R.id.btnCollectSeller);
		linearLayout3 = (LinearLayout) hearderViewLayout.findViewById(R.id.linearLayout3);
		listview.addHeaderView(hearderViewLayout);
		webApi = new URLWebApi(this);
		// This adapter is replaced by a new one in initSearchReuslts, and that second adapter is
		// the one loadList fills.
		listAdapter = new Adapter(this);
		call_seller = (LinearLayout) hearderViewLayout.findViewById(R.id.call_seller);
		imgvDetail = (ImageView) hearderViewLayout.findViewById(R.id.imgv_detail);
		bg_hui = hearderViewLayout.findViewById(R.id.bg_hui);
		imgvBg = (ImageView) hearderViewLayout.findViewById(R.id.imgv_bg);

		score = (RatingBar) hearderViewLayout.findViewById(R.id.rb_Sellerranking);
		tvRestaurantname = (TextView) hearderViewLayout.findViewById(R.id.tvRestaurantname);
		tvDesignation = (TextView) hearderViewLayout.findViewById(R.id.tvDesignation);
		tvStatus = (TextView) hearderViewLayout.findViewById(R.id.tv_status);
		tvAddress = (TextView) hearderViewLayout.findViewById(R.id.tv_address);
		tvPhone = (TextView) hearderViewLayout.findViewById(R.id.tv_phone);
		llSellerPrefer = (LinearLayout) hearderViewLayout.findViewById(R.id.llSellerPrefer);
		btnGetCoupon = (Button) hearderViewLayout.findViewById(R.id.btnGetCoupon);
		hot_goods_lin = (LinearLayout) hearderViewLayout.findViewById(R.id.hot_goods_lin);
		myhorizon = (HorizontalScrollView) hearderViewLayout.findViewById(R.id.myhorizon);
		// Looked up in the activity layout, not in the header.
		topview = findViewById(R.id.topview);
		topview.setBackgroundColor(getResources().getColor(R.color.seller_top_bg));
		frame = (FrameLayout) hearderViewLayout.findViewById(R.id.frame);
		atvSellerNotices = (AutoTextView) hearderViewLayout.findViewById(R.id.atvSellerNotices);
		// adapterSreen resizes frame, imgvBg, bg_hui, imgvDetail and linearLayout3, so all of them
		// must be bound before that call.
		rlvSellerNotice = (RelativeLayout) hearderViewLayout.findViewById(R.id.rlvSellerNotice);
		//手动适配屏幕
		adapterSreen();
		bestgoods_lin = (LinearLayout) hearderViewLayout.findViewById(R.id.bestgoods_lin);
		listview.setAdapter(listAdapter);
		// Kept for loadDatas, which reads the shop id from it.
		intent = getIntent();
	}

	/**
	 * 填充水平列表GridView
	 */
	private void setGridView(List<BestGoodsModel> listBest) {
		// Adds one view per item, without clearing earlier children, so a second call would append
		// duplicates.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < listBest.size(); i++) {
			BestGoodsModel model = listBest.get(i);
			View view = inflater.inflate(R.layout.item_best_good, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_name);
			ImageView image = (ImageView) view.findViewById(R.id.imgv_bg);
			tv.setText(model.getName());
			ImageLoader.getInstance().displayImage(model.getGoodImgUrl(), image);
			// The model rides in the tag so the shared click code can read the good id from the
			// clicked view.
			view.setTag(model);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BestGoodsModel goods = (BestGoodsModel) v.getTag();
					if (goods!=null) {
						Intent intent = new Intent(SellerInfoActivity.this, GoodDetailActivity.class);
						intent.putExtra("goodid", goods.getId());
						intent.putExtra("from","");
						startActivity(intent);
					}
				}
			});
			// Each cell is a fixed 100 dp wide with a 3 dp left gap, so the strip scrolls once the
			// items exceed the screen width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DeviceUtil.dip2px(mContext, 100.0f),
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = DeviceUtil.dip2px(mContext, 3f);
			bestgoods_lin.addView(view, params);
		}
	}
	/**
	 * 手动适配屏幕
	 */
	@SuppressWarnings("static-access")
	private void adapterSreen() {
		// All sizes derive from the screen width. For a width of 1080 px, height = 1080 / 1.78 =
		// 606 after truncation.
		int width = DeviceUtil.getScreenWidth(mContext);
		int height = (int) ((double)DeviceUtil.getScreenWidth(mContext)/1.78);
		//Frame后pager的高度
		LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frame.getLayoutParams();
		// The frame is taller than the picture: 606 / 0.85 = 712 px, which leaves room below the
		// image.
		frameParams.height = (int)((double)height/0.85);
		frame.setLayoutParams(frameParams);
		//店铺图片设置
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgvBg.getLayoutParams();
		params.height = height;
		imgvBg.setLayoutParams(params);
		//店铺图片灰色遮罩设置
		FrameLayout.LayoutParams params_hui = (FrameLayout.LayoutParams) bg_hui.getLayoutParams();
		params_hui.height = height;
		bg_hui.setLayoutParams(params_hui);
		//商家LOGO图片设置
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) imgvDetail.getLayoutParams();
		// The logo is square, 1080 / 4.3 = 251 px on a side, with a left margin of 1080 / 25 = 43
		// px.
		params1.height = (int)((double)width/4.3);
		params1.width = (int)((double)width/4.3);;
		params1.setMargins(width/25,0,0,0);
		imgvDetail.setLayoutParams(params1);
		FrameLayout.LayoutParams params2 =(FrameLayout.LayoutParams)linearLayout3.getLayoutParams();
		// The top margin of 606 / 1.35 = 448 px makes linearLayout3 overlap the lower part of the
		// 606 px picture.
		params2.setMargins(0, (int)((double)height/1.35), 0, 0);
		linearLayout3.setLayoutParams(params2);
	}

	/**
	 * A footer tap moves to the next page before loadList runs; loadList moves back one page when
	 * it cancels a request still in flight.
	 */
	private void initSearchReuslts() {
		listAdapter = new Adapter(this);
		listview.setAdapter(listAdapter);
		listview.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex =pageIndex + 1;
				loadList();
			}
		});
	}

	private void loadList() {
		// If the previous request is still running, it is cancelled and the page index is stepped
		// back. Example: page 2 is loading and the footer is tapped, so pageIndex becomes 3, is
		// stepped back to 2, and page 2 is requested again.
		if (httphandler2 != null
				&& httphandler2.getState() != HttpHandler.State.FAILURE
				&& httphandler2.getState() != HttpHandler.State.SUCCESS
				&& httphandler2.getState() != HttpHandler.State.CANCELLED) {
			if (pageIndex != 1) {
				pageIndex = pageIndex - 1;
			}
			httphandler2.cancel();
		}
		// Only later pages show the footer spinner; the first page loads under the list itself.
		if (pageIndex != 1) {
			listview.showFooterLoading();
		}
		//使用XUtils请求
		HttpUtils http = new HttpUtils();
		String url = "/1.0/goods/hotGoodsList";
		StringBuilder value = new StringBuilder();
		value.append("shop_id=");
		value.append(id);
		value.append("&");
		value.append("pagesize=");
		value.append(pageSize);
		value.append("&");
		value.append("page=");
		value.append(pageIndex);
		//URL后面添加参数
		String urlnow = webApi.getParamById(url, "" + value.toString());
		LogUtil.e(TAG + ",lurl",urlnow);
		httphandler2 = http.send(HttpRequest.HttpMethod.GET, urlnow,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							LogUtil.e("TGA", result);
							// A bare empty array is skipped entirely, which leaves the list and
							// footer as they were.
							if(!result.equals("[]")){
								JSONObject jsonObject = new JSONObject(result);
								JSONArray jsonArray = new JSONArray();
								ArrayList<GoodModel> list = new ArrayList<GoodModel>();
								//total----热卖商品数量
								int total = jsonObject.getInt("total");
								if(total > 0){
									hot_goods_lin.setVisibility(View.VISIBLE);
								}
								jsonArray = jsonObject.optJSONArray("goods");
								if (jsonArray != null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										GoodModel model = new GoodModel();
										model.setDatas(jsonArray.getJSONObject(i));
										list.add(model);
									}
								}
								// Page 1 replaces the adapter data only when it brought items;
								// later pages always append, even when empty.
								if (pageIndex == 1) {
									if (list != null && list.size() > 0) {
										listAdapter.changeDatas(list);
									} 
								} else {
									listAdapter.addDatas(list);
								}
								// Compares the items held so far with the server total. With 4 per
								// page and a total of 10: 4 and then 8 items show "more", and at
								// 10 items the footer is hidden.
								if (listAdapter.list != null
										&& listAdapter.list.size() < total) {
									listview.setOver(true);
									listview.showFooterMore();
								} else {
									listview.hiddenFooter();
									listview.setOver(false);
								}
							}
						  } catch (JSONException e) {
								e.printStackTrace();
							}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a toast is shown; pageIndex keeps the failed page, so
						// the next footer tap skips it.
						ToastUtils.HttpToast(error.getExceptionCode(), SellerInfoActivity.this, 0);
					}
				});
	}

	private void loadDatas() {
		shopid = intent.getStringExtra("id");
		//判断ID
		if(intent.getStringExtra("id").length() > 0){
			id = intent.getStringExtra("id");
			
			HttpUtils http = new HttpUtils();
			StringBuilder value = new StringBuilder();
			String s = "/1.0/shop/" + id;
			// Fixed page size for the shop request, unrelated to the hot-goods paging.
			value.append("pagesize=10");
			String url = webApi.getParamById(s, "" + value.toString());
			LogUtil.e(TAG + ",url",url);
			httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onStart() {
							// Shown while the shop loads and dismissed in both onSuccess and
							// onFailure.
							loaddialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							loaddialog.dismiss();
							String value = responseInfo.result.toString();
							JSONObject all = null;
							try {
								all = new JSONObject(value);
								JSONObject result = all.getJSONObject("result");
								ResultModel resultModel = new ResultModel();
								resultModel.setDatas(result);
								// A result code of "0" means success; any other code only shows
								// the server's message and leaves the page as it is.
								if (resultModel.getResultCode().equals("0")) {
									listview.setVisibility(View.VISIBLE);
									JSONArray jsonArray = new JSONArray();
									JSONObject jsonObject = new JSONObject();
									jsonObject = all.optJSONObject("obj");
									// obj分别返回商家信息

									jsonArray = jsonObject.optJSONArray("bestGoods");
									List<BestGoodsModel> list = new ArrayList<BestGoodsModel>();
									//分配每家店铺信息
									sellerModel = new SellerModel();
									sellerModel.setDatas(jsonObject);
									if (sellerModel!=null) {
										// The trimmed category name picks the statistics code: 家政
										// gives 1, 外卖 gives 2, 美容 gives 0, and no stays -1 for any
										// other name.
										if (sellerModel.getCategory_name() != null && sellerModel.getCategory_name().trim().equals("家政")) {//家政=1
											no = 1;
										}else if (sellerModel.getCategory_name() != null && sellerModel.getCategory_name().trim().equals("外卖")) {//外卖=2
											no = 2;
										}else if(sellerModel.getCategory_name() != null && sellerModel.getCategory_name().trim().equals("美容")){
											no = 0;
										}
									}
									/**显示店铺名称LOGO*/
									LogUtil.e("No",no+String.valueOf(sellerModel.getCategory_name()));
									ImageLoader.getInstance().displayImage(sellerModel.getLogoImgUrl(), imgvDetail);
									ImageLoader.getInstance().displayImage(sellerModel.getDetailImgUrl(), imgvBg);
									tvRestaurantname.setText(sellerModel.getShopName());
									/**设置title名-店铺名称***********/
									parentbtn_title.setText(sellerModel.getShopName());
									tvDesignation.setText(sellerModel.getDesc());
									tvAddress.setText(sellerModel.getAddress());
									// The landline wins over the mobile; the literal text "null"
									// counts as absent. Example: tel "null" and mobile "138…"
									// display and dial the mobile.
									if (sellerModel.getTel() != null && !sellerModel.getTel().equals("") && !sellerModel.getTel().equals("null")) {
										tvPhone.setText(sellerModel.getTel());
										phonenumber = sellerModel.getTel();
									}else if(sellerModel.getMobile() != null && !sellerModel.getMobile().equals("") && !sellerModel.getMobile().equals("null")){
										tvPhone.setText(sellerModel.getMobile());
										phonenumber = sellerModel.getMobile();
									}else{
										tvPhone.setText("");
									}

									/**营业中还是歇业中按钮**/
									GradientDrawable drawable = (GradientDrawable) tvStatus.getBackground();
									if (sellerModel.getState() == null) {
										tvStatus.setVisibility(View.GONE);
									}else if(sellerModel.getState().equals(SHOP_OPEN)){
										tvStatus.setText(R.string.onOpen);
										if (drawable != null) {
											drawable.setColor(getResources().getColor(
													R.color.ORGColor));
										}
										tvStatus.setBackground(drawable);
									}else{
										tvStatus.setText(R.string.onClose);
										if (drawable != null) {
											drawable.setColor(getResources().getColor(
													R.color.list));
										}
										tvStatus.setBackground(drawable);
									}
									score.setRating(StringUtil.toFloat(sellerModel.getScore()));
									// A value of "1" means the shop is already collected, so the
									// button offers cancelling; Collection later flips this value.
									if (sellerModel.getIs_collect_shop().equals("1")) {
										btnCollectSeller.setText("取消收藏");
									} else {
										btnCollectSeller.setText("收藏");
									}
									//公告信息
									mNotices = sellerModel.getNotice();
									// Only notices with non-empty titles are kept, in order, in
									// the two parallel lists; the notice row stays visible even if
									// every title is blank.
									if (mNotices!=null && mNotices.size()!=0) {
										rlvSellerNotice.setVisibility(View.VISIBLE);
										for (SellerNotice notice : mNotices) {
											String title = notice.getTitle();
											if (title!=null && !title.equals("")) {
												mSellerNotices.add(title);
												mShownNotices.add(notice);
											}
										}
										if (!mSellerNotices.isEmpty()) {
											atvSellerNotices.setText(mSellerNotices.get(0));
											// The first title is shown at once, and the runnable
											// replaces it after 250 ms, then every 5 s.
											handler.postDelayed(runnable, 250);
										}
									}else{
										rlvSellerNotice.setVisibility(View.GONE);
									}
									// The coupon row starts hidden and appears for any non-null
									// count other than "0".
									if (sellerModel.getCouponCount() != null && !sellerModel.getCouponCount().equals("0")) {
										llSellerPrefer.setVisibility(View.VISIBLE);
									}
									// Best goods come from the same obj; an empty list hides the
									// whole horizontal strip.
									for (int i = 0; i < jsonArray.length(); i++) {
										BestGoodsModel model = new BestGoodsModel();
										model.setDatas(jsonArray.getJSONObject(i));
										list.add(model);
									}
									if (list.size() > 0) {
										setGridView(list);
									}else{
										myhorizon.setVisibility(View.GONE);
									}
								} else {
									Toast.makeText(getApplicationContext(), resultModel.getResultMessage(), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A body that fails to parse as a shop may still carry code "200"
								// with a message; that message is shown in an alert, and
								// confirming it closes the page.
								try {
									if (all!=null && all.getString("code").equals("200")) {
										Dialog dialog = CustomAlertView.showAlertView(SellerInfoActivity.this, "提示", all.getString("message"), "确定", new CustomAlertView.OnAlertViewClickListener() {
											
											@Override
											public void OnAlertViewClick() {
												finish();
											}
										}, null, null, true);
										// Any key event, including Back, closes the activity
										// rather than only the dialog.
										dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
											
											@Override
											public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
												finish();
												return false;
											}
										});
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A network failure closes the page after the toast, since there is
							// nothing to show.
							loaddialog.dismiss();
							ToastUtils.HttpToast(error.getExceptionCode(), SellerInfoActivity.this, 0);
							finish();
						}
					});
		}else{
			// Reached when the id extra is empty.
			Toast.makeText(getApplicationContext(), "店铺ID为空", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * The same POST toggles the state: the server answers "1" for collected and "3" for cancelled,
	 * and any other code changes nothing on screen.
	 */
	private void Collection() {
		if (shopid != null) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("shop_id",shopid);
			String url = webApi.postParam("/1.0/customerCollectShops");
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The blocking dialog opened in onStart is closed before the reply is
							// parsed.
							dialog.dismiss();
							ErrorMessage message = new ErrorMessage();
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(responseInfo.result.toString());
								message.setDatas(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.i("结果", message.getErrorCode()+"信息"+message.getErrorMessage());
							// Both the button text and sellerModel are updated, so the failure
							// message and the next tap see the new state.
							if (message.getErrorCode().equals("1")) {
								btnCollectSeller.setText("取消收藏");
								sellerModel.setIs_collect_shop("1");
								Toast.makeText(SellerInfoActivity.this, getResources().getString(R.string.sellercollectsuccess),Toast.LENGTH_SHORT).show();
							}

							if (message.getErrorCode().equals("3")) {
								btnCollectSeller.setText("收藏");
								sellerModel.setIs_collect_shop("0");
								Toast.makeText(SellerInfoActivity.this, getResources().getString(R.string.sellercollectcancel),Toast.LENGTH_SHORT).show();
								
							}
						}
						@Override
						public void onStart() {
							dialog.show();
							super.onStart();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.dismiss();
							// 判断网络是否可用
							if (!DeviceUtil.isNetworkAvailable(SellerInfoActivity.this)) {
								ToastUtils.showShort(SellerInfoActivity.this,R.string.webApi_text_2);
							} else {
								// The failure message follows the current state: if the shop is
								// collected, the failed request was a cancel.
								ToastUtils.showShort(SellerInfoActivity.this, sellerModel.getIs_collect_shop().equals("1") ? "取消收藏失败" : "添加收藏失败");
							}
						}
					});
		}
	}

	/**
	 * List rows for hot goods. The list it reads holds the GoodModel items that loadList builds.
	 */
	private class Adapter extends CommonListAdapter {
		private LayoutInflater layoutInflater;
		
		private Context context;
		public Adapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only for newly
			// inflated rows.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = layoutInflater.inflate(R.layout.item_sellergood,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvGoodsname = (TextView) convertView.findViewById(R.id.tv_Goodsname);
				viewHolder.tvGoodsPrice = (TextView) convertView.findViewById(R.id.tv_GoodsPrice);
				viewHolder.tvSale = (TextView) convertView.findViewById(R.id.tv_sale);
				viewHolder.ivGoodsPicpath = (ImageView) convertView.findViewById(R.id.iv_GoodsPicpath);
				viewHolder.rbSellerranking = (RatingBar) convertView.findViewById(R.id.rb_Sellerranking);
				
				convertView.setTag(viewHolder);
			}
			// position is relative to the adapter; the list header is not part of this data.
			GoodModel model =(GoodModel)list.get(position);
			if (model.getName() != null) {
				viewHolder.tvGoodsname.setText(model.getName());
			}
			if (model.getCustomer_price() != null) {
				viewHolder.tvGoodsPrice.setText("￥"+model.getCustomer_price());
			}
			if (model.getSales() != null) {
				viewHolder.tvSale.setText("月销"+model.getSales()+"笔");
			}
			if (model.getScore() != null) {
				viewHolder.rbSellerranking.setRating(StringUtil.toFloat(model.getScore()));
			}
			ImageLoader.getInstance().displayImage(model.getGoodImgUrl(), viewHolder.ivGoodsPicpath);
			// A new listener per bind ties the row to the model now shown, so reused rows open the
			// right good.
			convertView.setOnClickListener(new IListener(context,model));
			return convertView;
		}
		/**
		 * Opens the good detail screen through the outer activity's startActivity, passing the
		 * good id and an empty "from".
		 */
		class IListener implements View.OnClickListener{
			private Context context;
			GoodModel model;
			public IListener(Context context, GoodModel model) {
				this.context = context;
				this.model = model;
			}

			@Override
			public void onClick(View arg0) {
				LogUtil.e(TAG, "goodid:"+model.getId());
				Intent intent  = new Intent(context, GoodDetailActivity.class);
				intent.putExtra("goodid", model.getId());
				intent.putExtra("from", "");
				startActivity(intent);
			}
		}
		class ViewHolder {
			TextView tvGoodsname,tvGoodsPrice,tvSale;
			ImageView ivGoodsPicpath;
			RatingBar rbSellerranking;
		}
	}
	
	/**
	 * Restarts the notice rotation each time the page becomes visible; onPause stops it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startRunSellerNotice();
		MobclickAgent.onPageStart("ShopPage2");
	    MobclickAgent.onResume(this);
	}
	
	/**
	 * 当界面可见时，开启店铺公告轮播
	 */
	private void startRunSellerNotice() {
		// Resets to the first title, so after a resume the rotation moves to the second title
		// after 250 ms.
		sNoticePosition = 0;
		// Before the shop response arrives, the notice lists are empty and nothing is posted.
		if (handler!=null && mNotices!=null && mNotices.size()>0 && mSellerNotices.size()>0) {
			handler.postDelayed(runnable, 250);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callbacks here keeps onResume from starting a second, parallel rotation.
		handler.removeCallbacks(runnable);
		MobclickAgent.onPageEnd("ShopPage2");
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending rotation so no text update runs after the activity is gone.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Advances to the next title and wraps at the end. With 3 titles the shown index goes 1, 2, 0,
	 * 1, and so on every 5 s.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			atvSellerNotices.next();
			Log.i("公告在轮播中", "sNoticePosition="+sNoticePosition);
			// At the last index the position is set to -1, so the increment below lands on 0.
			if (sNoticePosition>=mSellerNotices.size()-1) {
				sNoticePosition = -1;
			}
			sNoticePosition++;
			atvSellerNotices.setText(mSellerNotices.get(sNoticePosition));
			// With a single title, the same title is set once and the loop stops.
			if (mSellerNotices.size()>1) {
				handler.postDelayed(this, 5000);
			}
		}
	};

	/**
	 * Header views are told apart by identity against the fields bound in initViews.
	 */
	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btnCollectSeller) {
			// Collection runs only after both the local login check and the key check report
			// success.
			if (ApplicationSetting.CheckLogin(this)) {
				checklogin.checkloginkey(null, new CheckLogin.CheckedCallBack() {
					
					@Override
					public void onCallBack(boolean issuccess) {
						if (issuccess) {
							Collection();
						}
					}
				});
			}
		}else if(v == tvAddress){
			// The shop's latitude goes in as sellerlocationx and its longitude as sellerlocationy,
			// along with the displayed address.
			Intent intent = new Intent(this,GaoDeMapActivity.class);
			intent.putExtra("city", "广州市");
			intent.putExtra("address", tvAddress.getText());
			intent.putExtra("sellerlocationx", sellerModel.getLat());
			intent.putExtra("sellerlocationy", sellerModel.getLng());
			startActivity(intent);
		}else if(v == btnGetCoupon){
			Intent intent  = new Intent(this,SellerPreferentialWayActivity.class);
			intent.putExtra("shop_id", shopid);
			intent.putExtra("no", no);
			startActivity(intent);
		}else if(v == imgvBg){//店铺轮播图显示
			// The image viewer opens at the first picture, and only when the shop has at least one
			// detail image.
			if (sellerModel!=null && sellerModel.getDetailImgList()!=null && sellerModel.getDetailImgList().size()>0) {
				Intent intent = new Intent(this,ViewPagerActivity.class);
				intent.putExtra("image_urls",sellerModel.getDetailImgList());
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
		}else if(v == tvDesignation || v == tvRestaurantname){//店铺简介
			// A null description is sent as "", so the detail screen always receives an "info"
			// extra.
			if (sellerModel!=null) {
				Intent intent = new Intent(this,SellerDetailActivity.class);
				intent.putExtra("name", sellerModel.getShopName());
				if (sellerModel.getDesc()!=null) {
					intent.putExtra("info", sellerModel.getDesc());
				}else
					intent.putExtra("info", "");
				startActivity(intent);
			}
		}else if(v == atvSellerNotices){//显示公告
			// sNoticePosition counts the titles kept in mSellerNotices, which leaves out blank
			// titles. mShownNotices holds the notices of those same titles in the same order.
			if (mNotices!=null && sNoticePosition<mShownNotices.size()) {
				SellerNotice notice = mShownNotices.get(sNoticePosition);
				String noticeid = notice.getId();
				Intent intent = new Intent(this,SellerNoticeActivity.class);
				intent.putExtra("id", noticeid);
				startActivity(intent);
			}
		}
	}

	/**
	 * 调用电话回调给服务器
	 */
	private void CallPhone() {
		//获取推送设备Id
		String device_id  = JPushInterface.getRegistrationID(this);
		// If the push registration id is null or empty, the telephony device id is used instead;
		// that call needs the phone-state permission.
		if(device_id == null || device_id.equals("")){
			//获取手机的imei号
			TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			device_id = tm.getDeviceId();
		}
		LogUtil.e("手机", "id="+device_id);
		// The call log is sent without waiting for it; both the reply and any failure are only
		// logged and never change the screen.
		HttpUtils https = new HttpUtils();
		String url = webApi.postParam("/1.0/phoneManager/callLog");
		RequestParams params = new RequestParams();
		params.addBodyParameter("device_id", device_id);
		params.addBodyParameter("shop_id", shopid);
		https.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtil.e("记录", "失败"+arg0.getExceptionCode());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.e("记录", arg0.result.toString());
			}
			
			@Override
			public void onStart() {
				super.onStart();
				
			}
		});
	}		
}

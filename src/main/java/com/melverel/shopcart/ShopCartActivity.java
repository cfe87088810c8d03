/*
 * Shows the user's shopping cart grouped by shop, lets them tick items or whole shops, edit and
 * delete lines, change quantities, and go on to order confirmation. onResume fetches the cart from
 * the server. initShopCartData parses the JSON into Seller groups that hold ShopCart children,
 * then builds the adapter. reFlashGridView recomputes the selected total and rebuilds allSellers;
 * the selection, parsing and deletion paths end with it. The adapter calls back through
 * GroupNotify, ChildNotify and updateRemoteNumberByid to keep the select-all box and the server in
 * step.
 */
package com.melverel.shopcart;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.adapter.ShopCartExpandListViewAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.order.SureOrderActivity;
import com.melverel.ui.entity.DistributionMode;
import com.melverel.ui.entity.ErrorMessage;
import com.melverel.ui.entity.Seller;
import com.melverel.ui.entity.ShopCart;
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

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：购物车Activity
 */
public class ShopCartActivity extends CommonActivity implements ShopCartExpandListViewAdapter.onCheckedChanged{
	private static final long serialVersionUID = 1L;
	private static final String TAG = ShopCartActivity.class.getSimpleName() ;
	/**
	 * Value of shopState that marks a shop as closed; checkShopStatus compares ticked items' shops
	 * against it before checkout.
	 */
	private static String SHOP_CLOSE = "1";  //歇业

	/**
	 * Sum of getItemSumMoney over the ticked items, reset to zero and rebuilt by each
	 * reFlashGridView call.
	 */
	private double mShopcartamount = 0;  //提交的总价格
	private Button btnDeletelShopcart, btnSettleUpBill, btnShopcartEdit;  //结算、编辑按钮和删除
	private TextView tvShopcartPrice; // 总价
	private TextView tvSumUpMsg; //汇总提示
	private TextView tv_freight;//运费
	public CheckBox rb_select_all;//添加全选框
	private ExpandableListView expandlvShopCart;//数据展示
	/**
	 * Cart groups from the last non-empty server reply; stays null until such a reply arrives,
	 * which the empty-reply branch checks before clearing it.
	 */
	public ArrayList<Seller> parentSellerList;  //所有的商家集合
	/**
	 * Reassigned to a fresh list for each shop while parsing, so every seller keeps its own child
	 * list.
	 */
	private ArrayList<ShopCart> childGoodList; //某个商家的商品集合
	private String shopcartdata;//购物车的数据
	/**
	 * Tally used by GroupNotify: plus one per checked shop, minus one per unchecked shop, so it
	 * equals the shop count only when every shop is checked.
	 */
	public int sumGrouCount = 0;
	public int sumChildCount = 0;
	/**
	 * Counted once per parse; ChildNotify compares its own tally against this number to decide the
	 * select-all state.
	 */
	private int childCount = 0; //所有商家的商品总数量
	/**
	 * Copies of the shops that have at least one ticked item, each holding only clones of those
	 * items; this list is what checkout passes to SureOrderActivity.
	 */
	public List<Seller> allSellers = new ArrayList<>();
	public Seller aSeller = null; //单个商家

	private URLWebApi webApi;
	private ShopCartExpandListViewAdapter shopadapter = null;
	private Dialog loadingDialog;  //请求数据的加载对话框
	/**
	 * True while edit mode shows the delete button in place of the checkout button and totals.
	 */
	private boolean isEditComplete = false;  //是否处于编辑状态
	/**
	 * Set when the server returns an empty cart; it blocks entering edit mode and is cleared on
	 * every resume before the refetch.
	 */
	private boolean isEmptyStatus = false;  //购物车为空时的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expandlvshopcart_list);
		set_Title(getResources().getString(R.string.shopcarttitle));

		initView();
		initEvents();
		setUpListeners();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every item is rebuilt unticked by the refetch below, so select-all and the empty flag
		// are reset to match each time the screen returns to the front.
		if(rb_select_all != null ) {
			rb_select_all.setChecked(false);
		}
		isEmptyStatus = false;
		requestMyShopCart();
		// Starts analytics page and session timing, ended by the matching calls in onPause.
		MobclickAgent.onPageStart("ShoppingCart");  //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	private void initEvents() {
		// onMyClick tells these three buttons apart by comparing the clicked view with each field.
		btnSettleUpBill.setOnClickListener(onclick);
		btnShopcartEdit.setOnClickListener(onclick);
		btnDeletelShopcart.setOnClickListener(onclick);

	}

	private void setUpListeners() {
		//子节点item被点击时调用
		expandlvShopCart.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
										int childPosition, long id) {
				// Tapping an item row toggles its tick, redraws the list and recomputes the total;
				// returning false leaves the list's own click handling in place.
				ShopCart city = parentSellerList.get(groupPosition).getChildlistview().get(childPosition);
				city.changeChecked();
				shopadapter.notifyDataSetChanged();
				reFlashGridView();
				return false;
			}
		});

		expandlvShopCart.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				// Consuming every group click keeps the groups expanded by expandExpandListView
				// from being collapsed by tapping a shop header.
				return true;
			}
		});
		rb_select_all.setChecked(false);

		//全选/全不选
		rb_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pushes the box's new state to every shop and item in the adapter's list, then
				// recomputes the total. Needs shopadapter, which exists only after a non-empty
				// cart has been parsed; the box is hidden while the cart is empty.
				boolean isChecked = ((CheckBox) v).isChecked();

				for (int i = 0; i < shopadapter.list.size(); i++) {
					shopadapter.list.get(i).setChecked(isChecked);
					for (int i1 = 0; i1 < shopadapter.list.get(i).getChildlistview().size(); i1++) {
						shopadapter.list.get(i).getChildlistview().get(i1).setChecked(isChecked);
					}
				}

				if (isChecked) {
					((CheckBox) v).setChecked(true);
				} else {
					((CheckBox) v).setChecked(false);
				}
				shopadapter.notifyDataSetChanged();
				reFlashGridView();
			}
		});
	}
	private void initView() {
		webApi = new URLWebApi(this);
		tvSumUpMsg = (TextView) findViewById(R.id.tvSumUpMsg);
		loadingDialog = Tool.createLoadingDialog(this);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		expandlvShopCart = (ExpandableListView) findViewById(R.id.expandlvShopCart);
		rb_select_all = (CheckBox) findViewById(R.id.rb_select_all);
		tvShopcartPrice = (TextView) findViewById(R.id.tv_shopcart_price);
		btnSettleUpBill = (Button) findViewById(R.id.btnSettleUpBill);
		btnShopcartEdit = (Button) findViewById(R.id.btnShopcartEdit);
		btnDeletelShopcart = (Button) findViewById(R.id.btnDeletelShopcart);
	}

	/**
	 * 请求我的购物车(网络)
     */
	public void requestMyShopCart() {
		// The loading dialog is dismissed in both callbacks. A reply of empty text or "[]" counts
		// as an empty cart; anything else is parsed by initShopCartData.
		loadingDialog.show();
		HttpUtils http = new HttpUtils();
		String url = webApi.get("/1.0/myCart");
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingDialog.dismiss();
				shopcartdata = responseInfo.result.toString();
				if(shopcartdata != null && !shopcartdata.equals("") && !shopcartdata.equals("[]")) {
					rb_select_all.setVisibility(View.VISIBLE);
					initShopCartData();
				} else {
					isEmptyStatus = true;
					// parentSellerList is still null if no non-empty cart has loaded yet, so
					// clearing and refreshing are skipped then, while the price label is reset to
					// zero in either case.
					if(parentSellerList != null) {
						parentSellerList.clear();
						if(shopadapter != null) {
							shopadapter.notifyDataSetChanged();
						}
						reFlashGridView();
					}
					tvShopcartPrice.setText(getResources().getString(R.string.money_unit) + "0.00");
					//隐藏全选框
					rb_select_all.setVisibility(View.GONE);
				}

				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), ShopCartActivity.this, 0);

			}
		});
	}

	/**
	 * 解析购物车数据
	 */
	private void initShopCartData() {
		// Rebuilds the groups from shopcartdata. Expects an object whose "list" array holds
		// entries with an "obj" shop object and a "goodslist" array. A JSONException ends parsing,
		// but the shops already added are kept and the adapter is still built from them.
		childCount = 0;
		parentSellerList = new ArrayList<Seller>();
		try {
			JSONObject object = new JSONObject(shopcartdata);
			
			JSONArray arrayList = object.optJSONArray("list");
			LogUtil.e("按商家获取购物车长度", ""+"长度"+arrayList.length());

			for (int i = 0; i < arrayList.length(); i++) {
				JSONObject shopcartobject = arrayList.getJSONObject(i);
				JSONObject sellerobject = shopcartobject.getJSONObject("obj");

				//商家基本信息被保存在seller中
				Seller seller = new Seller();
				String shopid = sellerobject.getString("shop_id");  //商家的shopid
				String name = sellerobject.getString("shopName");
				seller.setShop_id(shopid);
				seller.setShopName(name);
				String shopstatus = sellerobject.getString("shopState");
				seller.setShopState(shopstatus);

                seller.setChecked(false);
				
				// deliveryInfo is optional; when absent, the shop and its items get an empty list.
				// The same list instance is set on the shop and on each of its items.
				JSONArray deliverarray = sellerobject.optJSONArray("deliveryInfo"); //商家的配送方式放在一个集合中，存在每一个商品中
				ArrayList<DistributionMode> dismodes = new ArrayList<>();
				for (int k = 0; deliverarray != null && k < deliverarray.length(); k++) {  //将每个商家的配送方式json对象转换为类对象
					DistributionMode dmode = new DistributionMode();
					dmode.setDatas(deliverarray.getJSONObject(k));
					dismodes.add(dmode);
				}
				seller.setDeliveryInfo(dismodes);
				seller.setSellerdeliveryInfo(dismodes);

				parentSellerList.add(seller);

				LogUtil.e("商家", "seller.id"+seller.getShop_id()
						+ "seller.shopname" + seller.getShopName() + "配送方式的数量"+seller.getDeliveryInfo().size());
				JSONArray shoparray = shopcartobject.getJSONArray("goodslist");
				childGoodList = new ArrayList<ShopCart>();
				for (int j = 0; j < shoparray.length(); j++) {   //获取一个商家的所有商品
					ShopCart shopcart = new ShopCart();
					shopcart.setDatas(shoparray.getJSONObject(j));
					LogUtil.e("存储的购物车商品", "名字" + shopcart.getGood_name());
					shopcart.setChecked(false);
					shopcart.setDeliveryInfo(dismodes);
					shopcart.setSellerdeliveryInfo(dismodes);
					// Item and shop are registered as observers of each other, in both directions.
					shopcart.addObserver(seller);  //让商家观察商品
					double price;
					// Unit price is the group-buy price unless it is empty, the text "null" or
					// zero, otherwise the normal price. Example: group "8.5", normal "10", number
					// "3" gives 25.5; group "0" gives 30.
					if (!shopcart.getGroup_buy_price().equals("") && !shopcart.getGroup_buy_price().equals("null") && StringUtil.toDouble(shopcart.getGroup_buy_price()) != 0) {
						price = StringUtil.toDouble(shopcart.getGroup_buy_price());
					} else {
						price = StringUtil.toDouble(shopcart.getGood_price());
					}
					shopcart.setItemSumMoney(StringUtil.toInt(shopcart.getNumber()) * price);
					seller.addObserver(shopcart); //让商品观察商家
					childGoodList.add(shopcart);
					childCount++;
				}
				seller.setChildlistview(childGoodList);
			}

		} catch (JSONException e2) {
			e2.printStackTrace();

		}

		// A new adapter is made for each parse, and this activity is registered as its
		// onCheckedChanged listener.
		shopadapter = new ShopCartExpandListViewAdapter(this, parentSellerList);
		expandlvShopCart.setAdapter(shopadapter);
		shopadapter.setOnCheckedChanged(this);

		// Opens all shops so their items are visible, then computes the initial total, which is
		// zero because every item was parsed unticked.
		expandExpandListView(expandlvShopCart);
		reFlashGridView(); //计算选中商品的总价
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// Edit mode hides checkout, price, summary and freight and shows delete; leaving it
		// restores them. The adapter gets setState(0) in both directions.
		if(v == btnShopcartEdit) {
			if(isEmptyStatus) {
				Toast.makeText(this, "购物车空空如也，赶紧去逛逛！", Toast.LENGTH_LONG).show();
				return ;
			} else {
				isEditComplete = !isEditComplete;
			}
			if(isEditComplete) {
				btnShopcartEdit.setText("取消");
				btnSettleUpBill.setVisibility(View.GONE);
				tvShopcartPrice.setVisibility(View.GONE);
				tvSumUpMsg.setVisibility(View.GONE);
				tv_freight.setVisibility(View.GONE);
				btnDeletelShopcart.setVisibility(View.VISIBLE);
				shopadapter.setState(0);
			} else {
				btnShopcartEdit.setText("编辑全部");
				btnSettleUpBill.setVisibility(View.VISIBLE);
				tvShopcartPrice.setVisibility(View.VISIBLE);
				tvSumUpMsg.setVisibility(View.VISIBLE);
				tv_freight.setVisibility(View.VISIBLE);
				btnDeletelShopcart.setVisibility(View.GONE);
				shopadapter.setState(0);
			}
		}

		if(v == btnDeletelShopcart) {
			// A confirmation dialog that leads to deleteSelectedShopcart appears only when at
			// least one item is ticked; otherwise a notice with an empty action is shown.
			if(checkHasDeleteShopCart()) {
				CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae), getResources().getString(R.string.removeshopcarttip), getResources().getString(R.string.sure_msg),
						new CustomAlertView.OnAlertViewClickListener() {
							@Override
							public void OnAlertViewClick() {
								deleteSelectedShopcart();
							}
						}, new String[]{"取消"}, null, true);
			} else {
				CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae), "请至少选择一个需要删除的商品!", getResources().getString(R.string.sure_msg),
						new CustomAlertView.OnAlertViewClickListener() {
							@Override
							public void OnAlertViewClick() {
							}
						}, null, null, true);
			}

		}
		if(v == btnSettleUpBill) {
            // Uses allSellers as last built by reFlashGridView: empty means nothing is ticked; a
            // ticked item in a closed shop shows an alert and stops; otherwise the selected copies
            // go out as a Serializable with submitflag "1" and this screen finishes.
            if(allSellers.size() == 0) {
				Toast.makeText(this, getResources().getString(R.string.unselectedgoodmsg), Toast.LENGTH_LONG).show();
			} else if(checkShopStatus()) {
				return;
			}else {
				LogUtil.e("选择的商家数量",""+allSellers.size());
				Intent intent = new Intent(this, SureOrderActivity.class);
				intent.putExtra("purchaseGoodDetails",(Serializable)allSellers);
                intent.putExtra("submitflag", "1");//购物车的提交商品
				startActivity(intent);
				this.finish();
			}
		}

	}
	private boolean checkShopStatus() {
		// Stops at the first ticked item whose shop has state SHOP_CLOSE, shows one alert naming
		// that shop and returns true. A closed shop with no ticked items does not block checkout.
		boolean hasShopClose = false;
		for(Seller s:parentSellerList) {
			for(ShopCart sc:s.getChildlistview()) {
				if(sc != null && sc.isChecked()) {
					StringBuilder sb = new StringBuilder();
					sb.append(s.getShopName()).append("处于歇业状态\n暂不能购买商品");
					if(s.getShopState().equals(SHOP_CLOSE)) {

						CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae),
								sb.toString(), getResources().getString(R.string.sure_msg),
								null, null, null, true);
						hasShopClose = true;
						break;
					}
				}
			}
			if(hasShopClose) {
				break;
			}
		}
		return hasShopClose;
	}
	/**
	 * 删除之前检测用户是否有选中的商品
	 * @return
     */
	private boolean checkHasDeleteShopCart() {

		// True if any item in any shop is ticked; the break leaves only the inner loop, so later
		// shops are still scanned without changing the result.
		boolean hasDeleteCart = false;
		for(Seller sellergroup:parentSellerList) {
			for(ShopCart child : sellergroup.getChildlistview()) {
				if(child.isChecked()) {
					hasDeleteCart = true;
					break;
				}
			}
		}
		return hasDeleteCart;
	}

	/**
	 * 删除选中的购物车项
	 */
	public void deleteSelectedShopcart() {
		// Works in two passes: shops whose own box is ticked are removed whole and all their item
		// ids collected, then in the remaining shops each ticked item is removed and its id
		// collected.
		ArrayList<String> remoteDeleteids = new ArrayList<String>();  //服务器中删除
		List<Seller> deletesellers = new ArrayList<Seller>();
		for (Seller group : parentSellerList) {
			if (group.isChecked()) {
				LogUtil.e("选择删除商家",group.getShopName());
				deletesellers.add(group);
			}
		}
		if(deletesellers.size() != 0) {
			for(Seller deletegroup:deletesellers) {
				for(ShopCart adeleteshopcart : deletegroup.getChildlistview()) {
					LogUtil.i("删除的购物车id是",adeleteshopcart.getId());
					remoteDeleteids.add(adeleteshopcart.getId());
				}
			}
		}
		// The local lists are changed before the server replies. On success the totals and the
		// adapter are refreshed; otherwise the cart is fetched again.
		parentSellerList.removeAll(deletesellers);

		for(Seller group : parentSellerList) {
			LogUtil.e("剩余的商家名称",""+group.getShopName());
		}
		//对每个商家下产的商品进行选择性的删除
		
		for (Seller sellergroup : parentSellerList) {
			List<ShopCart> agroupshopcarts = sellergroup.getChildlistview();
			List<ShopCart> adeleteshopcarts = new ArrayList<ShopCart>();
			for (ShopCart child : agroupshopcarts) {
				if (child.isChecked()) {
					remoteDeleteids.add(child.getId());
					adeleteshopcarts.add(child);
				}
			}
			// Ticked items are gathered first and removed after the loop, because removing from a
			// list during its for-each iteration would throw ConcurrentModificationException.
			agroupshopcarts.removeAll(adeleteshopcarts);
		}
		StringBuilder sb = new StringBuilder();
		// Joins the ids with commas and no trailing comma, e.g. 11, 12 and 30 become "11,12,30",
		// sent as the single "id" parameter.
		int lenght = remoteDeleteids.size();
		for (int i = 0; i < lenght; i++) {
			if (i != lenght - 1) {
				sb.append(remoteDeleteids.get(i)).append(",");
			} else {
				sb.append(remoteDeleteids.get(i));
			}
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", sb.toString());

		String url = webApi.postParam("/1.0/myCart/deleteCart");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ErrorMessage message = new ErrorMessage();
				try {
					JSONObject value = new JSONObject(	responseInfo.result.toString());
					message.setDatas(value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An error code of "0" counts as success.
				if (message.getErrorCode().equals("0")) {
					Toast.makeText(ShopCartActivity.this, getResources().getString(R.string.deleteshopcart_sucess), Toast.LENGTH_SHORT).show();
					Log.i("商家的数量",parentSellerList.size() + "改变后的");
					// When the deletion emptied the cart, the footer returns to its non-edit
					// layout, the price reads zero and select-all is hidden.
					if(parentSellerList != null && parentSellerList.size() == 0) {
						tvShopcartPrice.setText(getResources().getString(R.string.money_unit) + "0.00");
						btnShopcartEdit.setText("编辑全部");
						btnSettleUpBill.setVisibility(View.VISIBLE);
						tvShopcartPrice.setVisibility(View.VISIBLE);
						tvSumUpMsg.setVisibility(View.VISIBLE);
						tv_freight.setVisibility(View.VISIBLE);
						btnDeletelShopcart.setVisibility(View.GONE);
						rb_select_all.setVisibility(View.GONE);
					} else {
						rb_select_all.setVisibility(View.VISIBLE);
					}						
					reFlashGridView();
				    shopadapter.notifyDataSetChanged();
					loadingDialog.dismiss();
				} else {
					requestMyShopCart();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.HttpToast(error.getExceptionCode(), ShopCartActivity.this, 0);
				requestMyShopCart();

			}
		});
	}

	/**
	 *刷新界面重新计算商品的数量和价格
	 */
	public void reFlashGridView() {
		// Walks every item of every shop. Each ticked item adds its stored item sum to the total,
		// and a clone of it goes into a new Seller carrying only the shop name and id; shops with
		// nothing ticked are left out of allSellers. Example: ticked sums 25.5 and 12 give 37.5.
		allSellers.clear();
		mShopcartamount = 0;
		for (Seller sellergroup : parentSellerList) {
			ArrayList<ShopCart> shopcartstemp = new ArrayList<ShopCart>();  //选中商品的副本集合
			ShopCart stemp = null;
			Seller gtemp = new Seller();
			for (ShopCart child : sellergroup.getChildlistview()) {
				if (child.isChecked()) {
					mShopcartamount += child.getItemSumMoney();

					try {
						stemp = (ShopCart) child.clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					shopcartstemp.add(stemp);
				}
			}
			gtemp.setChildlistview(shopcartstemp);
			if (gtemp.getChildlistview() != null && gtemp.getChildlistview().size() > 0) {
				gtemp.setShopName(sellergroup.getShopName());
				gtemp.setShop_id(sellergroup.getShop_id());
				allSellers.add(gtemp);
			}
			//保留两位小数
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
			// The label is rewritten after each shop with the running total, so after the last
			// shop it shows the full sum, e.g. the money unit followed by "37.50".
			String amount = df.format(mShopcartamount);
			tvShopcartPrice.setText(getResources().getString(R.string.money_unit)+amount);
		}
	}


	/**
	 * GROUP选择改变的时候刷新	
	 */
	@Override
	public void GroupNotify() {
		// Each unchecked shop misses its plus one and also subtracts one, so the tally equals the
		// size only when all shops are checked; 3 shops with 2 checked give 1. With no shops, 0
		// equals 0 and the box gets checked.
		sumGrouCount = 0;
		for (Seller group : parentSellerList) {
			if (group.isChecked()) {
				sumGrouCount++;
			} else {
				sumGrouCount--;
			}
		}

		if (sumGrouCount == parentSellerList.size()) {
			rb_select_all.setChecked(true);
		} else {
			rb_select_all.setChecked(false);
		}
	}

	/**
	 * item选择改变的时候刷新	
	 */
	@Override
	public void ChildNotify() {
		// Same tally over items, compared with childCount from the last parse; 4 items with 3
		// ticked give 2, so select-all is cleared.
		sumChildCount = 0;
		for (Seller group : parentSellerList) {	
			for (ShopCart child : group.getChildlistview()) {
				if (child.isChecked()) {
					sumChildCount++;
				} else {
					sumChildCount--;
				}
			}

		}
		if (sumChildCount == childCount) {
			rb_select_all.setChecked(true);
		} else {
			rb_select_all.setChecked(false);
		}
	}

	private void expandExpandListView(ExpandableListView view) {
		// Called right after a new adapter is set, when no group is expanded yet, so the row count
		// equals the number of shops; the bound is read once, before expanding adds child rows.
		int intgroupCount = view.getCount();
		for (int i = 0; i < intgroupCount; i++) {
			view.expandGroup(i);
		}
	}


	/**
	 * 改变购物车的数量 并上传到服务器
	 */
	@Override
	public void updateRemoteNumberByid(ShopCart updateshopcart) {
		// Sends the item's current number with its goods id and cart line id. On error code "0"
		// the list is redrawn; another code or a network failure leaves the local number
		// unchanged.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("goods_num", updateshopcart.getNumber());
		params.addBodyParameter("goods_id", updateshopcart.getGood_id());
		params.addBodyParameter("id", updateshopcart.getId());

		String url = webApi.postParam("/1.0/myCart/updateCart");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ErrorMessage message = new ErrorMessage();
				try {
					JSONObject value = new JSONObject(	responseInfo.result.toString());
					message.setDatas(value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (message.getErrorCode().equals("0")) {
					ToastUtils.showShort(ShopCartActivity.this,getResources().getString(R.string.updatesuccess));
					shopadapter.notifyDataSetChanged();
					loadingDialog.dismiss();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.HttpToast(error.getExceptionCode(), ShopCartActivity.this, 0);

			}
		});

	}

	@Override
	protected void onPause() {
		// Ends the page and session timing begun in onResume.
		super.onPause();
		MobclickAgent.onPageEnd("ShoppingCart");  //统计页面
		MobclickAgent.onPause(this);          //统计时长
	}
}

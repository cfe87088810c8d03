/*
 * Lists a shop's coupons and lets a logged-in user claim one. onCreate reads the "no" and
 * "shop_id" extras, builds the views and click handler, then loadSellerPreferential requests the
 * list by shop_id and type, parses it into CouponModel objects and hands them to the adapter. A
 * row tap is checked against login and the remaining count before getSellerCoupon sends the claim.
 * When the claim returns code 0, an analytics event chosen by "no" is sent, a success alert is
 * shown and the list reloads. The list request uses loaddialog and the claim uses dialog, each
 * shown before its send and dismissed first in both callbacks.
 */
package com.melverel.Seller;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.Seller.adapter.SellerCouponListAdapter;
import com.melverel.Seller.model.CouponModel;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ParseJsonModelTask;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取店铺优惠券
 */
public class SellerPreferentialWayActivity extends CommonActivity
{

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * SELLER_REDPACKET and SELLER_COUPON are the values sent as the "type" query parameter.
	 */
	public static int SELLER_REDPACKET = 1;//红包
	
	public static int SELLER_COUPON = 2;//优惠券
	private Dialog dialog;
	private Dialog loaddialog;
	private ListView lvCoupon;
	private List<CouponModel> mSellercoupons = new ArrayList<CouponModel>();//优惠券列表
	private SellerCouponListAdapter mCouponAdapter;
	/**
	 * Assigned nowhere else in this class, so every request sends type=2 and initView always sets
	 * up the coupon adapter.
	 */
	private int mSellerPreferentialWay = SELLER_COUPON;
	private String mShopId; // 当前店铺id
	private URLWebApi webApi;
	/**
	 * Defaults to -1 when the extra is missing; only 0, 1 and 2 choose an analytics event after a
	 * successful claim.
	 */
	private int no=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receivesellercoupon);
		no= getIntent().getIntExtra("no", -1);
		initView();
		initEvent();
		// mShopId must be set before loadSellerPreferential builds its URL; the claim handler
		// reads it again later for the analytics map.
		mShopId = getIntent().getStringExtra("shop_id");
		loadSellerPreferential();//加载列表
	}
	private void initEvent()
	{
		//列表点击事件领取优惠券
		lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// When CheckLogin returns false, the tap does nothing further here.
				if (ApplicationSetting.CheckLogin(SellerPreferentialWayActivity.this,
						"此功能仅向注册用户开放，点击确定登录."))
				{
					CouponModel model = (CouponModel)parent.getAdapter()
							.getItem(position);
					// A remaining count of zero or less is refused locally with a sold-out toast,
					// and no claim request is sent.
					if (StringUtil.toInt(model.getRemain_num()) <= 0)
					{
						ToastUtils.showShort(SellerPreferentialWayActivity.this,
								"来晚了，优惠券被抢光啦");
					}
					else
					{
						getSellerCoupon(model);
						
					}
					
				}
			}
		});
		
	}
	
	/**
	 * 领取优惠券，并根据服务器返回结果给予提示
	 * 
	 * @param model 
	 */
	private void getSellerCoupon(final CouponModel model)
	{
		
		String url = "";
		StringBuilder sb = new StringBuilder();
		
		sb.append("/1.0/redPacket/toPrefer");
		// For a coupon id of 15 this builds "/1.0/redPacket/toPrefer?id=15&type=2".
		sb.append("?").append("id=").append(model.getId()).append("&type=")
				.append(mSellerPreferentialWay);
		url = webApi.getParam(sb.toString());
		HttpUtils http = new HttpUtils();
		dialog.show();
		
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{
			
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				dialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(),
						SellerPreferentialWayActivity.this, 0);
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				dialog.dismiss();
				String result = arg0.result.toString();
				Log.e("内容",arg0.result.toString());
				JSONObject resultobject;
				try
				{
					resultobject = new JSONObject(result).optJSONObject("result");
					// optInt gives 0 when resultCode is absent or not a number, so such a reply
					// takes the success branch.
					int code = resultobject.optInt("resultCode");
					String resultmesage = resultobject.optString("resultMessage");
					
					// Code 0 means claimed, 1 shows the server's message and 2 shows the sold-out
					// alert; any other code shows nothing.
					if (code == 0)
					{
						HashMap<String,String> map=new HashMap<String,String>();
						map.put("ShopID",mShopId);
						map.put("name",model.getShop_name());
						LogUtil.e("ShopID","店铺ID："+mShopId);
						LogUtil.e("name","店铺名字："+model.getShop_name());
						// no = 0 sends getShopCoupon_beauty, 1 sends getShopCoupon_domestic and 2
						// sends getShopCoupon_takeout, each carrying ShopID and the shop name.
						if(no==0){
							MobclickAgent.onEvent(SellerPreferentialWayActivity.this, "getShopCoupon_beauty",map);
							LogUtil.e(no+"","getShopCoupon_beauty");
						}
						else if(no==1){
							MobclickAgent.onEvent(SellerPreferentialWayActivity.this, "getShopCoupon_domestic",map);
							LogUtil.e(no+"","getShopCoupon_domestic");
						}
						else  if(no==2){
							MobclickAgent.onEvent(SellerPreferentialWayActivity.this, "getShopCoupon_takeout",map);
							LogUtil.e(no+"","getShopCoupon_takeout");
						}
						CustomAlertView
								.showAlertView(
										SellerPreferentialWayActivity.this,
										getResources().getString(R.string.tip_messgae),
										"领取成功,请到个人中心-我的优惠券里查看详情",
										getResources().getString(R.string.sure_msg), null,
										null, null, true);
						// The list reloads after a successful claim so the rows show updated
						// coupon data.
						loadSellerPreferential();
					}
					else if (code == 1)
					{
						CustomAlertView
								.showAlertView(
										SellerPreferentialWayActivity.this,
										getResources().getString(R.string.tip_messgae),
										resultmesage,
										getResources().getString(R.string.sure_msg), null,
										null, null, true);
					}
					else if (code == 2)
					{
						CustomAlertView
								.showAlertView(
										SellerPreferentialWayActivity.this,
										getResources().getString(R.string.tip_messgae),
										"来晚了，优惠券被抢光啦",
										getResources().getString(R.string.sure_msg), null,
										null, null, true);
					}
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					ToastUtils.showShort(SellerPreferentialWayActivity.this,
							"领取失败，请稍后重试");
				}
				
			}
		});
		
	}
	
	private void initView()
	{
		dialog = Tool.createLoadingDialog(this);
		loaddialog = Tool.createLoadingDialogCanCancle(this);
		webApi = new URLWebApi(this);
		lvCoupon = (ListView)findViewById(R.id.lvCoupon);
		if (mSellerPreferentialWay == SELLER_COUPON)
		{
			set_Title("店铺优惠券");
			mCouponAdapter = new SellerCouponListAdapter(this);
			lvCoupon.setAdapter(mCouponAdapter);
		}
		
	}
	
	/**
	 * 获取列表
	 */
	private void loadSellerPreferential()
	{
		
		String url = "";
		StringBuilder sb = new StringBuilder();
		
		sb.append("/1.0/redPacket/shopPrefer");
		// For shop_id "abc" this builds "/1.0/redPacket/shopPrefer?shop_id=abc&type=2".
		sb.append("?").append("shop_id=").append(mShopId).append("&type=")
				.append(mSellerPreferentialWay);
		url = webApi.getParam(sb.toString());
		HttpUtils http = new HttpUtils();
		loaddialog.show();
		LogUtil.e("url", url);
		
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{
			
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				loaddialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(),
						SellerPreferentialWayActivity.this, 0);
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0)
			{
				loaddialog.dismiss();
				String result = arg0.result.toString();
				if (mSellerPreferentialWay == SELLER_COUPON)
				{
					// The raw response is parsed into CouponModel objects, and the result is cast
					// to a List.
					ParseJsonModelTask task = new ParseJsonModelTask(
							CouponModel.class, 1);
					mSellercoupons = (List<CouponModel>)task
							.parseStringValue(result);
					// A null result leaves the adapter's previous rows in place; an empty list
					// clears them.
					if (mSellercoupons != null)
					{
						Log.i("优惠券数量",""+mSellercoupons.size());
						mCouponAdapter.changeDatas(mSellercoupons);
					}
				}
				
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The "ShopPage5" page start here is paired with its page end in onPause.
		MobclickAgent.onPageStart( "ShopPage5" );
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd( "ShopPage5" );
		MobclickAgent.onPause(this);
	}
	
}

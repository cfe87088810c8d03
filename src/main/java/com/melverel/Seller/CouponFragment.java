/*
 * Lists the user's coupons in a pull-to-refresh list loaded page by page from the couponIndex
 * endpoint, and lets the user select coupons and delete them through the delete endpoint. onCreate
 * wires views, click handlers and the refresh listener, then starts the first refresh, which calls
 * initData. initData, Delete, the select-all box, the adapter and onKeyDown all read or change the
 * shared listCouponAll. In that list a getDelect value of "1" marks a model for deletion. Tapping
 * a row opens CouponDetailActivity to show that coupon's QR code.
 */
package com.melverel.Seller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.Seller.model.CouponModel;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.MatcherUtil;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *优惠券列表
 *
 */
public class CouponFragment extends CommonActivity  {
	public CouponFragment() {
	}
	
	private RelativeLayout linearaData = null;
	private PullToRefreshListView listView = null;
	private CouponListsAdapter adapter = null;
	/**
	 * Shared model list: the source for the rows, select-all and deletion; replaced on page 1 and
	 * extended on later pages.
	 */
	private ArrayList<CouponModel> listCouponAll = new ArrayList<CouponModel>();
	/**
	 * Page being requested; current is the last page that loaded successfully, and every failure
	 * path copies current back into indexpage.
	 */
	private int indexpage = 1;
	private int current = 1;
	private CheckBox chkallSelect=null;
	private Button btnDelete=null;
	private RelativeLayout rlBellow=null;
	/**
	 * Comma-separated ids of the selected coupons, rebuilt on each delete-button click and read
	 * later by the confirm callback; num counts them.
	 */
	private String deleteString="";
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		set_Title("优惠券");	
		
		initViews();
		initEvents();
		initDataChange();
		// initDataChange must run before this so that the refresh listener is registered when the
		// first refresh starts.
		listView.setRefreshing();
	}
	
		private void initEvents(){
			
			chkallSelect.setOnClickListener(onclick);
			btnDelete.setOnClickListener(onclick);
			
			
			chkallSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Copies the box state to every loaded model, "1" when checked and "0" when
					// not, then rebinds the list so the rows reflect it.
					String dt = "0";
					if(chkallSelect.isChecked()){
						dt = "1";
					}
					
					for(int i=0;i<listCouponAll.size();i++){
						listCouponAll.get(i).setDelect(dt);
					}
					if(listCouponAll==null) listCouponAll=new ArrayList<CouponModel>();
					adapter.changeDatas(listCouponAll);
				}
			});
		}
		
		private void initViews(){
			chkallSelect = (CheckBox)findViewById(R.id.chkallSelect);
			btnDelete = (Button)findViewById(R.id.btnDelete);
			linearaData = (RelativeLayout)findViewById(R.id.linearaData);
			
			rlBellow=(RelativeLayout)findViewById(R.id.rlBellow);
			
			listView = (PullToRefreshListView) findViewById(R.id.list_view);
			adapter = new CouponListsAdapter(this);
			listView.getRefreshableView().setAdapter(adapter);
			// Hands listCouponAll to the adapter before any data has loaded; initData later fills
			// that list and only calls notifyDataSetChanged.
			if(listCouponAll!=null)
			adapter.changeDatas(listCouponAll);
		}
		
		private void initDataChange() {
			// Only pull-down is enabled until a load shows there are more pages.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Pull-down restarts at page 1, which makes initData replace the list.
					indexpage = 1;
					initData();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Pull-up asks for the next page; on failure indexpage is reset to current, so
					// the same page is retried. E.g. current 2, pull-up requests 3, failure sets
					// indexpage back to 2.
					indexpage = indexpage + 1;
					initData();
				}
			});
		}
		
		
		private void initData() {
			URLWebApi urlWebApi = new URLWebApi(CouponFragment.this);
			// Only the page number is sent; URLWebApi.getParamById builds the URL from the path
			// and this query string.
			String param="page="+indexpage;
			HttpUtils http = new HttpUtils();
			String url = urlWebApi.getParamById("/1.0/redPacket/couponIndex",param.toString());
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Ends the refresh state first, so the list can be pulled again even after a
					// failure.
					listView.onRefreshComplete();
					indexpage = current;
					Toast.makeText(getApplicationContext(), arg1,
							Toast.LENGTH_LONG).show();

				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					listView.onRefreshComplete();
					String res = arg0.result.toString();
					JSONArray childObj=null;
					try {
						JSONObject obj = new JSONObject(res);
						JSONObject resultObj = obj.optJSONObject("result");
						ResultModel resultModel = new ResultModel();
						resultModel.setDatas(resultObj);
						// Result codes "0" and "1" are both handled as success; any other code
						// keeps the list, rolls the page back and shows the server message.
						if (resultModel.getResultCode().equals("0") || resultModel.getResultCode().equals("1")) {
							// Records the page as loaded so that later failures roll back to it.
							current = indexpage;
							// Page 1 replaces the list and later pages append to it. The clear happens
							// only on success, so a page 1 response that fails keeps the list.
							if (indexpage == 1)
								listCouponAll.clear();
							// The total from the result block decides between rows and the no-data
							// view, while the rows themselves come from the top-level "list"
							// array.
							int count = StringUtil.toInt(resultModel.getTotalSize());
							if (count > 0) {
								listView.setVisibility(View.VISIBLE);
								linearaData.setVisibility(View.GONE);
								childObj = obj.optJSONArray("list");
								if (childObj != null) {
									for (int i = 0; i < childObj.length(); i++) {
										CouponModel model = new CouponModel();
										model.setDatas(childObj.optJSONObject(i));
										// New rows start unselected for deletion.
										model.setDelect("0");
										listCouponAll.add(model);
									}
								}
								adapter.notifyDataSetChanged();
								// Pull-up stays on while fewer rows are loaded than the total.
								// E.g. total 25: after a first page of 20 rows the mode is BOTH,
								// and once 25 are loaded it returns to pull-down only.
								if (listCouponAll.size() < count)
									listView.setMode(PullToRefreshBase.Mode.BOTH);
								else
									listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

							} else{
								// A total size of 0 shows the no-data view. The empty list stays visible
								// so it can still be pulled to refresh.
								adapter.notifyDataSetChanged();
								listView.setVisibility(View.VISIBLE);
								linearaData.setVisibility(View.VISIBLE);
							}
						}else {
							indexpage = current;
							Toast.makeText(getApplicationContext(),resultModel.getResultMessage(),Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// Unparseable JSON is handled like a failed request: the page is rolled
						// back and a generic failure toast appears.
						LogUtil.e("JSONException", e.getMessage());
						indexpage = current;
						Toast.makeText(getApplicationContext(), R.string.fail, Toast.LENGTH_LONG).show();
					}
					
				}
			});
		}
		
	/**
	 * Posts the comma-separated ids built in onMyClick. On success it removes every model marked
	 * "1" from listCouponAll and hides rlBellow. On another result code or a failed call the list
	 * is left unchanged.
	 */
	private void Delete(String deleteList){
			HttpUtils http = new HttpUtils();
			URLWebApi urlWebApi = new URLWebApi(this);
			StringBuilder strUrl = new StringBuilder();
			strUrl.append("/1.0/redPacket/delete");
			String url = urlWebApi.get(strUrl.toString());
			RequestParams params = new RequestParams();
			
			params.addBodyParameter("id", deleteList);
			params.addBodyParameter("type", "2");
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CouponFragment.this, R.string.fail,Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String res = responseInfo.result.toString();
				try {
					JSONObject obj = new JSONObject(res);
					JSONObject resultObj = obj.optJSONObject("result");
					ResultModel resultModel = new ResultModel();
					resultModel.setDatas(resultObj);
					if(resultModel.getResultCode().equals("0")||resultModel.getResultCode().equals("1")){
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						rlBellow.setVisibility(View.GONE);
						// Matches are gathered first and removed with removeAll after the loop, so
						// removals never shift the indexed loop.
						List<CouponModel> tempList=new ArrayList<CouponModel>();
						for(int i=0;i<listCouponAll.size();i++){
							CouponModel model = listCouponAll.get(i);
							  model.setIscheck(0);//删除之后恢复默认值
							if(model.getDelect().equals("1")){
							   tempList.add(model);	
							}
						}
						listCouponAll.removeAll(tempList);
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getApplicationContext(), resultModel.getResultMessage(), Toast.LENGTH_LONG).show();
					    return;
					}
				} catch (JSONException e) {
					// A response that is not valid JSON is only logged; no toast appears and the
					// list stays as it was.
					LogUtil.e("JSONException", e.getMessage());
				}
			}
			});
		}
		
		/**
		 * Binds CouponModel rows from the base adapter's list into item_coupon views, reusing a
		 * ViewHolder stored as the row tag.
		 */
		public class CouponListsAdapter extends CommonListAdapter {
			private LayoutInflater layoutInflater = null;
			private Context context = null;


			public CouponListsAdapter(Context context) {
				this.context = context;
				layoutInflater = LayoutInflater.from(context);
			}

			@Override
			public View bindView(final int position,View convertView,ViewGroup parent) {
				ViewHolder holder = null;
				CouponModel model = new CouponModel();
				model = (CouponModel) list.get(position);
				// A recycled row without a holder tag is inflated again, so the cast below only
				// runs on a tagged view.
				if (convertView == null || convertView.getTag() == null) {
					holder = new ViewHolder();
					convertView = layoutInflater.inflate(R.layout.item_coupon,parent, false);
					holder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice); 
					holder.tvFavorable = (TextView)convertView.findViewById(R.id.tvFavorable); 
					holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime); 
					holder.tvDetail = (TextView)convertView.findViewById(R.id.tvDetail);
					holder.tvShopName = (TextView)convertView.findViewById(R.id.tvShopName);
					holder.linearBack = (LinearLayout)convertView.findViewById(R.id.linearBack); 
					holder.tvShopName_again = (TextView)convertView.findViewById(R.id.tvShopName_again);
					holder.center_tv = (TextView)convertView.findViewById(R.id.center_tv);
					holder.coupon_category_1 = (RelativeLayout)convertView.findViewById(R.id.coupon_category_1);
					holder.coupon_category_2 = (RelativeLayout)convertView.findViewById(R.id.coupon_category_2);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				// Background choice: getOverdeu "0" with state "1" uses overused, getOverdeu "0"
				// with any other state uses unused, and a null or any other getOverdeu uses
				// overdate.
				if(model.getOverdeu()!=null && model.getOverdeu().equals("0")){
					if("1".equals(model.getState()))
					{
						holder.linearBack.setBackground(getResources().getDrawable(R.drawable.overused));
					}
					else
					{
						holder.linearBack.setBackground(getResources().getDrawable(R.drawable.unused));
					}
					
				}else{
					holder.linearBack.setBackground(getResources().getDrawable(R.drawable.overdate));
				}
				holder.tvDetail.setText("使用说明:  "+model.getRemark());
				holder.tvTime.setText("有限期:  "+model.getStart_time()+"至"+model.getEnd_time()); 
				//金额与规则均为"1"时，按优惠券名称显示
				if(model.getCoupon_money().equals("1") && model.getCoupon_rule().equals("1")){
					// Each row holds two layouts and exactly one is made visible, so a recycled
					// row never shows both.
					holder.coupon_category_1.setVisibility(View.GONE);
					holder.coupon_category_2.setVisibility(View.VISIBLE);
					
					holder.tvShopName_again.setText(model.getShop_name());
					holder.center_tv.setText(model.getCoupon_name());
					LogUtil.e("legth",(model.getCoupon_name()!=null ? model.getCoupon_name().length() : 0)+"");
					//在此判断此优惠券文字的长度到底是不是很长,若是太长，做保护
					if(model.getCoupon_name()!=null && model.getCoupon_name().length()<13){
						// E.g. a 12-character name gets size 17, while a name of 13 or more
						// characters gets 16.
						holder.center_tv.setTextSize(17);
					}else{
						holder.center_tv.setTextSize(16);	
					}

				}else{//若是金额优惠券，则显示正常
					holder.coupon_category_1.setVisibility(View.VISIBLE);
					holder.coupon_category_2.setVisibility(View.GONE);
					
					holder.tvShopName.setText(model.getShop_name()); 
					holder.tvPrice.setText("￥"+MatcherUtil.getTwoFroDouble(model.getCoupon_money()));
					// The offer text reads 满 rule 减 money, with both amounts formatted by
					// MatcherUtil.getTwoFroDouble.
					holder.tvFavorable.setText("满"+MatcherUtil.getTwoFroDouble(model.getCoupon_rule())+"减"+MatcherUtil.getTwoFroDouble(model.getCoupon_money())); 

				}
				  
				//点击进入优惠券二维码页面
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the model from listCouponAll by the captured position at click
						// time; its getOrigin_datas value becomes the QR content shown by
						// CouponDetailActivity.
						CouponModel model = listCouponAll.get(position);
						Intent intent = new Intent(CouponFragment.this, CouponDetailActivity.class);
						intent.putExtra("content",model.getOrigin_datas());
						intent.putExtra("remark",model.getRemark());
				    	startActivity(intent);
					}
				});
				
				return convertView;

			}

			class ViewHolder {
				TextView tvPrice;
				TextView tvFavorable;
				TextView tvTime;
				TextView tvDetail;
				TextView tvShopName;
				LinearLayout linearBack;
				TextView tvShopName_again;
				TextView center_tv;
				RelativeLayout coupon_category_1;
				RelativeLayout coupon_category_2;
			}
			
		
		}
		
		@Override
		public void onMyClick(View v) {
			super.onMyClick(v);
			// For the delete button, joins the ids of models marked "1" with commas, e.g. ids 5
			// and 9 give "5,9", then asks for confirmation; with none marked it only shows a
			// notice.
			if(v==btnDelete){
				deleteString="";
				num = 0;
				for(int i=0;i<listCouponAll.size();i++){
					 if(listCouponAll.get(i).getDelect().equals("1")){
						 	num++;	
						 if(num==1){
						  deleteString+=listCouponAll.get(i).getId();
						 }	else{
						  deleteString+=","+listCouponAll.get(i).getId();
						 }
					 }
				}
				if(num==0){
					CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae),"请选择想删除的优惠劵", getResources().getString(R.string.sure_msg),new CustomAlertView.OnAlertViewClickListener() {
						@Override
						public void OnAlertViewClick() {
							
						}
					}, null, null, true);
				}else{
				CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae),"确定删除优惠劵吗？", getResources().getString(R.string.sure_msg),new CustomAlertView.OnAlertViewClickListener() {
					@Override
					public void OnAlertViewClick() {
						// Uses the deleteString built just before the dialog opened.
						Delete(deleteString);
					}
				}, new String[]{"取消"}, null, true);
				}
				
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back first leaves selection mode: if rlBellow is visible it is hidden and every
			// selection flag is cleared, and only otherwise does Back close the screen. Either way
			// the key is consumed.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(rlBellow.getVisibility()==View.VISIBLE){
					rlBellow.setVisibility(View.GONE);
					chkallSelect.setChecked(false);
					for(int i=0;i<listCouponAll.size();i++){
						listCouponAll.get(i).setIscheck(0);
						listCouponAll.get(i).setDelect("0");
					}
					adapter.changeDatas(listCouponAll);
				}else{
					finish();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
}

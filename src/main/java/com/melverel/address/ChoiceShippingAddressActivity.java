/*
 * Shows the user's shipping addresses from the server in a list, and lets them pick one, add one,
 * set one as default or delete one. onCreate builds the views, then loadDatas sends a GET whose
 * JSON array becomes AddressModel objects handed to the adapter. Tapping a row returns that model
 * to the caller and finishes. A long press offers set-default or delete; each sends a POST, and on
 * success edits the adapter's list in place and the stored default-address preference keys. All
 * requests share one loading dialog, shown on start and dismissed on success or failure.
 */
package com.melverel.address;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.address.model.AddressModel;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.ErrorMessage;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceShippingAddressActivity extends CommonActivity
{
	
	
	private Button btnAddAddress = null;
	private RefreshListView listview = null;
	private Adapter adpter = null;
	/**
	 * The order is fixed: index 0 sets the default and index 1 deletes, matching the which values
	 * tested in LongListener.
	 */
	private CharSequence[] arry = {"设为默认地址","删除"};
	
	private URLWebApi webApi;
	/**
	 * One cancelable dialog is shared by the list, set-default and delete requests, so overlapping
	 * requests show and dismiss the same dialog.
	 */
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshippingadress);
		set_Title("我的收货地址");
		// initViews must run first, because initEvents needs btnAddAddress, and loadDatas needs
		// webApi, loadingDialog and the adapter.
		initViews();
		initEvents();
		loadDatas();
	}
	
	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if(v == btnAddAddress)
		{
			Intent intent = new Intent(ChoiceShippingAddressActivity.this,AddAdressActivity.class);
			// Request code 1 is what onActivityResult checks before reloading.
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The add screen must return the literal result code 1, not RESULT_OK (-1); a back press
		// gives RESULT_CANCELED (0) and skips the reload.
		if(requestCode==1&&resultCode==1)
		{
			loadDatas();
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initEvents()
	{
		btnAddAddress.setOnClickListener(onclick);
	}
	
	private void initViews()
	{
		webApi=new URLWebApi(this);
		loadingDialog=Tool.createLoadingDialogCanCancle(this);
		btnAddAddress = (Button)findViewById(R.id.btn_add_address);
		listview = (RefreshListView)findViewById(R.id.list_view);
		adpter = new Adapter();
		listview.setAdapter(adpter);
	}
	
	
	private void loadDatas()
	{
		// Cancels a previous list request that has not reached FAILURE, SUCCESS or CANCELLED, so a
		// reload after adding cannot race an older response that would overwrite the list.
		if(httphandler1!=null&&httphandler1.getState()!=HttpHandler.State.FAILURE&&httphandler1.getState()!=HttpHandler.State.SUCCESS&&httphandler1.getState()!=HttpHandler.State.CANCELLED)
		{
			httphandler1.cancel();
		}
		HttpUtils http = new HttpUtils();
		String url=webApi.get("/1.0/orderAddress");
		httphandler1=http.send(HttpRequest.HttpMethod.GET,url ,new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismissed before parsing, so the dialog closes even when parsing throws.
				loadingDialog.dismiss();
				try {
					// The body must be a top-level JSON array. An empty array yields an empty
					// list. A JSON object or malformed text throws JSONException, which shows a
					// toast and leaves the list unchanged.
					JSONArray datas = new JSONArray(responseInfo.result.toString());
					ArrayList<AddressModel> list = new ArrayList<AddressModel>();
					for(int i = 0;i < datas.length();i++)
					{
						AddressModel model = new AddressModel();
						model.setDatas(datas.getJSONObject(i));
						list.add(model);
					}
					// Replaces the adapter's whole contents rather than appending.
					adpter.changeDatas(list);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(),ChoiceShippingAddressActivity.this, Toast.LENGTH_SHORT);
			}
		});
		
	}
	
	
	private class Adapter extends CommonListAdapter
	{
		
		

		@Override
		public View bindView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh row
			// is inflated.
			if(convertView == null || convertView.getTag() == null)
			{
				convertView = LayoutInflater.from(ChoiceShippingAddressActivity.this).inflate(R.layout.item_address, null);
				holder = new ViewHolder();
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tvNumber = (TextView)convertView.findViewById(R.id.tv_number);
				holder.tvText = (TextView)convertView.findViewById(R.id.tv_text);
				holder.Rlayout=(RelativeLayout)convertView.findViewById(R.id.rlayout);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			AddressModel model = (AddressModel)list.get(position);
			holder.tvName.setText(model.getReceiver());
			holder.tvNumber.setText(model.getReceiver_mobile());
			//根据is_default判断是否为默认地址，1代表是，0代表不是
			if(model.getIs_default().equals("1"))
			{
				
			// The default row gets a "[默认]" prefix, the addressback background and white text.
			// Both branches set every color because rows are recycled: a reused default row would
			// otherwise keep white text on a white background.
			holder.tvText.setText("[默认]" + model.getAddress_province() +model.getAddress_city()+ model.getAddress_county()+model.getAddress_detail());
			convertView.setBackgroundColor(getResources().getColor(R.color.addressback));
			holder.Rlayout.setBackgroundColor(getResources().getColor(R.color.addressback));
			holder.tvName.setTextColor(Color.WHITE);
			holder.tvNumber.setTextColor(Color.WHITE);
			holder.tvText.setTextColor(Color.WHITE);
			
			
			}else
			{
			holder.tvText.setText(model.getAddress_province() +model.getAddress_city()+ model.getAddress_county()+model.getAddress_detail());
			
			convertView.setBackgroundColor(Color.WHITE);
			holder.Rlayout.setBackgroundColor(Color.WHITE);
			holder.tvName.setTextColor(getResources().getColor(R.color.addresstext));
			holder.tvNumber.setTextColor(getResources().getColor(R.color.addresstext1));
			holder.tvText.setTextColor(getResources().getColor(R.color.addresstext2));
			
			
			}
			// Listeners are rebuilt on each bind so they hold the model at this position, not the
			// one the recycled view last showed.
			convertView.setOnClickListener(new IListener(model));
			convertView.setOnLongClickListener(new LongListener(model));
			return convertView;
		}
		
		protected void setDefaultAddressDatas(final AddressModel model) {			
			HttpUtils http = new HttpUtils();
			
			// The body carries is_default=1 and the address id; the server decides the result,
			// reported through the error code.
			String url=webApi.putparam("/1.0/orderAddress/updateAddress");
			RequestParams params=new RequestParams();
			
			params.addBodyParameter("is_default", "1");
			params.addBodyParameter("id", model.getId());
			http.send(HttpRequest.HttpMethod.POST,url, params,new RequestCallBack<String>() {
				
				@Override
				public void onStart() {
					
					loadingDialog.show();
					
					
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					
					
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					loadingDialog.dismiss();
					try {
						
						ErrorMessage errorMessage=new ErrorMessage();
						JSONObject json=new JSONObject(responseInfo.result.toString());
						
						errorMessage.setDatas(json);
						LogUtil.e("TGA", "设置默认地址的返回结果="+errorMessage.getErrorMessage());
						// Code "0" is success and "1" shows a failure toast; any other code leaves
						// the screen unchanged without a message.
						if (errorMessage.getErrorCode().equals("0")) {
							Toast.makeText(ChoiceShippingAddressActivity.this, getResources().getString(R.string.addressdefault), Toast.LENGTH_SHORT).show();						
							// These keys hold the default address for use elsewhere. The address
							// string joins province, city, county and detail, as the row text
							// does. deleteAddressDatas checks defaultaddressid before removing
							// these keys.
							SharedPreferences.Editor editor=sharedPreferences.edit();
							editor.putString("defaultaddressid", model.getId());
							editor.putString("defaultreceiver", model.getReceiver());
							editor.putString("defaultphone", model.getReceiver_mobile());
							editor.putString("defaultaddress", model.getAddress_province() +model.getAddress_city()+ model.getAddress_county()+model.getAddress_detail());
							editor.putString("defaultcode", model.getReceiver_code());
							editor.commit();
							// Clears every model's flag, then marks this one, so that exactly one
							// row shows as default without a reload. This works because the model
							// comes from this same list via bindView.
							List<AddressModel> addresslsit=adpter.list;
							for (AddressModel model1 : addresslsit) {
								model1.setIs_default("0");
							}
							model.setIs_default("1");
							adpter.notifyDataSetChanged();
							
						}else if (errorMessage.getErrorCode().equals("1")) {
							Toast.makeText(ChoiceShippingAddressActivity.this, "设置默认地址失败", Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					loadingDialog.dismiss();
					ToastUtils.HttpToast(error.getExceptionCode(), ChoiceShippingAddressActivity.this, Toast.LENGTH_SHORT);
				}
			});
		}
		
		/**
		 * Only error code "0" changes anything; other codes dismiss the dialog silently.
		 */
		protected void deleteAddressDatas(final AddressModel model) {
			HttpUtils http = new HttpUtils();			
			RequestParams params=new RequestParams();			
			params.addBodyParameter("id", model.getId());
			String url=webApi.postParam("/1.0/orderAddress/deleteAddress");
			http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					loadingDialog.dismiss();
					try {
						ErrorMessage errorMessage=new ErrorMessage();
						JSONObject json=new JSONObject(responseInfo.result.toString());
						
						errorMessage.setDatas(json);
						if (errorMessage.getErrorCode().equals("0")) {
							Toast.makeText(ChoiceShippingAddressActivity.this, getResources().getString(R.string.addressdelete), Toast.LENGTH_SHORT).show();
							
							// 删除的是默认地址时，清除保存的默认地址
							if (model.getId().equals(sharedPreferences.getString("defaultaddressid", ""))) {
								// Removes all five keys written by setDefaultAddressDatas, so no
								// stale default points at a deleted address.
								sharedPreferences.edit()
								.remove("defaultaddressid")
								.remove("defaultreceiver")
								.remove("defaultphone")
								.remove("defaultaddress")
								.remove("defaultcode")
								.commit();
								
							}
							
							
							// Removes by object identity; the model came from this list, so it
							// matches.
							adpter.list.remove(model);
							adpter.notifyDataSetChanged();
							
							
						}
												
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onStart() {
					
					loadingDialog.show();
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					
					loadingDialog.dismiss();
					ToastUtils.HttpToast(error.getExceptionCode(),ChoiceShippingAddressActivity.this, Toast.LENGTH_SHORT);
				}
			});
		}

		/**
		 * Caches the row's view lookups in the view tag, so recycled rows skip findViewById.
		 */
		class ViewHolder
		{
			TextView tvName;
			TextView tvNumber;
			TextView tvText;
			
			RelativeLayout Rlayout;
		}
		
		/**
		 * Sends the tapped model back to the caller under "choiceaddressobj" with RESULT_OK, then
		 * closes this screen; putSerializable requires AddressModel to be Serializable.
		 */
		class IListener implements View.OnClickListener
		{
			AddressModel model;
			public IListener(AddressModel model)
			{
				this.model = model;
			}
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("choiceaddressobj", model);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		
		class LongListener implements View.OnLongClickListener
		{
			AddressModel model;
			public LongListener(AddressModel model)
			{
				this.model = model;
			}
			@Override
			public boolean onLongClick(View arg0) {
				new AlertDialog.Builder(ChoiceShippingAddressActivity.this)
				.setTitle("操作").setItems(arry, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// These are two separate ifs rather than else-if, but which is 0 or 1 for
						// the two items, so only one branch runs.
						if(which == 0) //默认地址
						{
							setDefaultAddressDatas(model);
						} if(which == 1) //删除
						{
							deleteAddressDatas(model);
						}
					}
					
				}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
					// Does nothing; the dialog dismisses itself when a button is pressed.
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}).show();
				// Returning true consumes the long press, so the row's click listener does not
				// also fire and return the address.
				return true;
			}
		}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page analytics for "MeAddress"; onPageStart here is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("MeAddress");
			MobclickAgent.onResume(this);		
		

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page timing that onResume started, keeping the start and end calls balanced.
		MobclickAgent.onPageEnd("MeAddress");
			MobclickAgent.onPause(this);
		

	}

}

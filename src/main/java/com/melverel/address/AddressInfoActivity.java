/*
 * Shows one saved delivery address, received as the "data" extra, and lets the user edit it,
 * delete it or make it the default. Editing opens EidtAdressActivity with request code 1. When
 * that returns RESULT_OK, this screen redisplays the edited model and sets result 4 carrying it as
 * "newmodel". Deleting, after a yes/no dialog, and setting the default each post the id field to
 * the server. On error code "0" they update the default-address keys in the inherited
 * sharedPreferences and finish with result 2 or 3 plus the id.
 */
package com.melverel.address;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理中的地址详情
 */
public class AddressInfoActivity extends CommonActivity {

	private URLWebApi webApi;
	private Button btnRight = null;
	private Button btnDelectAddress = null;
	private Button btnDefaultAddress = null;
	private TextView tvName = null;
	private TextView tvPhone = null;
	private TextView tvPostalCode = null;
	private TextView tvDetailAddress = null;
	private TextView tvAllAddress = null;
	private AddressModel addressModel = null;
	/**
	 * Id of the shown address, copied from addressModel in AdressInfo; it is the only key that the
	 * delete and default requests send.
	 */
	private String id = "";
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressinfo);
		// Read before the views are set up; AdressInfo needs it afterwards to fill the labels and
		// set id.
		addressModel = (AddressModel) getIntent().getExtras().get("data");
		set_Title("收货地址");
		initViews();
		initEvents();
		AdressInfo();
	}

	private void initEvents() {
		btnRight.setOnClickListener(onclick);
		btnDelectAddress.setOnClickListener(onclick);
		btnDefaultAddress.setOnClickListener(onclick);
	}

	private void initViews() {
		webApi = new URLWebApi(this);
		loadingDialog = Tool.createLoadingDialog(this);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnDelectAddress = (Button) findViewById(R.id.btn_delectaddress);
		btnDefaultAddress = (Button) findViewById(R.id.btn_defaultaddress);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvPostalCode = (TextView) findViewById(R.id.tv_postalCode);
		tvDetailAddress = (TextView) findViewById(R.id.tv_detailaddress);
		tvAllAddress = (TextView) findViewById(R.id.tv_alladdress);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("修改");
	}

	/**
	 * 数据显示
	 */
	private void AdressInfo() {
		if (addressModel != null) {
			tvName.setText(addressModel.getReceiver());
			tvPhone.setText(addressModel.getReceiver_mobile());
			tvPostalCode.setText(addressModel.getReceiver_code());
			tvDetailAddress.setText(addressModel.getAddress_detail());
			// The region line is province, city and county joined with no separator, the same form
			// AddAdressActivity builds for its label.
			tvAllAddress.setText(addressModel.getAddress_province()
                    + addressModel.getAddress_city()
                    + addressModel.getAddress_county());
			id = addressModel.getId();
		} else {
			// With no model the labels stay empty and id keeps its empty starting value.
			LogUtil.e("model", null);
		}
	}

	/**
	 * 修改收货地址返回显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any RESULT_OK result is treated as a finished edit
		// and is expected to carry an "editmodel" extra.
		if (resultCode == RESULT_OK) {
			addressModel = (AddressModel) data.getExtras().getSerializable(
					"editmodel");
			AdressInfo();
			Intent intent = new Intent();
			intent.putExtra("newmodel", addressModel);
			// Result 4 only records the edited model for the caller; the screen stays open until
			// the user leaves it.
			setResult(4, intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 删除收货地址接口
	 */
	protected void deleteAddressDatas() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		String url = webApi.postParam("/1.0/orderAddress/deleteAddress");
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ErrorMessage message = new ErrorMessage();
							JSONObject value = new JSONObject(
									responseInfo.result.toString());
							message.setDatas(value);
							// Any other error code shows nothing; the loading dialog is dismissed
							// below and the screen stays open.
							if (message.getErrorCode().equals("0")) {
								Toast.makeText(
										AddressInfoActivity.this,
										getResources().getString(
												R.string.addressdelete), Toast.LENGTH_SHORT)
										.show();
								// The cached default-address entries are removed only when the
								// deleted id matches the stored default id, so deleting any other
								// address keeps them.
								if (id.equals(sharedPreferences.getString(
										"defaultaddressid", ""))) {
									sharedPreferences.edit()
											.remove("defaultaddressid")
											.remove("defaultreceiver")
											.remove("defaultphone")
											.remove("defaultaddress")
											.remove("defaultcode").commit();
								}
								Intent intent = new Intent();
								intent.putExtra("id", id);
								// Result 2 with the deleted id tells the caller that this address
								// was removed.
								setResult(2, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
                                    e.getLocalizedMessage(),
									Toast.LENGTH_SHORT).show();
						}
						// Also runs after a successful finish(), so every path through onSuccess
						// closes the dialog.
						loadingDialog.dismiss();
					}

					// The loading dialog is shown here when the request starts and dismissed in
					// onSuccess or onFailure.
					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						ToastUtils.HttpToast(error.getExceptionCode(),
								AddressInfoActivity.this, 0);
					}
				});
	}

	/**
	 * 设置默认地址
	 */
	protected void setDefaultAddressDatas() {
		HttpUtils http = new HttpUtils();
		// The URL comes from putparam, yet the request is sent as POST with is_default set to 1
		// and the id.
		String url = webApi.putparam("/1.0/orderAddress/updateAddress");
		RequestParams params = new RequestParams();
		params.addBodyParameter("is_default", "1");// 1为默认地址
		params.addBodyParameter("id", id);
		LogUtil.e("TGA", "defautaddress_id"+id);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							ErrorMessage message = new ErrorMessage();
							JSONObject value = new JSONObject(
									responseInfo.result.toString());
							message.setDatas(value);
							if (message.getErrorCode().equals("0")) {
								Toast.makeText(
										AddressInfoActivity.this,
										getResources().getString(
												R.string.addressdefault), Toast.LENGTH_SHORT)
										.show();
								// Five keys mirror the new default: id, receiver, phone, postal
								// code and one address string joining province, city, county and
								// detail, e.g. "北京市", "西城区", an empty county and detail "X" give
								// "北京市西城区X".
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString(
										"defaultaddressid",
										addressModel
												.getId());
								editor.putString(
										"defaultreceiver",
										addressModel
												.getReceiver());
								editor.putString(
										"defaultphone",
										addressModel
												.getReceiver_mobile());
								editor.putString(
										"defaultaddress",
										addressModel
												.getAddress_province()
												+ addressModel
														.getAddress_city()
												+ addressModel
														.getAddress_county()
												+ addressModel
														.getAddress_detail());
								editor.putString(
										"defaultcode",
										addressModel
												.getReceiver_code());
								// commit() writes synchronously, so the new default is stored
								// before finish() hands result 3 back to the caller.
								editor.commit();
								Intent intent = new Intent();
								intent.putExtra("id", id);
								setResult(3, intent);
								finish();

							}else if(message.getErrorCode().equals("1"))
					        {
					        	// Error code "1" gets this fixed failure toast; any other non-zero
					        	// code shows nothing.
					        	Toast.makeText(AddressInfoActivity.this, "设置默认地址失败",  Toast.LENGTH_SHORT).show();
								
					        }
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
                                    e.getLocalizedMessage(),
									Toast.LENGTH_SHORT).show();
						}
						loadingDialog.dismiss();
					}

					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						ToastUtils.HttpToast(error.getExceptionCode(),
								AddressInfoActivity.this, 0);
					}
				});
	}

	@Override
	public void onMyClick(final View v) {
		super.onMyClick(v);
		if (v == btnRight) {
			Intent intent = new Intent(AddressInfoActivity.this,
					EidtAdressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", addressModel);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		} else if (v == btnDelectAddress) {
			// The confirmation dialog cannot be cancelled; only "是" calls deleteAddressDatas,
			// while "否" just closes the dialog.
			AlertDialog.Builder Dialog = new AlertDialog.Builder(
					AddressInfoActivity.this);
			Dialog.setTitle("请选择");
			Dialog.setMessage("是否删除该地址？");
			Dialog.setCancelable(false);
			Dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteAddressDatas();
				}
			});
			Dialog.setNegativeButton("否",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			Dialog.show();
		} else if (v == btnDefaultAddress) {
			// Setting the default has no confirmation step and posts at once.
			setDefaultAddressDatas();
		}
	}
}

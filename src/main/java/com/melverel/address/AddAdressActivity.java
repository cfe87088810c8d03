/*
 * Builds a new delivery address from the form fields and a region picker, checks the input, and
 * posts it to the order-address endpoint. The first tap on the region label loads the province
 * tree from the address.txt asset on a background task. Later taps reuse the picker dialog that
 * task kept. onPicked writes the chosen province, city and county into the fields that saveDatas
 * sends. Tapping save runs InforVerification first and posts only when it passes; a server error
 * code of "0" ends the screen with result code 1.
 */
package com.melverel.address;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.ui.entity.ErrorMessage;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvenor.address.City;
import com.pelvenor.address.County;
import com.pelvenor.address.Province;
import com.pelvenor.demo.CityPickerDialog;
import com.pelvenor.demo.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建收货地址
 */
public class AddAdressActivity extends NewBaseActivity implements
		CityPickerDialog.onCityPickedListener {

	private static final String TAG = "AddAdressActivity";
	private TextView tvAddress = null;// 选择所在地区
	private Button btnRight = null;
	/**
	 * Region values sent by saveDatas; until onPicked runs they keep these starting values, so
	 * saving without picking posts this province and city with an empty county.
	 */
	private String ProvinceName = "北京市";
	private String cityName = "西城区";
	private String DistrictcityName = "";
	private EditText etName = null;
	private EditText etPhone = null;
	private EditText etPostalCode = null;
	private EditText etDetailAddress = null;
	/**
	 * Holds the message of the first check that failed in InforVerification; onMyClick shows it as
	 * a toast.
	 */
	private String infoVer = "";
	private Dialog savedialog;
	private URLWebApi webApi;
	/**
	 * Stays null until InitAreaTask succeeds, which is how onMyClick decides between parsing the
	 * area file and just showing the picker again.
	 */
	private CityPickerDialog dialog;
	private ArrayList<Province> provinces = new ArrayList<Province>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		set_Title("新建收货地址");
		initViews();
		initEvents();
	}

	private void initEvents() {
		btnRight.setOnClickListener(onclick);
		tvAddress.setOnClickListener(onclick);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		webApi = new URLWebApi(this);
		tvAddress = (TextView) findViewById(R.id.tv_alladdress);
		btnRight = (Button) findViewById(R.id.btn_right);
		savedialog = Tool.createLoadingDialog(this);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPostalCode = (EditText) findViewById(R.id.et_postalCode);
		etDetailAddress = (EditText) findViewById(R.id.et_detailaddress);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("保存");
	}

	/**
	 * 新建收货地址接口
	 */
	private void saveDatas() {
		HttpUtils http = new HttpUtils();
		String url = webApi.postParam("/1.0/orderAddress");
		RequestParams params = new RequestParams();
		params.addBodyParameter("receiver", etName.getText().toString());
		params.addBodyParameter("receiver_mobile", etPhone.getText().toString());
		params.addBodyParameter("receiver_code", etPostalCode.getText()
				.toString());
		params.addBodyParameter("address_province", ProvinceName);
		params.addBodyParameter("address_city", cityName);
		params.addBodyParameter("address_county", DistrictcityName);
		params.addBodyParameter("address_detail", etDetailAddress.getText()
				.toString());
		savedialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						savedialog.dismiss();
						ErrorMessage message = new ErrorMessage();
						JSONObject value;
						try {
							value = new JSONObject(responseInfo.result
									.toString());
							message.setDatas(value);
						} catch (JSONException e) {
							LogUtil.e(TAG, e.getMessage());
						}
						// Only error code "0" counts as saved. The server message is toasted in
						// both branches, but only success sets result 1 and closes the screen.
						if (message.getErrorCode().equals("0")) {
							ToastUtils.showShort(AddAdressActivity.this,
									message.getErrorMessage());
							setResult(1);
							finish();
						} else {
							ToastUtils.showShort(AddAdressActivity.this,
									message.getErrorMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						savedialog.dismiss();
						ToastUtils.HttpToast(error.getExceptionCode(),
								AddAdressActivity.this, 0);
					}
				});
	}

	/**
	 * 信息验证
	 * 
	 * @return
	 */
	private boolean InforVerification() {
		boolean isright = false;
		// Checks run in order and stop at the first failure, whose text goes to infoVer; a
		// one-character name fails here even if every other field is also bad. The phone must be
		// 6–20 characters and then also pass MatcherUtil.isMobileNO, the postal code exactly 6,
		// and the detail 5–200.
		if (etName.getText().length() > 15 || etName.getText().length() < 2)
			infoVer = "收货人姓名：2-15字符限制";
		else if (etPhone.getText().length() > 20
				|| etPhone.getText().length() < 6)
			infoVer = "大陆手机号码为11位，海外6-20位";
		else if (!MatcherUtil.isMobileNO(etPhone.getText().toString()))
			infoVer = "请输入正确的手机号";
		else if (etPostalCode.getText().length() != 6)
			infoVer = "邮政编码必须为6位";
		else if (etDetailAddress.getText().length() > 200
				|| etDetailAddress.getText().length() < 5)
			infoVer = "详细地址的字符长度必须在5-200个字符";
		else
			isright = true;
		return isright;
	}

	@Override
	public void onMyClick(final View v) {
		super.onMyClick(v);
		if (v == btnRight) {
			if (InforVerification())
				saveDatas();
			else
				Toast.makeText(getApplicationContext(), infoVer,
						Toast.LENGTH_SHORT).show();
		} else if (v == tvAddress) {
			if (dialog != null) {
				dialog.show();
			} else {
				// doInBackground does not read the integer argument. If an earlier load failed,
				// dialog is still null, so the asset is parsed again on this tap.
				new InitAreaTask(AddAdressActivity.this).execute(0);
			}
		}
	}

	/**
	 * 省市区显示
	 */
	@Override
	public void onPicked(Province selectProvince, City selectCity,
			County selectCounty) {
		// The county may be null; an empty string is stored then, so both the label and the
		// request leave it out.
		ProvinceName = selectProvince.getAreaName();
		cityName = selectCity.getAreaName();
		if (selectCounty != null) {
			DistrictcityName = selectCounty.getAreaName();
		} else
			DistrictcityName = "";
		StringBuilder sb = new StringBuilder();
		sb.append(ProvinceName).append(cityName).append(DistrictcityName);
		tvAddress.setText(sb.toString());

	}

	/**
	 * Parses into its own list off the main thread and hands it to the activity only on success,
	 * so a failed parse leaves provinces and dialog unchanged.
	 */
	private class InitAreaTask extends AsyncTask<Integer, Integer, Boolean> {
		Context mContext;
		Dialog progressDialog;
		ArrayList<Province> parsed = new ArrayList<Province>();

		public InitAreaTask(Context context) {
			mContext = context;
			progressDialog = Util.createLoadingDialog(mContext, "请稍等...", true,
					0);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				provinces = parsed;
				// The dialog returned here is kept in the field so later taps call show() on it
				// directly.
				dialog = Tool.showAddressDialog(mContext, provinces,
						AddAdressActivity.this);
			} else {
				Toast.makeText(mContext, "数据初始化失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// 解析
			InputStream in = null;
			try {
				in = mContext.getResources().getAssets().open("address.txt");
				// The whole asset is read into one buffer sized by available() and decoded as
				// UTF-8 text holding a JSON array with one object per province, each filled by
				// Province.setDatas.
				byte[] arrayOfByte = new byte[in.available()];
				in.read(arrayOfByte);
				String address = EncodingUtils.getString(arrayOfByte, "UTF-8");
				JSONArray jsonList = new JSONArray(address);
				Province province = null;
				for (int i = 0; i < jsonList.length(); i++) {
					province = new Province();
					JSONObject provinceobject = jsonList.getJSONObject(i);
					province.setDatas(provinceobject);
					parsed.add(province);
				}
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				// The stream is closed on both paths; a close error is ignored because the result
				// is already decided.
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						// ignored
					}
			}
		}
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeAddressAdd"); // 保证 onPageStart 与
													// onPageEnd 在同一个 Activity
													// 内部成对调用
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeAddressAdd");
		MobclickAgent.onPause(this);
	}
}

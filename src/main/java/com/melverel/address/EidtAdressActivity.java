/*
 * Lets the user edit one saved shipping address passed in the launching Intent under "data", then
 * posts the changes to the server. onCreate binds the views, wires the save button and the region
 * text to the click handler, and fills the form from the passed AddressModel. Tapping the region
 * text parses the bundled area list off the main thread the first time, then shows a picker whose
 * choice is written straight into that model. Tapping save validates the form and posts it; on
 * success the updated model goes back to the caller with RESULT_OK.
 */
package com.melverel.address;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.address.model.AddressModel;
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

public class EidtAdressActivity extends NewBaseActivity implements CityPickerDialog.onCityPickedListener {
    private static final String TAG = "EidtAdressActivity";
    private TextView tvAddress = null;
    private Button btnRight = null;

    private CityPickerDialog dialog;

    /**
     * Form values captured at save time, so the success callback writes exactly what was posted
     * back into the model.
     */
    private String Name = "";
    private String Phone = "";
    private String PostalCode = "";
    private String DetailAddress = "";
    /**
     * Server id of the address being edited; sent as the "id" parameter so the update targets that
     * record. It stays empty when no model was passed.
     */
    private String id = "";

    private URLWebApi webApi;
    private Dialog loadingDialog;

    /**
     * Message for the first validation rule that failed; set by InforVerification and shown as a
     * toast by onMyClick. Only meaningful right after a false result.
     */
    private String infoVer = "";
    private EditText etName = null;
    private EditText etPhone = null;
    private EditText etPostalCode = null;
    private EditText etDetailAddress = null;

    /**
     * Model being edited. onPicked writes province, city and county into it, and saveDatas reads
     * those three fields from it rather than from the region text view.
     */
    private AddressModel editmodel = null;
    /**
     * Parsed province tree handed to the picker dialog. It is replaced only after a successful
     * parse in InitAreaTask.
     */
    private ArrayList<Province>provinces  = new ArrayList<Province>();

    /**
     * Names from the last picker selection; the county is "" when the picked city has none.
     */
    private String choiceprovince = "";
    private String choicecity = "";
    private String choicecountry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editaddress);

        set_Title("编辑收货地址");

        // initViews must run first, because initEvents and AdressInfo both dereference the view
        // fields it assigns.
        initViews();
        initEvents();
        AdressInfo();
    }

    private void initEvents() {
        // onMyClick tells these two views apart by reference.
        btnRight.setOnClickListener(onclick);
        tvAddress.setOnClickListener(onclick);
    }

    private void initViews() {
        webApi = new URLWebApi(this);
        loadingDialog = Tool.createLoadingDialog(this);
        tvAddress = (TextView) findViewById(R.id.tv_alladdress);
        btnRight = (Button) findViewById(R.id.btn_right);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPostalCode = (EditText) findViewById(R.id.et_postalCode);
        etDetailAddress = (EditText) findViewById(R.id.et_detailaddress);
        // The header's right-hand button is reused as the save button.
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("保存");
    }

    private void AdressInfo() {
        editmodel = (AddressModel) getIntent().getExtras().get("data");
        if (editmodel != null) {
            etName.setText(editmodel.getReceiver());
            etPhone.setText(editmodel.getReceiver_mobile());
            etPostalCode.setText(editmodel.getReceiver_code());
            etDetailAddress.setText(editmodel.getAddress_detail());
            // The region line joins the three parts with no separators; for example, province "A",
            // city "B" and county "C" show as "ABC".
            tvAddress.setText(editmodel.getAddress_province() + editmodel.getAddress_city() + editmodel.getAddress_county());
            id = editmodel.getId();

        } else {

            // Without a model the form stays empty and id stays "".
            LogUtil.e("model", null);
        }
    }

    /**
     * Checks the rules in order and stops at the first failure, so only one message is reported.
     * The rules are: name length 2 to 15; phone length 6 to 20, then StringUtil.Mobile; postal
     * code exactly 6 characters; detail length 5 to 200. For example, a 1-character name with a
     * bad phone reports only the name message.
     */
    private boolean InforVerification() {
        boolean isGood = false;
        if (etName.getText().length() > 15 || etName.getText().length() < 2) {

            infoVer = "收货人姓名：2-15字符限制";
        } else if (etPhone.getText().length() > 20 || etPhone.getText().length() < 6) {
            infoVer = "大陆手机号码为11位，海外6-20位";
        } else if (!StringUtil.Mobile(etPhone.getText().toString())) {
            infoVer = "请输入正确的手机号";
        } else if (etPostalCode.getText().length() != 6) {
            infoVer = "邮政编码必须为6位";
        } else if (etDetailAddress.getText().length() > 200 || etDetailAddress.getText().length() < 5) {
            infoVer = "详细地址的字符长度必须在5-200个字符";
        } else {
            isGood = true;
        }

        return isGood;
    }

    private void saveDatas() {

        Name = etName.getText().toString();
        Phone = etPhone.getText().toString();
        PostalCode = etPostalCode.getText().toString();
        DetailAddress = etDetailAddress.getText().toString();

        HttpUtils http = new HttpUtils();

        // Province, city and county come from editmodel, not from the text view, so a region
        // chosen in onPicked is sent along with the typed fields.
        String url = webApi.putparam("/1.0/orderAddress/updateAddress");
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

        params.addBodyParameter("receiver",Name);
        params.addBodyParameter("receiver_mobile",Phone);
        params.addBodyParameter("receiver_code",PostalCode);
        Log.i("胜风能",editmodel.getAddress_province());
        params.addBodyParameter("address_province",editmodel.getAddress_province());
        params.addBodyParameter("address_city",editmodel.getAddress_city());
        params.addBodyParameter("address_county",editmodel.getAddress_county());
        params.addBodyParameter("address_detail",DetailAddress);
        params.addBodyParameter("id",id);
        // onStart shows the loading dialog, and both onSuccess and onFailure dismiss it. The
        // success body is read as JSON into an ErrorMessage whose error code decides the outcome.
        http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                try {
                    ErrorMessage message = new ErrorMessage();
                    JSONObject datas = new JSONObject(responseInfo.result.toString());
                    message.setDatas(datas);

                    LogUtil.e("TGA", "修改地址=" + message.getErrorCode() + "  " + message.getErrorMessage());
                    // Only code "0" updates and returns the model. Code "1" shows a failure toast,
                    // and any other code just closes the loading dialog and leaves the screen
                    // open.
                    if (message.getErrorCode().equals("0")) {
                        Toast.makeText(EidtAdressActivity.this, getResources().getString(R.string.addressupdat), Toast.LENGTH_SHORT).show();
                        // The region fields need no update here, because onPicked already wrote
                        // them into editmodel.
                        editmodel.setReceiver(Name);
                        editmodel.setReceiver_code(PostalCode);
                        editmodel.setReceiver_mobile(Phone);
                        editmodel.setAddress_detail(DetailAddress);
                        // When the edited address is the stored default, it is written under the
                        // default* keys. The
                        // defaultaddress value is province + city + county + detail concatenated
                        // without separators.
                        if (sharedPreferences.getString("defaultaddressid", "").equals(editmodel.getId())) {
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("defaultaddressid",editmodel.getId());
                        editor.putString("defaultreceiver",editmodel.getReceiver());
                        editor.putString("defaultphone",editmodel.getReceiver_mobile());
                        editor.putString("defaultaddress",editmodel.getAddress_province()+editmodel.getAddress_city()+
                                editmodel.getAddress_county()+editmodel.getAddress_detail());
                        editor.putString("defaultcode",editmodel.getReceiver_code());
                        editor.commit();
                        }
                        Log.i("onSuccess",editmodel.getAddress_province());
                        // The caller receives the updated model under "editmodel" with RESULT_OK,
                        // and this screen closes.
                        Intent intent1 = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("editmodel", editmodel);
                        intent1.putExtras(bundle);
                        setResult(RESULT_OK, intent1);
                        finish();


                    } else if (message.getErrorCode().equals("1")) {
                        Toast.makeText(EidtAdressActivity.this, "更新地址失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that isn't valid JSON shows the parser's message and keeps the
                    // screen open.
                    Toast.makeText(getApplicationContext(),e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingDialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(),EidtAdressActivity.this,0);
            }
        });

    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);

        // Save runs only if validation passes; otherwise the message stored in infoVer is shown.
        if (v == btnRight) {
            if(InforVerification()) {
                saveDatas();
            }
            else
            {
                Toast.makeText(getApplicationContext(), infoVer, Toast.LENGTH_SHORT).show();
            }

        }else if(v==tvAddress){
          // The area list is parsed and the picker built only on the first tap; later taps reuse
          // the same dialog. If parsing failed, dialog stays null, so the next tap retries.
          if(dialog!=null){
              dialog.show();
          }
          else {
              new InitAreaTask(this).execute(0);
          }
        }
    }

    // 显示地区选择dialog的异步任务
    private class InitAreaTask extends AsyncTask<Integer, Integer, Boolean> {

        Context mContext;
        Dialog progressDialog;
        /**
         * Filled on the background thread and copied to provinces only in onPostExecute on
         * success, so a failed parse never replaces the activity's list.
         */
        ArrayList<Province> parsed = new ArrayList<Province>();

        public InitAreaTask(Context context) {
            mContext = context;
            progressDialog = Util.createLoadingDialog(mContext, "请稍等...", true, 0);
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
               // Stores the built picker so later taps show it again, with this activity receiving
               // the picks.
               dialog = Tool.showAddressDialog(mContext, provinces, EidtAdressActivity.this);

            } else {
                Toast.makeText(mContext, "数据初始化失败", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            InputStream in = null;
            final Boolean isSucess = true;
            try {
                in = mContext.getResources().getAssets().open("address.txt");
                // Allocates a buffer sized by available(), reads the asset into it and decodes it
                // as UTF-8. The text must be a JSON array with one object per province, each
                // parsed by Province.setDatas.
                byte[] arrayOfByte = new byte[in.available()];
                in.read(arrayOfByte);
                String address = EncodingUtils.getString(arrayOfByte, "UTF-8");
                JSONArray jsonList = new JSONArray(address);

                for (int i = 0; i < jsonList.length(); i++) {
                    Province province = new Province();
                    JSONObject provinceobject = jsonList.getJSONObject(i);
                    province.setDatas(provinceobject);
                    parsed.add(province);
                }

            } catch (Exception e) {
                // Any exception, such as a missing asset or bad JSON, yields false, and
                // onPostExecute then shows the failure toast.
                return false;
            } finally {
                // The stream is closed in finally so that both paths release it; an error while
                // closing is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {

                    }
                }

            }
            return isSucess;
        }
    }


    @Override
    public void onPicked(Province selectProvince, City selectCity, County selectCounty) {

        choiceprovince = selectProvince.getAreaName();
        choicecity = selectCity.getAreaName();
        // A city may have no county. An empty string keeps the display and the posted field free
        // of a county part, so province "P" with city "C" shows as "PC".
        if (selectCounty != null) {
            choicecountry = selectCounty.getAreaName();
        } else {
            choicecountry = "";
        }
        // Writing into editmodel, not just the screen, matters because saveDatas reads the region
        // from the model.
        editmodel.setAddress_province(choiceprovince);
        editmodel.setAddress_city(choicecity);
        editmodel.setAddress_county(choicecountry);

        StringBuilder sb = new StringBuilder();

        sb.append(choiceprovince).append(choicecity).append(choicecountry);

        tvAddress.setText(sb.toString());

    }
    protected void onResume() {
        super.onResume();
        // The analytics page "MeAddressEdit" is started here and ended in onPause, keeping the two
        // calls paired.
        MobclickAgent.onPageStart("MeAddressEdit");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeAddressEdit");
        MobclickAgent.onPause(this);
    }

}

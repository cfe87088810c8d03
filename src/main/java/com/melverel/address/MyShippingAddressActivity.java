/*
 * Lists the user's shipping addresses and keeps that list in step with the screens it opens.
 * loadDatas fetches the whole list with a GET and replaces the adapter's contents. The add button
 * opens AddAdressActivity with request code 1, and each row opens AddressInfoActivity with request
 * code 2. onActivityResult then either reloads everything after an add, or patches the adapter's
 * list in place for a deletion, a new default or an edit, chosen by result code, without another
 * request.
 */
package com.melverel.address;

import android.app.Dialog;
import android.content.Intent;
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
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 文件描述 我的收货地址
 */
public class MyShippingAddressActivity extends CommonActivity {
    private static final String TAG = "MyShippingAdressActivity";

    private Button btnAddAddress = null;

    private RefreshListView listview = null;
    /**
     * Holds the displayed rows; onActivityResult edits its list directly and then calls
     * notifyDataSetChanged.
     */
    private Adapter adpter = null;

    private URLWebApi webApi;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myshippingadress);

        set_Title("我的收货地址");

        initViews();
        initEvents();
        loadDatas();
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        // A return with request code 1 and result code 1 triggers a full reload in
        // onActivityResult.
        if (v == btnAddAddress) {
            Intent intent = new Intent(MyShippingAddressActivity.this, AddAdressActivity.class);
            startActivityForResult(intent, 1);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Under request 2, result codes mean: 2 removes the row whose id matches the "id" extra; 3
        // makes that id the default; 4 copies the "newmodel" extra onto the matching row. Any
        // other combination, including request 1 with a result other than 1, changes nothing.
        if(requestCode==1&&resultCode==1){
            loadDatas();
        }else if(requestCode==2){
            List<AddressModel> datas = adpter.list;
            if(resultCode==2){
                String id=data.getStringExtra("id");
                // Only the first row with a matching id is removed; the break also stops iteration
                // right after the removal shifts the indices.
                for (int i = 0; i <datas.size() ; i++) {
                    if(datas.get(i).getId().equals(id)) {
                        datas.remove(i);
                        break;
                    }
                }
                adpter.notifyDataSetChanged();
            }else if(resultCode==3){
                String id=data.getStringExtra("id");
                // There is no break, so every row is visited and each row whose id does not match
                // is cleared to "0".
                for (int i = 0; i <datas.size() ; i++) {
                    if(datas.get(i).getId().equals(id)) {
                        datas.get(i).setIs_default("1");
                    }else{
                        datas.get(i).setIs_default("0");
                    }
                }
                adpter.notifyDataSetChanged();
            }else if(resultCode==4){
                // Edited fields are copied onto the existing list element, so the adapter keeps
                // the same instance. is_default and id are not copied.
                AddressModel model = (AddressModel) data.getExtras().getSerializable("newmodel");
                for (int i = 0; i <datas.size() ; i++) {
                    if(datas.get(i).getId().equals(model.getId())) {
                        datas.get(i).setReceiver(model.getReceiver());
                        datas.get(i).setReceiver_code(model.getReceiver_code());
                        datas.get(i).setReceiver_mobile(model.getReceiver_mobile());
                        datas.get(i).setAddress_detail(model.getAddress_detail());
                        datas.get(i).setAddress_province(model.getAddress_province());
                        datas.get(i).setAddress_city(model.getAddress_city());
                        datas.get(i).setAddress_county(model.getAddress_county());
                        break;
                    }
                }
                adpter.notifyDataSetChanged();
            }
        }
        // The base class still receives every result after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initEvents() {
        btnAddAddress.setOnClickListener(onclick);
    }

    private void initViews() {
        webApi = new URLWebApi(this);
        loadingDialog = Tool.createLoadingDialogCanCancle(this);
        btnAddAddress = (Button) findViewById(R.id.btn_add_address);
        listview = (RefreshListView) findViewById(R.id.list_view);

        adpter = new Adapter();
        listview.setAdapter(adpter);
    }

    private void loadDatas() {
        // A previous load still running (state not FAILURE, SUCCESS or CANCELLED) is cancelled
        // before a new one starts, keeping at most one load in flight.
        if(httphandler1!=null&&httphandler1.getState()!= HttpHandler.State.FAILURE&&
                httphandler1.getState()!= HttpHandler.State.SUCCESS&&
                httphandler1.getState()!= HttpHandler.State.CANCELLED){
            httphandler1.cancel();
        }
        HttpUtils http = new HttpUtils();

        StringBuilder sb = new StringBuilder();

        sb.append("/1.0/orderAddress");

        String url = webApi.get(sb.toString());

        // The handler is kept so the next loadDatas call can check its state and cancel it.
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingDialog.dismiss();
                try {
                    // The body must be a JSON array of address objects; each becomes an
                    // AddressModel via setDatas. The new list replaces the adapter data in one
                    // changeDatas call, so a parse error leaves the old list showing and displays
                    // the exception message.
                    JSONArray datas = new JSONArray(responseInfo.result.toString());
                    List<AddressModel> lists = new ArrayList<AddressModel>();
                    for (int i = 0; i < datas.length(); i++) {
                        AddressModel model = new AddressModel();

                        model.setDatas(datas.getJSONObject(i));
                        lists.add(model);
                    }
                    adpter.changeDatas(lists);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingDialog.dismiss();
                // Turns the HTTP exception code into a toast; the list is left unchanged.
                ToastUtils.HttpToast(error.getExceptionCode(),MyShippingAddressActivity.this,0);
            }
        });
    }

    private class Adapter extends CommonListAdapter {

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled view without a tag is inflated fresh, because the ViewHolder stored in
            // the tag is needed below.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(MyShippingAddressActivity.this).inflate(R.layout.item_address, null);
                viewHolder = new ViewHolder();

                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
                viewHolder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
                viewHolder.Rlayout=(RelativeLayout)convertView.findViewById(R.id.rlayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final AddressModel model = (AddressModel) list.get(position);
            viewHolder.tvName.setText(model.getReceiver());
            viewHolder.tvNumber.setText(model.getReceiver_mobile());
            // Default rows (is_default "1") get a "[默认]" prefix, the addressback background and
            // white text. Other rows get a white background and the address text colours. Both
            // branches set every colour because a recycled view may still carry the other style.
            if(model.getIs_default().equals("1")){
                viewHolder.tvText.setText("[默认]"+model.getAddress_province() + model.getAddress_city() + model.getAddress_county()+ model.getAddress_detail());
                convertView.setBackgroundColor(getResources().getColor(R.color.addressback));
                viewHolder.Rlayout.setBackgroundColor(getResources().getColor(R.color.addressback));
                viewHolder.tvName.setTextColor(Color.WHITE);
                viewHolder.tvNumber.setTextColor(Color.WHITE);
                viewHolder.tvText.setTextColor(Color.WHITE);
            }else{
                viewHolder.tvText.setText(model.getAddress_province() + model.getAddress_city() + model.getAddress_county()+ model.getAddress_detail());
                convertView.setBackgroundColor(Color.WHITE);
                viewHolder.Rlayout.setBackgroundColor(Color.WHITE);
                viewHolder.tvName.setTextColor(getResources().getColor(R.color.addresstext));
                viewHolder.tvNumber.setTextColor(getResources().getColor(R.color.addresstext1));
                viewHolder.tvText.setTextColor(getResources().getColor(R.color.addresstext2));
            }
            // A new listener is made on each bind so that it captures this row's current model.
            convertView.setOnClickListener(new IListener(model));
            return convertView;
        }
        /**
         * Opens the detail screen with the row's model under "data" and request code 2; whatever
         * that screen returns is applied in onActivityResult.
         */
        class IListener implements View.OnClickListener{
            AddressModel model;
            public IListener(AddressModel model){
                this.model=model;
            }
            @Override
            public void onClick(View arg0) {
                LogUtil.e(TAG, "address");
                Intent intent = new Intent(MyShippingAddressActivity.this, AddressInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",model);
                intent.putExtras(bundle);
                startActivityForResult(intent,2);
            }
        }
        class ViewHolder {
            TextView tvName;
            TextView tvNumber;
            TextView tvText;
            RelativeLayout Rlayout;
        }
    }

    protected void onResume() {
        super.onResume();
        // The analytics page "MeAddress" is started here and ended in onPause, keeping the two
        // calls paired.
        MobclickAgent.onPageStart("MeAddress");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeAddress");
        MobclickAgent.onPause(this);
    }

}

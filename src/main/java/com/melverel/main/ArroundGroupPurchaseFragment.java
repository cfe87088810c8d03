/*
 * Shows a list of goods fetched from a web API, with a search bar that can be toggled.
 * onCreateView inflates the layout, binds the views and listeners, then starts a GET for the first
 * page of goods. Each reply clears mPurchaseGoods, refills it from the "goods" array of the JSON
 * reply, and notifies the adapter that wraps that same list. The keyboard's search action instead
 * POSTs the typed text and replaces the list the same way, and the delete icon clears the text and
 * reloads the first page. A loading dialog covers each request, and onDestroy cancels both tracked
 * requests.
 */
package com.melverel.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.adapter.ArroundPurchaseAdapter;
import com.melverel.components.CustomAlertView;
import com.melverel.ui.entity.Good;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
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
 * @Title: ArroundGroupPurchaseFragment
 * @Package com.melverel.main
 * @Description: fragment周边的团购
 */

public class ArroundGroupPurchaseFragment extends Fragment {
    private View rootView;
    private Activity mContext;
    private ListView lvPurchaseSeller;
    private URLWebApi webApi;
    /**
     * The adapter built in initView wraps this exact list. The callbacks clear and refill it in
     * place and then call notifyDataSetChanged, so reassigning the field would leave the adapter
     * showing an old list.
     */
    private List<Good> mPurchaseGoods = new ArrayList<>();
    private ArroundPurchaseAdapter adapter;
    private Dialog loadingDialog;
    private EditText etSearchtv;
    private ImageView ivDeletebtn;
    private RelativeLayout searchRel;
    /**
     * Flipped only by setSearchShowOrHide. It records the calls made to that method, not the
     * visibility set in the layout.
     */
    private boolean showorhide = false;
    /**
     * Holds the current first-page load, so that loadPurchaseSellerDatas can cancel a pending one
     * before sending again.
     */
    private HttpHandler<String> httphandler1;
    /**
     * Holds the latest search request. It is cancelled only in onDestroy.
     */
    private HttpHandler<String> httphandler2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the fragment already registered with fm under tag "group", so a restored instance is
     * reused instead of a second one being created. Otherwise it returns a new instance that is
     * not yet added, and the caller must add it with that tag, as ArroundFragment does after
     * checking isAdded.
     */
    public static ArroundGroupPurchaseFragment getArroundGroupPurchaseFragment(
            FragmentManager fm) {
        ArroundGroupPurchaseFragment fragment = (ArroundGroupPurchaseFragment) fm
                .findFragmentByTag("group");
        if (fragment == null) {
            fragment = new ArroundGroupPurchaseFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grouppurchase, null);
        initView();
        initEvents();
        // The load runs every time the view is created, so a recreated view fetches again. It must
        // follow initView, because the callbacks use adapter, loadingDialog and webApi.
        loadPurchaseSellerDatas();
        return rootView;

    }

    private void loadPurchaseSellerDatas() {
        // cancel a request that is still running before starting a new one
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        // Asks for type 2, page 1, with 10 items per page. No other page is requested in this
        // class, and searches also ask only for page 1.
        String url = webApi.getParam("/1.0/goodCategoryList?type=2&page=1&pagesize=10");
        HttpUtils http = new HttpUtils();
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The list is cleared before parsing, so a reply that cannot be parsed leaves an
                // empty list rather than the previous items.
                mPurchaseGoods.clear();
                String result = responseInfo.result.toString();
                // The toast is only a notice and parsing still runs. For "[]", new JSONObject
                // throws because the text is an array, so the catch block refreshes the adapter
                // with the now-empty list and closes the dialog.
                if (result == null || result.equals("[]")) {
                    Toast.makeText(getActivity(), "没有获取到数据！", Toast.LENGTH_SHORT)
                            .show();
                }
                try {
                    JSONArray arrayList;
                    // optJSONArray returns null when "goods" is absent or is not an array. The
                    // loop condition checks for null, so that case gives an empty list instead of
                    // an exception.
                    arrayList = (new JSONObject(result)).optJSONArray("goods");
                    for (int i = 0; arrayList != null && i < arrayList.length(); i++) {
                        Good good = new Good();
                        // getJSONObject throws if an element is not an object. Goods added before
                        // that element stay in the list, and the catch block displays them. For
                        // example, if the second of three elements is bad, only the first is
                        // shown.
                        good.setDatas(arrayList.getJSONObject(i));
                        mPurchaseGoods.add(good);
                    }
                    adapter.notifyDataSetChanged();
                    // The dialog shown in onStart is dismissed here, or in the catch block if
                    // parsing throws.
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                }

            }

            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only the dialog is closed. The list keeps whatever it held, because
                // clearing happens only in onSuccess.
                loadingDialog.dismiss();

            }
        });

    }


    private void initView() {
        // This host activity is used by the loading dialog, the web API helper, the adapter and
        // the detail intent.
        mContext = getActivity();
        loadingDialog = Tool.createLoadingDialog(mContext);
        lvPurchaseSeller = (ListView) rootView.findViewById(R.id.lvPurchaseSeller);
        webApi = new URLWebApi(mContext);
        etSearchtv = (EditText) rootView.findViewById(R.id.etSearchtv);
        ivDeletebtn = (ImageView) rootView.findViewById(R.id.ivDeletebtn);
        searchRel = (RelativeLayout) rootView.findViewById(R.id.rlivGroupSearchLayout);
        adapter = new ArroundPurchaseAdapter(mContext, mPurchaseGoods);
        lvPurchaseSeller.setAdapter(adapter);
    }

    /**
     * The text is cleared in both directions, so the bar always reopens empty. The setText call
     * also fires the TextWatcher, which hides the delete icon.
     */
    public void setSearchShowOrHide() {
        if (showorhide) {
            searchRel.setVisibility(View.GONE);
            etSearchtv.setText("");
            showorhide = false;
        } else {
            searchRel.setVisibility(View.VISIBLE);
            etSearchtv.setText("");
            showorhide = true;
        }
    }

    private void initEvents() {
        lvPurchaseSeller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // No header views are added to this ListView, so position indexes mPurchaseGoods
                // directly.
                Good agood = mPurchaseGoods.get(position);
                String goodid = agood.getId();
                LogUtil.i("查看的商品id", goodid);
                // Goods without an id are ignored and no detail screen opens.
                if (goodid != null) {
                    Intent intent = new Intent(mContext,
                            GoodDetailActivity.class);
                    intent.putExtra("goodid", goodid);
                    intent.putExtra("from", "");
                    mContext.startActivity(intent);
                }
            }
        });

        etSearchtv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("检索的信息", "信息" + etSearchtv.getText().toString());
                // The delete icon is visible only while the field holds text.
                if (etSearchtv.getText().toString().equals("")) {
                    ivDeletebtn.setVisibility(View.GONE);
                } else {
                    ivDeletebtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ivDeletebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etSearchtv.setText("");
                // Clearing the search refetches the first page with a new GET instead of restoring
                // the earlier list.
                loadPurchaseSellerDatas();
                ivDeletebtn.setVisibility(View.GONE);

            }
        });

        etSearchtv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is handled. Returning false leaves the event unconsumed,
                // so the editor still applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) etSearchtv
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    String search = etSearchtv.getText().toString();
                    // If StringUtil.isEmpty rejects the text, a reminder alert is shown and no
                    // request is sent.
                    if (!StringUtil.isEmpty(search)) {
                        searchPurchase(search);
                    } else {
                        CustomAlertView.showAlertView(mContext,
                                mContext.getResources().getString(R.string.kindlyreminder_msg),
                                mContext.getResources().getString(R.string.reminder_msg),
                                getResources().getString(R.string.sure_msg), null, null,
                                null, true);
                    }

                }
                return false;
            }
        });
    }

    /**
     * Sends the search as POST body parameters for page 1 with 10 items. Unlike the first-page
     * load, an earlier search is not cancelled here. Each search that completes clears and refills
     * the same list, so the reply that arrives last decides what is shown.
     */
    public void searchPurchase(String search) {
        // The dialog is shown immediately and again in onStart. Showing a dialog that is already
        // visible keeps a single dialog on screen.
        loadingDialog.show();

        String url = webApi.postParam("/1.0/goods/search");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("searchText", search);
        LogUtil.i("查询的内容 ", search);
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pagesize", "10");
        params.addBodyParameter("flag", "2");

        httphandler2 = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mPurchaseGoods.clear();
                String result = responseInfo.result.toString();
                LogUtil.i("返回的数据", result);
                if (result == null || result.equals("[]")) {
                    Toast.makeText(getActivity(), "没有获取到数据！", Toast.LENGTH_SHORT)
                            .show();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray arrayList;
                    arrayList = jsonObject.optJSONArray("goods");
                    // getInt throws if "total" is missing or not numeric. In that case the list
                    // stays cleared and the catch block refreshes the adapter and dismisses the dialog.
                    jsonObject.getInt("total");

                    for (int i = 0; arrayList != null && i < arrayList.length(); i++) {
                        Good good = new Good();
                        good.setDatas(arrayList.getJSONObject(i));
                        mPurchaseGoods.add(good);
                    }
                    adapter.notifyDataSetChanged();

                    // loadingDialog is assigned in initView, so these null checks only matter if a
                    // callback arrives before the view was created.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

            }

            @Override
            public void onStart() {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both pending requests are cancelled, so a reply is not delivered to this fragment after
        // it is destroyed.
        if (httphandler1 != null) {
            httphandler1.cancel();
        }
        if (httphandler2 != null) {
            httphandler2.cancel();
        }
        super.onDestroy();
    }


}

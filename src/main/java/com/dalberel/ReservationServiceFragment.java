/*
 * Shows one page-by-page list of reservation orders whose state is given by newsType, which the
 * fragment keeps in its arguments. loadData sends a GET request for the current pageIndex and
 * hands the JSON text to initData. initData turns the "list" array into ReservationServiceModel
 * rows and either replaces or extends the adapter's data. Pull-to-refresh resets paging to page 1,
 * and a click on the footer asks for the next page. The raw first page is cached per state in
 * CacheUtils.reservationcache, so a view that is built again can be filled without a request.
 */
package com.dalberel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.ComplaintsAndRepair.ComplaintsModel;
import com.melverel.R;
import com.melverel.ReservationService.ReservationServiceModel;
import com.melverel.ui.entity.ReservationServiceDetailTimeModel;
import com.melverel.util.CacheUtils;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationServiceFragment extends Fragment {
    /**
     * Order state to list; it is sent as the "state" query parameter and, as a string, is also the
     * key of the first-page cache.
     */
    private int newsType = 0;

    /** Used by the system when it restores the fragment; newsType comes back from the arguments. */
    public ReservationServiceFragment() {
    }

    /**
     * Stores newsType in the arguments as well, so onCreateView can read it back after the system
     * has recreated the fragment through the empty constructor.
     */
    public ReservationServiceFragment(int newsType){
        this.newsType = newsType;
        Bundle argu = new Bundle();
        argu.putInt("newsType", newsType);
        setArguments(argu);
    }

    private TextView empty;
    private RefreshListView list_view;
    private NewReservationAdapter adapter;
    private URLWebApi webApi;
    private View rootview;
    /**
     * One-based number of the page being requested. A footer click raises it before the request,
     * and a failed request sets it back.
     */
    private int pageIndex = 1;

    @Override
    public void onDestroyView() {
        // Cancels a request that is still running (not failed, succeeded or cancelled), so nothing
        // keeps loading for a view that is being torn down.
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        newsType = getArguments().getInt("newsType");
        // A new view starts with an empty list, so paging starts again from page 1.
        pageIndex = 1;
        currIndex = 1;
        rootview = inflater.inflate(R.layout.reservationservice_fragment_listview, null);
        initViews();
        inintEvents();
        // A cached first page for this state is shown without a request; pull-to-refresh still
        // fetches a fresh one. A page the garbage collector has cleared is loaded again.
        String cached = CacheUtils.reservationcache != null && CacheUtils.reservationcache.containsKey(newsType + "")
                ? CacheUtils.reservationcache.get(newsType + "").get() : null;
        if (cached != null) {
            initData(cached);
        } else {
            loadData();
        }
        return rootview;
    }

    /**
     * Handle of the most recent request. Only one list request is kept running at a time.
     */
    private HttpHandler<String> httphandler1;
    /**
     * Last page number that loaded successfully, which is where pageIndex returns to after a
     * failure.
     */
    private int currIndex = 1;

    private void loadData() {

        // A new request replaces any one still running, so a quick refresh after a footer click
        // cannot let an older response land on top of a newer one.
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        // Page 1 shows loading in the header as a refresh does, and later pages show it in the
        // footer.
        if (pageIndex != 1) {
            list_view.showFooterLoading();
        } else {
            list_view.showHeaderLoading();
        }
        HttpUtils http = new HttpUtils();
        // Pages hold 5 orders each, which is the size initData checks when it decides whether more
        // pages may exist.
        String url = webApi.getParamById("/1.0/reserve/orderList", "state=" + newsType + "&page=" + pageIndex + "&pagesize=5");
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                list_view.onRefreshComplete();
                // Records this page as loaded before parsing, so a later failure rolls back to
                // this page.
                currIndex = pageIndex;
                // A first-page response replaces the list instead of extending it, so earlier rows
                // are cleared here.
                if (pageIndex == 1 && adapter.list != null) {
                    adapter.list.clear();
                }
                // Only page 1 is cached, matching what onCreateView shows before any paging.
                if (pageIndex == 1&&CacheUtils.reservationcache!=null) {
                    CacheUtils.reservationcache.put(newsType+"",new SoftReference<String>(responseInfo.result));
                }
                String result = responseInfo.result.toString();
                initData(result);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Undoes the increment from the footer click. For example, page 2 has loaded
                // (currIndex 2), a click sets pageIndex to 3, and the request fails, so pageIndex
                // returns to 2 and the next click asks for page 3 again.
                pageIndex = currIndex;
                list_view.onRefreshComplete();
                // With no rows at all the footer stays hidden. Otherwise the "more" footer comes
                // back only if the list was still marked as having more pages.
                if (adapter.list != null && adapter.list.size() == 0) {
                    list_view.hiddenFooter();
                } else if (list_view.isOver()) {
                    list_view.showFooterMore();
                }
                ToastUtils.HttpToast(error.getExceptionCode(), getActivity(), 0);
            }
        });
    }

    private void initData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonlist = new JSONObject();
            JSONObject data = jsonObject.optJSONObject("result");
            // The status sits in the "result" object and only codes "0" and "1" count as success.
            // Any other code shows resultMessage in a toast and leaves the list unchanged.
            if (data.optString("resultCode").toString().equals("0") || data.optString("resultCode").toString().equals("1")) {
                int countInt = data.getInt("totalSize");
                // A totalSize of 0 skips parsing and shows the empty view. Note that the rows are
                // read from the top-level "list" array, not from inside "result".
                if (countInt != 0) {
                    JSONArray jsonList = new JSONArray();
                    jsonList = jsonObject.optJSONArray("list");
                    ArrayList<ReservationServiceModel> list = new ArrayList<>();
                    if (jsonList != null) {
                        for (int i = 0; i < jsonList.length(); i++) {
                            ReservationServiceModel model = new ReservationServiceModel();
                            model.setDatas(jsonList.getJSONObject(i));
                            list.add(model);
                        }
                    }
                    // On page 1 an empty parsed list leaves the adapter as it is, while later
                    // pages are always appended.
                    if (pageIndex == 1) {
                        if (list.size() > 0) {
                            adapter.changeDatas(list);
                        }
                    } else {
                        adapter.addDatas(list);
                    }
                    // A short page means the last page has been reached. For example, 3 rows hide
                    // the footer and mark the list as finished, while exactly 5 rows show "more",
                    // even if the next page turns out to be empty.
                    if (list.size() < 5) {
                        list_view.hiddenFooter();
                        list_view.setOver(false);
                    } else {
                        list_view.setOver(true);
                        list_view.showFooterMore();
                    }
                } else {
                    // Clears the adapter by giving it an empty list, then shows the empty text.
                    ArrayList<ComplaintsModel> list = new ArrayList<>();
                    adapter.changeDatas(list);
                    empty.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtils.showShort(getActivity(), data.optString("resultMessage"));
            }
        } catch (JSONException e) {
            // A malformed response shows the parser's message in a toast and leaves the list as it
            // was.
            ToastUtils.showShort(getActivity(), e.getLocalizedMessage());
        }

    }

    private void inintEvents() {
        list_view.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always starts again from the first page, whatever page the footer had
                // reached.
                pageIndex = 1;
                loadData();
            }
        });
        list_view.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the next page. onFailure undoes this step if the request fails.
                pageIndex++;
                loadData();
            }
        });
    }

    /**
     * Must run before inintEvents and before any loading, because those steps use list_view,
     * adapter and webApi.
     */
    private void initViews() {
        webApi = new URLWebApi(getActivity());
        list_view = (RefreshListView) rootview.findViewById(R.id.list_view);
        empty = (TextView) rootview.findViewById(R.id.empty);
        adapter = new NewReservationAdapter(getActivity());
        list_view.setAdapter(adapter);
    }


    /**
     * Binds each order to a row that shows its state, total price and one sub-view per detail
     * entry. Action buttons appear according to the order state.
     */
    private class NewReservationAdapter extends CommonAdapter {

        private Context mcontext;
        private LayoutInflater inflater;

        public NewReservationAdapter(Context context) {
            this.mcontext = context;
            this.inflater = LayoutInflater.from(mcontext);
        }

        private class ViewHolder {
            TextView paystate, totalprice;
            LinearLayout contenttime;
            Button btn1, btn2;
            RelativeLayout rel_btn;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles rows through a ViewHolder kept in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_service, null);
                holder.paystate = (TextView) convertView.findViewById(R.id.paystate);
                holder.totalprice = (TextView) convertView.findViewById(R.id.totalprice);
                holder.contenttime = (LinearLayout) convertView.findViewById(R.id.contenttime);
                holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
                holder.btn2 = (Button) convertView.findViewById(R.id.btn2);
                holder.rel_btn = (RelativeLayout) convertView.findViewById(R.id.rel_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReservationServiceModel model = (ReservationServiceModel) list.get(position);
            holder.paystate.setText(model.getState_name());
            holder.totalprice.setText("总价:￥"+model.getTotal_price());
            // A recycled row still holds the detail views of the order it showed before, so they
            // are removed before this order's details are added.
            holder.contenttime.removeAllViews();

            // Adds one child per detail entry with a 1dp top margin between them. A null detail
            // list adds nothing.
            for (int i = 0; model.getDetail() != null && i < model.getDetail().size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = DeviceUtil.dip2px(getActivity(), 1.0F);
                holder.contenttime.addView(createView(model.getDetail().get(i),model.getProject_type()), params);
            }
            // The button bar is made visible again first, because a recycled row may have had it
            // hidden for an order in a different state.
            holder.rel_btn.setVisibility(View.VISIBLE);
            // State "1" shows both buttons, state "2" shows only btn1, and any other state hides
            // the whole button bar.
            if (model.getState().equals("1")) {
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.VISIBLE);

            } else if (model.getState().equals("2")) {
                holder.btn1.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.GONE);

            } else {
                holder.btn1.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                holder.rel_btn.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Builds one detail line with its price, date and place. The place is the community, then
         * a colon, then the project and sub names run together.
         */
        private View createView(ReservationServiceDetailTimeModel model,String project_type) {

            View view = inflater.inflate(R.layout.item_reservation_goods, null);
            TextView goods_address = (TextView) view.findViewById(R.id.goods_address);
            TextView goods_price = (TextView) view.findViewById(R.id.goods_price);
            TextView goods_time = (TextView) view.findViewById(R.id.goods_time);
            goods_price.setText("￥"+model.getPrice());
            goods_time.setText("日期:"+model.getDate());
            goods_address.setText("地点:" + model.getCommunity() + ":" + model.getProject_name() + model.getSub_name());
            return view;
        }
    }
}

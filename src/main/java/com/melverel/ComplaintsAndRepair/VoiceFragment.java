/*
 * Shows a pull-to-refresh list of complaint records. The records are fetched page by page from the
 * complainNewList endpoint with type=2 and the stored room id. Each record is flagged as read when
 * a matching Complain row of type "2" exists in the local database. Pull-down, pull-up, onResume
 * and reflush all lead to loadyuyinData, which cancels any request still running and, on success,
 * merges the page into yuyindatas before handing it to RepairListsAdapter. Tapping a row opens
 * RepairInfoActivity with request code 2, and onActivityResult updates the matching row in place
 * from the returned extras.
 */
package com.melverel.ComplaintsAndRepair;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.melverel.R;
import com.melverel.ui.entity.VoiceRepairModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceFragment extends AbstractFragment {

    private Context mContext;
    private ApplicationSetting setting;
    private URLWebApi webapi;
    private View rootview;
    private PullToRefreshListView listView;
    /**
     * Handle of the most recent list request, kept so that a new load can cancel one that is still
     * running.
     */
    private HttpHandler<String> httphandler2;
    private TextView isempty;
    private DbUtils db;
    /**
     * Page number sent in the next request; pull-down sets it to 1 and pull-up increments it
     * before loading.
     */
    private int yuyinindexpage = 1;
    /**
     * Last page whose response was accepted; failures copy it back into yuyinindexpage so a failed
     * pull-up does not skip a page. Example: pages 1 and 2 are loaded, pull-up asks for 3 and
     * fails, so the next pull-up asks for 3 again.
     */
    private int yuyincurrpage = 1;
    /**
     * Rows accumulated across all loaded pages; cleared when page 1 succeeds or on reflush, and
     * passed to the adapter after each response.
     */
    private List<VoiceRepairModel> yuyindatas = new ArrayList<>();
    private RepairListsAdapter repairAdapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.activity_mywaterorder, container, false);
        // The database handle must exist before any response arrives, because onSuccess and
        // UpdateRedNums query it for read records.
        db = DbUtils.create(getActivity());
        initViews();
        initEvents();
        return rootview;
    }

    private void initEvents() {
        // Starts with pull-up disabled; onSuccess switches to BOTH only while fewer rows are held
        // than the server's totalSize.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                yuyinindexpage = 1;
                loadyuyinData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                yuyinindexpage++;
                loadyuyinData();
            }
        });
    }

    private void initViews() {
        mContext = getActivity();
        setting = new ApplicationSetting(mContext);
        webapi = new URLWebApi(mContext);
        isempty = (TextView) rootview.findViewById(R.id.isempty);
        listView = (PullToRefreshListView) rootview.findViewById(R.id.listview);
        repairAdapter = new RepairListsAdapter(mContext);
        listView.getRefreshableView().setAdapter(repairAdapter);
    }

    private void loadyuyinData() {
        // A handler in any state other than FAILURE, SUCCESS or CANCELLED is still running, so it
        // is cancelled to keep an older page from landing after the new one.
        if (httphandler2 != null && httphandler2.getState() != HttpHandler.State.FAILURE
                && httphandler2.getState() != HttpHandler.State.SUCCESS
                && httphandler2.getState() != HttpHandler.State.CANCELLED) {
            httphandler2.cancel();
        }
        // Hides the empty label up front; it is shown again only after a response leaves the list
        // empty.
        isempty.setVisibility(View.GONE);
        HttpUtils http = new HttpUtils();
        // Builds the relative query path; webapi.getParam turns it into the URL that is actually
        // sent.
        String url = "/1.0/complain/complainNewList?type=2&page=" + yuyinindexpage + "&room_id=" + setting.loadroom_id();
        url = webapi.getParam(url);
        httphandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                listView.onRefreshComplete();
                // Rolls the requested page back to the last accepted one so the next pull-up
                // retries the same page.
                yuyinindexpage = yuyincurrpage;
                ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                listView.onRefreshComplete();
                // Commits the requested page before parsing; the non-zero code branch and the JSON
                // error branch below step it back down.
                yuyincurrpage = yuyinindexpage;
                // A first-page response replaces the list instead of appending to it.
                if (yuyincurrpage == 1 && yuyindatas != null) {
                    yuyindatas.clear();
                }
                JSONObject obj;
                try {
                    obj = new JSONObject(arg0.result);
                    // getString and getInt throw JSONException when either key is absent, which
                    // routes the response into the catch block below.
                    String code = obj.optJSONObject("result").getString("resultCode");
                    int totalsize = obj.optJSONObject("result").getInt("totalSize");
                    if ("0".equals(code)) {
                        JSONArray rooms = obj.optJSONArray("list");
                        VoiceRepairModel voiceRepairModel = null;
                        if (rooms != null) {
                            for (int i = 0; i < rooms.length(); i++) {
                                voiceRepairModel = new VoiceRepairModel();
                                voiceRepairModel.setDatas(rooms.getJSONObject(i));
                                // mark as read if a voice record with this id is stored locally
                                try {
                                    List<Complain> list = null;
                                    // Reads every stored Complain row for each server row; a row
                                    // counts as read when a stored record has type "2" and a
                                    // complain id equal to the model id.
                                    list = db.findAll(Complain.class);
                                    if (list != null) {
                                        for (int a = 0; a < list.size(); a++) {
                                            if (list.get(a).getType().equals("2") && list.get(a).getComplain_id().equals(voiceRepairModel.getId())) {
                                                voiceRepairModel.setIsRead(1);
                                                break;
                                            }
                                        }
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                yuyindatas.add(voiceRepairModel);
                            }
                        }
                    } else {
                        // A non-zero result code steps the accepted page back by one and aligns
                        // the requested page with it. Example: page 3 is requested and committed
                        // as 3 above, the code is not "0", and both counters end at 2.
                        yuyincurrpage--;
                        yuyinindexpage = yuyincurrpage;
                    }
                    repairAdapter.changeDatas(yuyindatas);
                    // Pull-up stays enabled only while more rows exist on the server. Example:
                    // totalSize 25 with 20 rows held gives BOTH; once 25 are held the mode returns
                    // to PULL_FROM_START.
                    if (yuyindatas.size() < totalsize) {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    // Shown only when nothing has been loaded at all, so an empty later page
                    // leaves the earlier rows visible.
                    if (yuyindatas.size() == 0) {
                        isempty.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    // A body that fails to parse is handled like a non-zero code: the counters
                    // step back and the adapter is refreshed with the rows already held.
                    yuyincurrpage--;
                    yuyinindexpage = yuyincurrpage;
                    repairAdapter.changeDatas(yuyindatas);
                    if (yuyindatas.size() == 0) {
                        isempty.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one IListener uses when opening RepairInfoActivity, and the result
        // code is read as the id of the evaluated record.
        if (requestCode == 2) {
            for (int i = 0; i < repairAdapter.list.size(); i++) {
                VoiceRepairModel model = (VoiceRepairModel) repairAdapter.list.get(i);
                // Compares the result code as a string with each row's id and updates only the
                // first match. Rows are changed in place, so notifyDataSetChanged below redraws
                // them without a reload.
                if ((String.valueOf(resultCode)).equals(model.getId())) {
                    model.setState("7");
                    model.setState_text("已处理，已经评价");
                    model.setEvaluate_note(data.getStringExtra("evaluate_note"));
                    model.setEvaluate_state(data.getStringExtra("evaluate_state"));
                    break;
                }
            }
            repairAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the VoiceRepairModel rows held in the inherited list to item_complaint views.
     */
    public class RepairListsAdapter extends CommonListAdapter {
        private LayoutInflater layoutInflater;

        public RepairListsAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View bindView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Reuses the holder stored on a recycled view; a view without a tag is treated as new
            // and inflated fresh.
            if (view != null && view.getTag() != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.item_complaint, viewGroup, false);

                viewHolder.tvCreateTime = (TextView) view.findViewById(R.id.tv_create_time);
                viewHolder.tvOperation= (TextView) view.findViewById(R.id.tv_operation);
                viewHolder.tvUsername = (TextView) view.findViewById(R.id.tv_username);
                viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
                viewHolder.image = (ImageView) view.findViewById(R.id.image);
                viewHolder.imgOrg = (ImageView) view.findViewById(R.id.imgOrg);
                view.setTag(viewHolder);
            }

            VoiceRepairModel model = (VoiceRepairModel) list.get(i);
            viewHolder.tvCreateTime.setText(model.getCreate_time());
            viewHolder.tvOperation.setText(model.getContent());
            viewHolder.tvUsername.setText(model.getUser_name());
            viewHolder.tvStatus.setText(model.getState_text());
            viewHolder.image.setImageResource(R.drawable.textb);
            // imgOrg is shown only for rows flagged as read by the local database check.
            if (model.getIsRead() == 1) {
                viewHolder.imgOrg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgOrg.setVisibility(View.GONE);
            }


            // A new listener is attached on every bind, so a recycled view always opens the model
            // it currently shows.
            view.setOnClickListener(new IListener(model));
            return view;
        }

        class ViewHolder {
            TextView tvCreateTime;
            TextView tvOperation;
            TextView tvUsername;
            TextView tvStatus;
            ImageView image;
            ImageView imgOrg;
        }

        class IListener implements View.OnClickListener {
            VoiceRepairModel model;

            public IListener(VoiceRepairModel model) {
                this.model = model;
            }

            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(mContext, RepairInfoActivity.class);
                in.putExtra("model", model);
                // Started from the fragment with request code 2, so the result returns to this
                // fragment's onActivityResult.
                startActivityForResult(in, 2);

            }

        }

    }

    @Override
    void reflush() {
        // Empties the rows and redraws the list before restarting the refresh indicator;
        // onRefreshComplete first ends any refresh already showing.
        yuyindatas.clear();
        if(repairAdapter != null) {
            repairAdapter.notifyDataSetChanged();
        }
        listView.onRefreshComplete();
        listView.setRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads from page 1, which replaces the list and
        // re-evaluates the read flags.
        yuyinindexpage = 1;
        loadyuyinData();
    }

    /**
     * Re-applies the read check to the rows already held, without a network call. It only ever
     * sets the flag to 1 and never clears it, then pushes the list back to the adapter.
     */
    public void UpdateRedNums(){
        if(yuyindatas != null) {
            for (int a = 0; a < yuyindatas.size(); a++) {
                try {
                    List<Complain> list = null;
                    list = db.findAll(Complain.class);
                    if (list != null) {
                        for (int b = 0; b < list.size(); b++) {
                            if (list.get(b).getType().equals("2") && list.get(b).getComplain_id().equals(yuyindatas.get(a).getId())) {
                                yuyindatas.get(a).setIsRead(1);
                                break;
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            repairAdapter.changeDatas(yuyindatas);
        }
    }
}

/*
 * Lists the invitations the user has sent, under a family tab (type "1") and a tenant tab (type
 * "2"), in a pull-to-refresh list whose rows can be swiped for an action. Pull-to-refresh and
 * load-more both go through LoadData, which fetches ten records per page, fills the shared
 * listInvite and hands it to the nested adapter; a reply that arrives after the tab has changed is
 * dropped. The adapter turns each invite's status_num into a view type, and that view type decides
 * whether the swipe menu offers a delete item, a removal item, or nothing. A confirmed menu action
 * calls deleteInviteActivity or jiechuInviteActivity. Each shows a loading dialog and, when the
 * server returns resultCode "1", either removes the row or sets its status to "5". Results coming
 * back from the add and detail screens either reload page one or swap in the updated invite by id.
 */
package com.melverel.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.components.CircularImage;
import com.melverel.components.CustomAlertView;
import com.melverel.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.melverel.swipemenulistview.SwipeMenu;
import com.melverel.swipemenulistview.SwipeMenuCreator;
import com.melverel.swipemenulistview.SwipeMenuItem;
import com.melverel.swipemenulistview.pulltorefresh.RefreshTime;
import com.melverel.ui.entity.InviteModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.util.Util;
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
import org.json.JSONObject;

/**
 * Implementing IXListViewListener lets the list call onRefresh and onLoadMore here, so every
 * network load starts from one of those or from onActivityResult.
 */
public class InviteActivity extends CommonActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    private ImageButton ibtn_left;
    private RadioButton rbtnFamily;//家人邀请
    private RadioButton rbtnTenant;//租客邀请
    private PullToRefreshSwipeMenuListView swlvGoodCollect;
    private RedListsAdapter adapter;
    /**
     * currenpage is the last page that loaded successfully, and indexPage is the page being
     * requested. A failed load rolls indexPage back to currenpage: with currenpage 2, load-more
     * asks for page 3, and a failure resets indexPage to 2.
     */
    private int currenpage = 1;
    private int indexPage = 1;
    private ImageButton ibntAdd;//添加邀请
    private TextView no_datas;
    /**
     * Holds the selected tab. It is sent as the query's type parameter and compared with the type
     * captured when a request started, so the value must be changed before a new load begins.
     */
    private String type = "1";//默认为家人

    /**
     * One list is shared by paging, the adapter, the swipe-menu handlers and the server callbacks,
     * so rows are always looked up and changed in this list.
     */
    private List<InviteModel> listInvite = new ArrayList<InviteModel>();//集合的数据(发出去的)

    /**
     * A single loading dialog serves both the delete and the removal requests. It is shown in
     * onStart and dismissed on both success and failure.
     */
    private Dialog deletedialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite_others);
        // initViews must run before initEvents, because initEvents attaches listeners to the views
        // that initViews looks up.
        initViews();
        initEvents();
        swlvGoodCollect.showHeaderLoading();
    }

    private void initEvents() {
        onclick.setMin_click_delay_time(50);
        ibtn_left.setOnClickListener(onclick);
        rbtnFamily.setOnClickListener(onclick);
        rbtnTenant.setOnClickListener(onclick);
        ibntAdd.setOnClickListener(onclick);

        swlvGoodCollect.setPullRefreshEnable(true);
        // Load-more starts disabled. LoadData enables it only while fewer rows are loaded than the
        // server's totalSize.
        swlvGoodCollect.setPullLoadEnable(false);
        swlvGoodCollect.setXListViewListener(this);
        swlvGoodCollect
                .setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(final int position, SwipeMenu menu,
                                                int index) {
                        // The position is captured when the menu is tapped and used after the
                        // dialog is confirmed; the server reply finds the row again by its id.
                        final int cursor = position;
                        switch (index) {
                            case 0:
                                // Here the menu position indexes listInvite directly, with no
                                // header offset subtracted.
                                String name = listInvite.get(position).getName();
                                String identytype = listInvite.get(position).getType();
                                // Type "1" or "3" gets the family label in the dialog text, and
                                // any other value gets the tenant label.
                                if (!identytype.equals("1") && !identytype.equals("3")) {
                                    identytype = "租客";
                                } else {
                                    identytype = "家人";
                                }
                                // This local holds the swiped row's menu view type and hides the
                                // tab field of the same name: 0 leads to the delete dialog and
                                // anything else to the removal dialog.
                                int type = menu.getViewType();
                                if (type == 0) {
                                    CustomAlertView.showAlertView(InviteActivity.this, "提示", "确定要删除邀请" + name + "的申请吗?", "确定",
                                            new CustomAlertView.OnAlertViewClickListener() {
                                                @Override
                                                public void OnAlertViewClick() {//确定
                                                    deleteInviteActivity(cursor);
                                                }
                                            }, new String[]{"取消"}, null, true);
                                } else {
                                    CustomAlertView.showAlertView(InviteActivity.this,
                                            "提示", "确定要解除与" + name + "的" + identytype + "关系吗?解除后,此人再也无法使用相应的物管功能.", "确定",
                                            new CustomAlertView.OnAlertViewClickListener() {
                                                @Override
                                                public void OnAlertViewClick() {//确定
                                                    jiechuInviteActivity(cursor);
                                                }
                                            }, new String[]{"取消"}, null, true);
                                }


                                break;
                        }
                    }
                });

        swlvGoodCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {//item点击事件
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                if (listInvite != null) {
                    // One is subtracted from the list position, so a tap at position 1 opens the
                    // invite at index 0.
                    InviteModel model = listInvite.get(position - 1);
                    Intent intent = new Intent(InviteActivity.this, InviteInfoActivity.class);
                    intent.putExtra("model", model);
                    // Request code 2 pairs with the branch in onActivityResult that replaces the
                    // edited invite in place.
                    startActivityForResult(intent, 2);
                }

            }
        });


    }

    //加载数据(分页)
    private void LoadData(final String nowtype) {

        // A previous load that is still running (not failed, succeeded or cancelled) is cancelled,
        // so two pages cannot be appended at once.
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        //首先要获取网络数据(分页)
        no_datas.setVisibility(View.GONE);
        // Ten records per page; indexPage 3 asks for records 21 to 30. The field type is sent, and
        // it equals nowtype at call time because every caller passes type.
        String values = "page=" + indexPage + "&type=" + type + "&pagesize=" + 10;
        HttpUtils http = new HttpUtils();
        String url = new URLWebApi(this).getParamById("/1.0/customer/inviterecord", values);
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {

                // If the user switched tabs while this request ran, type no longer equals nowtype
                // and the failure is ignored, leaving the new tab's state untouched.
                if (type.equals(nowtype)) {
                    swlvGoodCollect.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
                    swlvGoodCollect.stopRefresh();
                    swlvGoodCollect.stopLoadMore();
                    // Undo the page advance made by onLoadMore, so the next load-more asks for the
                    // same page again.
                    indexPage = currenpage;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (type.equals(nowtype)) {

                    // Only a successful reply for the current tab commits the requested page as
                    // the loaded page.
                    currenpage = indexPage;
                    // Page one replaces the list because it is cleared before parsing; later pages
                    // are appended after the rows already loaded.
                    if (indexPage == 1) {//如果是第一页，都得先移除数据
                        if (listInvite != null) {
                            listInvite.clear();
                        }
                    }
                    String value = responseInfo.result.toString();
                    try {
                        JSONObject all = new JSONObject(value);
                        JSONObject result = all.optJSONObject("result");
                        // resultCode and totalSize are read with getInt, so if either is missing a
                        // JSONException is thrown. That exception is only logged below, and the
                        // rest of this block is skipped.
                        int resultCode = result.getInt("resultCode");
                        int count = result.getInt("totalSize");//总共的记录数
                        if (resultCode == 1) {
                            // The invite array is read from the top-level "list" key, not from
                            // inside "result".
                            JSONArray array = all.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    InviteModel model = new InviteModel();
                                    model.setDatas(array.getJSONObject(i));
                                    listInvite.add(model);
                                }
                            }
                        } else {//错误返回
                            // On an error code the server message is shown as a toast. For page
                            // one the list stays cleared, so the empty-state text appears.
                            String resultMessage = result.getString("resultMessage");
                            ToastUtils.showShort(InviteActivity.this, resultMessage);
                        }
                        if (listInvite != null && listInvite.size() == 0) {
                            no_datas.setVisibility(View.VISIBLE);
                        } else {
                            no_datas.setVisibility(View.GONE);
                        }
                        swlvGoodCollect.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
                        swlvGoodCollect.stopRefresh();
                        swlvGoodCollect.stopLoadMore();
                        adapter.changeDatas(listInvite);
                        // With totalSize 23, load-more stays on after 10 or 20 rows and is turned
                        // off once all 23 are loaded.
                        if(listInvite.size()<count){
                            swlvGoodCollect.setPullLoadEnable(true);
                        }else{
                            swlvGoodCollect.setPullLoadEnable(false);
                        }
                    } catch (JSONException e) {
                        // A parse failure is logged only, so the refresh indicators and the
                        // adapter are not updated for this reply.
                        LogUtil.e("JSONException", e.getMessage());
                    }
                }
            }
        });
    }

    private void initViews() {
        // The loading dialog is created once here and reused by both swipe actions.
        deletedialog = Tool.createLoadingDialog(this);
        ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
        rbtnFamily = (RadioButton) findViewById(R.id.rbtnFamily);
        rbtnTenant = (RadioButton) findViewById(R.id.rbtnTenant);
        swlvGoodCollect = (PullToRefreshSwipeMenuListView) findViewById(R.id.list_view);
        SwipeMenuCreator creator=new SwipeMenuCreator() {
            
            @Override
            public void create(SwipeMenu menu) {
                // View type 0 gets a delete item and 1 gets the removal item. Type 2 (any other
                // status) adds no item, so those rows offer no swipe action.
                switch (menu.getViewType()) {
                case 0:
                    createDeleteMenu(menu);
                    break;
                case 1:
                    createJieChuMenu(menu);
                    break;
                default:
                    break;
                }
            }
        };
        swlvGoodCollect.setMenuCreator(creator);
        ibntAdd = (ImageButton) findViewById(R.id.ibntAdd);
        no_datas = (TextView) findViewById(R.id.no_datas);
        adapter = new RedListsAdapter(InviteActivity.this);
        // The adapter is given listInvite before any data has loaded, so later loads only need
        // changeDatas or notifyDataSetChanged.
        adapter.changeDatas(listInvite);
        swlvGoodCollect.setAdapter(adapter);
    }

    private void createDeleteMenu(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                0x25)));
        // set item width
        deleteItem.setWidth(DeviceUtil.dip2px(this, 90.0F));
        deleteItem.setTitle("删除");
        deleteItem.setTitleColor(getResources()
                .getColor(R.color.white));
        deleteItem.setTitleSize(16);
        // add to menu
        menu.addMenuItem(deleteItem);
    }

    private void createJieChuMenu(SwipeMenu menu) {
        SwipeMenuItem jiechuItem = new SwipeMenuItem(this);
        // set item background
        jiechuItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                0x25)));
        // set item width
        jiechuItem.setWidth(DeviceUtil.dip2px(this, 90.0F));
        jiechuItem.setTitle("解除");
        jiechuItem.setTitleColor(getResources()
                .getColor(R.color.white));
        jiechuItem.setTitleSize(16);
        // add to menu
        menu.addMenuItem(jiechuItem);
    }


    @Override
    public void onMyClick(View v) {
        if (v == ibtn_left) {
            finish();
        } else if (v == rbtnFamily) {//家人邀请
            // Tapping the tab that is already selected does nothing. Switching clears the rows at
            // once, so the old tab's data never shows under the new tab.
            if (!"1".equals(type)) {
                currenpage = 1;
                type = "1";
                // Load-more is turned off until the first page for the new tab reports how many
                // rows exist.
                swlvGoodCollect.setPullLoadEnable(false);
                no_datas.setText("亲,赶紧邀请家人吧!");
                if (listInvite != null) {
                    listInvite.clear();
                }
                adapter.notifyDataSetChanged();
                swlvGoodCollect.showHeaderLoading();
            }

        } else if (v == rbtnTenant) {
            if (!"2".equals(type)) {
                currenpage = 1;
                type = "2";
                no_datas.setText("亲,赶紧邀请租客吧!");
                swlvGoodCollect.setPullLoadEnable(false);
                if (listInvite != null) {
                    listInvite.clear();
                }
                adapter.notifyDataSetChanged();
                swlvGoodCollect.showHeaderLoading();
            }
        } else if (v == ibntAdd) {//转到邀请好友页面
            Intent intent = new Intent(this, InviteAddActivity.class);
            intent.putExtra("type", type);
            // Request code 1 pairs with the branch in onActivityResult that reloads page one when
            // result code 1 comes back.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a new invite is added, indexPage is reset to 1 so the reload replaces the list for
        // the current tab.
        if (requestCode == 1 && resultCode == 1) {//邀请添加返回刷新列表
            indexPage = 1;
            LoadData(type);
        } else if (requestCode == 2 && resultCode == 2) {//邀请返回
            // The detail screen returns the changed invite under "resultmodel".
            InviteModel resultmodel = (InviteModel) data.getSerializableExtra("resultmodel");//邀请对象
            if (adapter.list != null && resultmodel != null) {
                for (int i = 0; i < adapter.list.size(); i++) {
                    InviteModel checkmodel = (InviteModel) adapter.list.get(i);
                    // The row is matched by id and replaced at the same index, so its place in the
                    // list is kept.
                    if (checkmodel.getId().equals(resultmodel.getId())) {
                        adapter.list.remove(i);
                        adapter.list.add(i, resultmodel);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    //删除邀请记录
    private void deleteInviteActivity(final int position) {
        // The id is read before the request is sent, so the success handler can find the row even
        // if positions have shifted by then.
        final String id = listInvite.get(position).getId();

        HttpUtils http = new HttpUtils();
        String url = new URLWebApi(this).getParam("/1.0/customer/deleteInvite?id=" + id);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                deletedialog.dismiss();
                ToastUtils.HttpToast(arg0.getExceptionCode(), InviteActivity.this, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                deletedialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(arg0.result);
                    // resultCode is read as a string and compared with "1". The server message is
                    // shown whether or not it succeeded.
                    String resuleStringCode = obj.optJSONObject("result").optString("resultCode");
                    String resultmessage = obj.optJSONObject("result").optString("resultMessage");
                    ToastUtils.showShort(InviteActivity.this, resultmessage);
                    if (resuleStringCode.equals("1")) {
                        // Removal is of the row with the id captured at tap time, and only after
                        // the server returns resultCode "1".
                        for (int i = 0; i < listInvite.size(); i++) {
                            if (listInvite.get(i).getId().equals(id)) {
                                listInvite.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // When the last row is deleted, the empty-state text is shown.
                        if (listInvite.size() == 0) {
                            no_datas.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart shows the dialog before the request runs, and both outcomes dismiss it.
                deletedialog.show();
            }
        });

    }


    //解除邀请记录
    private void jiechuInviteActivity(final int position) {
        // As in deleteInviteActivity, the id is captured first, and the row is found again by it
        // once the reply arrives.
        final String id = listInvite.get(position).getId();

        HttpUtils http = new HttpUtils();
        String url = new URLWebApi(this).getParam("/1.0/customer/removeInvite?id=" + id);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                deletedialog.dismiss();
                ToastUtils.HttpToast(arg0.getExceptionCode(), InviteActivity.this, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                deletedialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(arg0.result);
                    String resuleStringCode = obj.optJSONObject("result").optString("resultCode");
                    String resultmessage = obj.optJSONObject("result").optString("resultMessage");
                    ToastUtils.showShort(InviteActivity.this, resultmessage);
                    if (resuleStringCode.equals("1")) {
                        for (int i = 0; i < listInvite.size(); i++) {
                            if (listInvite.get(i).getId().equals(id)) {
                                // Status "5" is not one of the values 0 to 3, so getItemViewType
                                // returns 2 and the row loses its swipe menu after
                                // notifyDataSetChanged.
                                listInvite.get(i).setStatus_num("5");
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                deletedialog.show();
            }
        });

    }


    /**
     * Renders each invite row. Its view type tells the swipe list which menu to build for that
     * row.
     */
    public class RedListsAdapter extends CommonListAdapter {

        private LayoutInflater layoutInflater;

        private Context context;

        public RedListsAdapter(Context context) {
            super();
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Three types match the three values getItemViewType returns: 0, 1 and 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // status_num decides the menu: "0", "2" and "3" give type 0 (delete), "1" gives type 1
            // (removal), and any other value gives type 2.
            String state_name = ((InviteModel) list.get(position)).getStatus_num();
            if (state_name.equals("0") || state_name.equals("2") || state_name.equals("3")) {//左侧添加删除
                return 0;
            } else if (state_name.equals("1")) {//左侧添加解除

                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.manager_group_list_item_parent, parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
                holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
                holder.imgUser = (CircularImage) convertView.findViewById(R.id.imgUser);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            InviteModel model = (InviteModel) list.get(position);
            holder.tvName.setText(model.getName());
            holder.tvMobile.setText(model.getMobile());
            // status_num must parse as an integer, or parseInt throws NumberFormatException. The
            // parsed value and the status text are passed together to build the state label.
            holder.tvState.setText(Util.fromstateToText(Integer.parseInt(model.getStatus_num()), model.getStatus()));
            return convertView;
        }

        class ViewHolder {
            CircularImage imgUser;
            TextView tvName;
            TextView tvMobile;
            TextView tvState;
        }

        // listener click
        public class IListener implements View.OnClickListener {
            public Context context;
            public InviteModel model;

            public IListener(Context mContext, InviteModel mModel) {
                context = mContext;
                model = mModel;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InviteInfoActivity.class);
                intent.putExtra("model", model);
                startActivity(intent);
            }

        }
    }


    @Override
    public void onRefresh() {
        // A pull-down always restarts from page one for the selected tab.
        indexPage = 1;
        LoadData(type);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before loading. LoadData rolls it back if the request fails.
        indexPage++;
        LoadData(type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng page start and resume calls here are matched by the end and pause calls in
        // onPause, under the same page name.
        MobclickAgent.onPageStart("MeInvite");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeInvite");
        MobclickAgent.onPause(this);

    }
}

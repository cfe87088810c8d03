/*
 * Searches communities by a name keyword and returns the chosen one to the screen that started it.
 * A keyword entered through the keyboard's search action or the search icon passes through getDate
 * to requestSearchResult, which POSTs it and, when the reply parses, replaces mSearchProject and
 * the adapter contents. httphandler1 holds the latest request so that a new search or finish can
 * cancel it while it is still running. Tapping a result sets RESULT_OK with "communityname" and
 * "communityid" extras, which CityListActivity reads under request code 2.
 */
package com.brivono.citylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.melverel.R;
import com.melverel.ui.entity.CommunityProject;
import com.melverel.util.ParseJsonModelTask;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 小区搜索界面
 */
public class SearchActivity extends Activity implements View.OnClickListener {
    private ImageButton clear, left;// 清除和返回
    private Button ibtnSearch;// 搜索按钮
    private EditText etInputSearchKey;// 输入框内容
    /**
     * Latest parsed results; this same list is handed to the adapter, and it stays null until a
     * search succeeds.
     */
    private List<CommunityProject> mSearchProject;// 查询的结果
    private RelativeLayout rlvemptyView; // 搜索结果为空时的显示
    private URLWebApi webapi;
    ListView lvSearchresult;// 搜索结果
    private SearchAdapter searchAdapter;
    /**
     * Handle of the most recent search request, or null before the first one.
     */
    HttpHandler<String> httphandler1;
    private ImageView search_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_searchlayout);
        initView();
        initEvent();
    }

    private void initView() {
        lvSearchresult = (ListView) findViewById(R.id.lvSearchresult);
        clear = (ImageButton) findViewById(R.id.clear);
        left = (ImageButton) findViewById(R.id.left_title_button);
        ibtnSearch = (Button) findViewById(R.id.ibtnSearch);
        rlvemptyView = (RelativeLayout) findViewById(R.id.emptyLayout);
        etInputSearchKey = (EditText) findViewById(R.id.etInputSearchKey);
        webapi = new URLWebApi(this);
        searchAdapter = new SearchAdapter();
        lvSearchresult.setAdapter(searchAdapter);
        search_check = (ImageView) findViewById(R.id.search_check);
    }

    private void initEvent() {
        clear.setOnClickListener(this);
        left.setOnClickListener(this);
        ibtnSearch.setOnClickListener(this);
        search_check.setOnClickListener(this);
        lvSearchresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent();
                // The list has no header views, so position indexes mSearchProject directly.
                CommunityProject projectModel = mSearchProject.get(position);
                intent.putExtra("communityname", projectModel.getCommunityname());
                intent.putExtra("communityid", projectModel.getId());
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });
        etInputSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a query, and the keyboard is hidden
                // before the request goes out.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) etInputSearchKey.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    getDate();
                }

                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });
    }

    /**
     * 获取查询字符串，进行查询
     */
    private void getDate() {
        String searchInputString = etInputSearchKey.getText().toString();
        // An empty box shows a prompt instead of sending a request; any other text, spaces
        // included, is sent unchanged.
        if (!searchInputString.equals("")) {
            requestSearchResult(searchInputString);
        } else {
            ToastUtils.showShort(this, "请输入关键字");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == clear) {
            // Before any successful search mSearchProject is null, so clearing then only empties
            // the input box.
            if (mSearchProject != null) {
                mSearchProject.clear();
                searchAdapter.changeDatas(mSearchProject);
            }
            etInputSearchKey.setText("");
        }
        if (v == left) {
            finish();
        }
        if (v == search_check) {
            getDate();
        }
    }

    @Override
    public void finish() {
        // Only a request that is still pending or running is cancelled; one that has already
        // finished, failed or been cancelled needs nothing.
        if (httphandler1 != null
                && httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS
                && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        super.finish();
    }

    /**
     * 通过输入的字符串向服务器请求相应的小区
     *
     * @param curCharacter 小区名称关键字
     */
    private void requestSearchResult(String curCharacter) {
        // Cancelling the earlier request first keeps a slower, older reply from overwriting the
        // results for this newer keyword.
        if (httphandler1 != null
                && httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS
                && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        HttpUtils http = new HttpUtils();
        String url = webapi.postParam("/1.0/initialCommunity/searchByZh");
        url = url.trim();
        RequestParams params = new RequestParams();
        params.addBodyParameter("communityname", curCharacter);
        httphandler1 = http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A failed request shows the empty layout but leaves any earlier results
                        // in the list.
                        rlvemptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String data = arg0.result.toString();
                        ParseJsonModelTask parsetask = new ParseJsonModelTask(
                                CommunityProject.class, 1);
                        List<CommunityProject> result = (List<CommunityProject>) parsetask.parseStringValue(data);
                        // An unparsable reply leaves the results and the empty view untouched; an
                        // empty list shows the empty layout and clears the rows.
                        if (result != null) {
                            mSearchProject = result;
                            if (mSearchProject.size() == 0) {
                                rlvemptyView.setVisibility(View.VISIBLE);
                            } else {
                                rlvemptyView.setVisibility(View.GONE);
                            }
                            searchAdapter.changeDatas(mSearchProject);
                        }
                    }
                });
    }

    /**
     * 准备适配器
     */
    public class SearchAdapter extends CommonListAdapter {
        private LayoutInflater mInflater;

        public SearchAdapter() {
            // Gets the inflater through the enclosing activity's getSystemService, so the adapter
            // can only be created from an activity instance.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the tag holder, so findViewById runs only when a new row
            // is inflated.
            SearchHolder searchHolder = null;
            if (convertView == null) {
                searchHolder = new SearchHolder();
                convertView = mInflater.inflate(
                        R.layout.lv_communityproject_search_item, parent, false);
                searchHolder.tvSearchCommunityName = (TextView) convertView
                        .findViewById(R.id.tvSearchCommunityName);
                convertView.setTag(searchHolder);
            } else {
                searchHolder = (SearchHolder) convertView.getTag();
            }
            CommunityProject mProject = (CommunityProject) list.get(position);
            searchHolder.tvSearchCommunityName.setText(mProject
                    .getCommunityname());
            return convertView;
        }

        public class SearchHolder {
            public TextView tvSearchCommunityName;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name pairs with onPageEnd in onPause so the analytics agent can time this
        // screen.
        MobclickAgent.onPageStart("CommunitySearch");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommunitySearch");
        MobclickAgent.onPause(this);
    }
}

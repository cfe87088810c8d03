/*
 * Shows two paged lists on one screen, the user's own topics and the replies sent to them, and
 * switches between them with two radio buttons. onCreate reads the "state" extra, and onResume
 * fires a click on the matching tab. The tab click records state, shows one list, resets indexPage
 * to 1, shows the loading dialog and starts loadTopicData or loadData. Both loaders send an HTTP
 * GET, parse the JSON, then replace or append the adapter rows and decide whether pull-up paging
 * stays enabled. Both lists share indexPage, pagesize, the loading dialog and the empty-hint
 * TextView; the clear button and NoticeUpdate act only on the replies list.
 */
package com.melverel.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.adapter.MyTopicAdapter;
import com.melverel.adapter.NoticeAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.me.model.NoticeModel;
import com.melverel.ui.entity.CommunityTopic;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息/回复
 */
public class TopicAndNoticeActivity extends CommonActivity implements NoticeAdapter.OnUpdateNotice {
    private ImageButton ibtn_left;//返回
    private Button btn_right; //清空
    private RadioButton rbtnTopic;//话题
    private RadioButton rbtnNotice;//回复
    private PullToRefreshListView lvNotice;//回复
    private PullToRefreshListView lvTopic;//话题
    /**
     * Loading dialog created once in initViews; tab clicks, NoticeUpdate and deleteReply show it,
     * and the request callbacks dismiss it.
     */
    private Dialog deletedialog;
    private URLWebApi webApi;
    private NoticeAdapter noticeAdapter = null;
    /**
     * One-based page counter shared by both lists: reset to 1 on a tab switch or pull-down, raised
     * on pull-up, and lowered again when a later page fails to load.
     */
    private int indexPage = 1;
    /**
     * Used only for the page-count arithmetic; the request URLs send a literal 10, and the
     * arithmetic assumes the two are equal.
     */
    private int pagesize = 10;
    /**
     * Picks the tab that onResume re-selects and gates the clear button; it starts from the intent
     * extra and changes on each tab click.
     */
    private int state = 1; //1话题,2回复
    private MyTopicAdapter topicAdapter = null;
    /**
     * Empty-state hint shared by both lists; it is hidden before each load and shown again when
     * the server reports nothing.
     */
    private TextView tvNoticeInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice_topic);
        // Without the extra the screen opens on the topics tab.
        state = getIntent().getIntExtra("state", 1);
        initViews();
        initEvents();
        // Starting visibility only; onResume's simulated tab click sets the final visibility for
        // whichever tab state names.
        lvNotice.setVisibility(View.GONE);
        lvTopic.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any empty hint from a previous load before the tab is reloaded.
        tvNoticeInfo.setVisibility(View.GONE);
        if (state == 1) {
            // performClick goes through the shared click listener registered in initEvents, so
            // every resume reloads the current tab from page 1 as if the user had tapped it.
            rbtnTopic.performClick();
        } else {
            rbtnNotice.performClick();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The same dialog instance is reused by every load and delete, so callbacks check
        // isShowing before dismissing it.
        deletedialog = Tool.createLoadingDialog(this);
        webApi = new URLWebApi(this);
        ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
        btn_right = (Button) findViewById(R.id.btn_right);
        rbtnTopic = (RadioButton) findViewById(R.id.rbtnTopic);
        rbtnNotice = (RadioButton) findViewById(R.id.rbtnNotice);
        lvNotice = (PullToRefreshListView) findViewById(R.id.lvNotice);
        lvTopic = (PullToRefreshListView) findViewById(R.id.lvTopic);
        tvNoticeInfo = (TextView) findViewById(R.id.tvNoticeInfo);

        noticeAdapter = new NoticeAdapter(this);
        lvNotice.setAdapter(noticeAdapter);
        // Registers this activity as the adapter's OnUpdateNotice, so the adapter can ask for a
        // reload through NoticeUpdate.
        noticeAdapter.setOnCheckedChanged(this);

        topicAdapter = new MyTopicAdapter(this);
        lvTopic.setAdapter(topicAdapter);
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        // Back, both tabs and the clear button all go through the base class's shared listener,
        // which routes to onMyClick.
        onclick.setMin_click_delay_time(50);
        ibtn_left.setOnClickListener(onclick);
        rbtnTopic.setOnClickListener(onclick);
        rbtnNotice.setOnClickListener(onclick);
        btn_right.setOnClickListener(onclick);
        // Only pull-down is allowed at first; loadData switches to BOTH once it knows another full
        // page exists.
        lvNotice.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvNotice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 1, and loadData then replaces the adapter
                // contents instead of appending.
                indexPage = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request; onFailure lowers it again so the next
                // pull-up asks for the same page.
                indexPage++;
                loadData();
            }
        });
        lvTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                indexPage = 1;
                loadTopicData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                indexPage++;
                loadTopicData();
            }
        });


    }

    /**
     * Fetches one page of replies for indexPage and applies it to noticeAdapter and lvNotice.
     */
    private void loadData() {
        tvNoticeInfo.setVisibility(View.GONE);
        ArrayList<NoticeModel> list = new ArrayList<NoticeModel>();
        // On page 1 the old rows are cleared before the request, so stale replies are not shown
        // while the new page loads.
        if (indexPage == 1) {
            noticeAdapter.changeDatas(list);
        }
        HttpUtils http = new HttpUtils();
        // Page number and size go in as query parameters built by webApi.
        String url = webApi.getParamById("/1.0/topic/replyList", "page=" + indexPage + "&pagesize=" + 10);
        LogUtil.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // Pull-to-refresh loads never show the dialog, so it is dismissed only when a tab
                // click or NoticeUpdate showed it.
                if (deletedialog.isShowing()) {
                    deletedialog.dismiss();
                }
                lvNotice.onRefreshComplete();
                // Page 1 is never lowered, so the counter cannot drop below 1.
                if (indexPage > 1) {
                    indexPage--;
                }
                ToastUtils.HttpToast(exception.getExceptionCode(), TopicAndNoticeActivity.this, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                lvNotice.onRefreshComplete();
                if(deletedialog.isShowing()) {
                    deletedialog.dismiss();
                }
                String s = responseInfo.result;
                ResultModel resultModel = new ResultModel();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(s);
                    // The "result" object supplies the result code, message and total row count
                    // read below.
                    resultModel.setDatas(obj.optJSONObject("result"));
                    if ("0".equals(resultModel.getResultCode())) {
                        String count = resultModel.getTotalSize();
                        // A total of "0" skips parsing and shows the empty hint; the list was
                        // already cleared if this was page 1.
                        if (!count.equals("0")) {
                            JSONArray ja = new JSONArray();
                            ja = obj.optJSONArray("list");
                            List<NoticeModel> list = new ArrayList<NoticeModel>();
                            if (ja != null) {
                                for (int i = 0; i < ja.length(); i++) {
                                    NoticeModel m = new NoticeModel();
                                    m.setDatas(ja.optJSONObject(i));
                                    list.add(m);
                                }
                            }
                            // Page count by ceiling division, for example 25 rows at 10 per page
                            // gives 25 % 10 = 5, so 2 + 1 = 3 pages, while 20 rows gives exactly
                            // 2.
                            int countInt = StringUtil.toInt(count);
                            int page = 0;
                            if (countInt % pagesize == 0) {
                                page = countInt / pagesize;
                            } else {
                                page = countInt / pagesize + 1;
                            }
                            if (indexPage == 1) {
                                // A non-zero total with an empty first page still shows the hint,
                                // and the adapter gets an empty list.
                                if (list.size() <= 0) {
                                    list = new ArrayList<NoticeModel>();
                                    tvNoticeInfo.setVisibility(View.VISIBLE);
                                    tvNoticeInfo.setText("暂无消息");
                                }
                                noticeAdapter.changeDatas(list);
                            } else {
                                // Later pages are appended; an empty later page leaves the
                                // existing rows unchanged.
                                if (list.size() > 0) {
                                    noticeAdapter.addDatas(list);
                                }
                            }
                            // Pull-up stays on only when this page was full and is not the last;
                            // with 25 rows, page 2 returns 10 and 2 != 3 gives BOTH, and page 3
                            // returns 5 and turns pull-up off.
                            if (list.size() >= pagesize && indexPage != page) {
                                lvNotice.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                lvNotice.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            tvNoticeInfo.setVisibility(View.VISIBLE);
                            tvNoticeInfo.setText("暂无消息");
                        }
                    } else {
                        // A non-zero code only shows the server message, leaving the rows and the
                        // pull mode as they were.
                        ToastUtils.showShort(TopicAndNoticeActivity.this, resultModel.getResultMessage());
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the refresh indicator and dialog were already
                    // cleared above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Same paging flow as loadData, applied to the user's own topics with topicAdapter, lvTopic
     * and the "暂无话题" hint.
     */
    private void loadTopicData() {
        tvNoticeInfo.setVisibility(View.GONE);
        ArrayList<CommunityTopic> list = new ArrayList<CommunityTopic>();
        if (indexPage == 1) {
            topicAdapter.changeDatas(list);
        }
        HttpUtils http = new HttpUtils();
        // Built through getByParm, while the replies list uses getParamById; both send the same
        // page and size parameters.
        String url = webApi.getByParm("/1.0/topic/myTopic", "page=" + indexPage + "&pagesize=" + 10);
        LogUtil.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                if (deletedialog.isShowing()) {
                    deletedialog.dismiss();
                }
                lvTopic.onRefreshComplete();
                // Lowers the page raised by pull-up so a retry asks for the same topic page.
                if (indexPage > 1) {
                    indexPage--;
                }
                ToastUtils.HttpToast(exception.getExceptionCode(), TopicAndNoticeActivity.this, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                lvTopic.onRefreshComplete();
                if(deletedialog.isShowing()) {
                    deletedialog.dismiss();
                }

                String s = responseInfo.result;
                ResultModel resultModel = new ResultModel();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(s);
                    resultModel.setDatas(obj.optJSONObject("result"));
                    if ("0".equals(resultModel.getResultCode())) {
                        String count = resultModel.getTotalSize();
                        if (!count.equals("0")) {
                            JSONArray ja = new JSONArray();
                            ja = obj.optJSONArray("list");
                            List<CommunityTopic> list = new ArrayList<CommunityTopic>();
                            if (ja != null) {
                                for (int i = 0; i < ja.length(); i++) {
                                    CommunityTopic m = new CommunityTopic();
                                    m.setDatas(ja.optJSONObject(i));
                                    list.add(m);
                                }
                            }
                            // Same ceiling-division page count as in loadData, with the same
                            // pagesize.
                            int countInt = StringUtil.toInt(count);
                            int page = 0;
                            if (countInt % pagesize == 0) {
                                page = countInt / pagesize;
                            } else {
                                page = countInt / pagesize + 1;
                            }
                            if (indexPage == 1) {
                                if (list.size() <= 0) {
                                    list = new ArrayList<CommunityTopic>();
                                    tvNoticeInfo.setVisibility(View.VISIBLE);
                                    tvNoticeInfo.setText("暂无话题");
                                }
                                topicAdapter.changeDatas(list);
                            } else {
                                if (list.size() > 0) {
                                    topicAdapter.addDatas(list);
                                }
                            }
                            // Pull-up is enabled under the same rule as the replies list: the page
                            // was full and indexPage is not the last page.
                            if (list.size() >= pagesize && indexPage != page) {
                                lvTopic.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                lvTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            tvNoticeInfo.setVisibility(View.VISIBLE);
                            tvNoticeInfo.setText("暂无话题");
                        }
                    } else {
                        ToastUtils.showShort(TopicAndNoticeActivity.this, resultModel.getResultMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Asks the server to delete every reply. The GET carries no parameters, and it is reached only
     * through the confirmation alert in onMyClick.
     */
    private void deleteReply() {
        deletedialog.show();
        HttpUtils http = new HttpUtils();
        String url = new URLWebApi(mContext).get("/1.0/topic/deleteReply");
        LogUtil.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // The dialog was shown at the start of this method, so it is dismissed on every
                // outcome without checking.
                deletedialog.dismiss();
                ToastUtils.HttpToast(exception.getExceptionCode(), mContext, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                deletedialog.dismiss();
                String s = responseInfo.result;
                ResultModel resultModel = new ResultModel();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(s);
                    resultModel.setDatas(obj.optJSONObject("result"));
                    if ("0".equals(resultModel.getResultCode())) {
                        ToastUtils.showShort(mContext,"清空成功");
                        // On success the list is emptied locally without reloading, and pull-up is
                        // turned off because no further pages remain.
                        List<NoticeModel> list = new ArrayList<NoticeModel>();
                        noticeAdapter.changeDatas(list);
                        lvNotice.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else {
                        // On a non-zero code the server message is shown and the rows stay as they
                        // are.
                        ToastUtils.showShort(mContext, resultModel.getResultMessage());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Routes clicks from the shared listener: back closes the screen, each tab reloads its list
     * from page 1, and the right button clears replies.
     */
    @Override
    public void onMyClick(View v) {
        if (v == ibtn_left) {
            finish();
        } else if (v == rbtnNotice) {
            state = 2;
            lvNotice.setVisibility(View.VISIBLE);
            lvTopic.setVisibility(View.GONE);
            // The clear button is visible only on the replies tab; the topics branch hides it
            // again.
            btn_right.setVisibility(View.VISIBLE);
            // A tab switch always starts from page 1 and shows the dialog, which the load
            // callbacks dismiss.
            indexPage = 1;
            deletedialog.show();
            loadData();
        } else if (v == rbtnTopic) {
            state = 1;
            lvNotice.setVisibility(View.GONE);
            lvTopic.setVisibility(View.VISIBLE);
            btn_right.setVisibility(View.GONE);
            indexPage = 1;
            deletedialog.show();
            loadTopicData();
        } else if (v == btn_right) {
            // Acts only while the replies tab is selected, matching the button's visibility.
            if (state == 2) {
                // With rows present the user must confirm before deleteReply runs; with none, an
                // information alert with an empty handler is shown instead.
                if (noticeAdapter.getCount() > 0) {
                    CustomAlertView.showAlertView(mContext, "提示", "清空所有消息?",
                            "确定", new CustomAlertView.OnAlertViewClickListener() {
                                @Override
                                public void OnAlertViewClick() {
                                    deleteReply();
                                }
                            }, new String[]{"取消"}, null, true);
                }else {
                    CustomAlertView.showAlertView(mContext, "提示", "无消息可清空",
                            "确定", new CustomAlertView.OnAlertViewClickListener() {
                                @Override
                                public void OnAlertViewClick() {
                                }
                            }, null, null, true);
                }
            }

        }
    }

    /**
     * Only hands the result to the base class; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void NoticeUpdate() {
        indexPage = 1;
        deletedialog.show();
        loadData();
    }

}

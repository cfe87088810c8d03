/*
 * Shows community topics as list rows, each with the author's avatar, name, date, text, an image
 * grid, a comment count and a like count. Each row wires clickable parts to IListener, which uses
 * a category number to route a click to delete, report, open detail, like or share. Every network
 * action sends its request through xUtils HttpUtils and shares one loading dialog. Delete and like
 * then change the inherited list or the topic model and call notifyDataSetChanged, so bindView
 * redraws the rows from the updated data.
 */
package com.melverel.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.CircleImageView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.components.CustomAlertView;
import com.melverel.main.NewOwnerCommentDetailActivity;
import com.melverel.photoview.ViewPagerActivity;
import com.melverel.ui.entity.CommunityTopic;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.utils.NoDoubleOnClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NeighborCommentAdapter extends CommonListAdapter {
    /**
     * Context used to inflate rows, read resources, build dialogs and start activities.
     */
    private Context mContext = null;
    private LayoutInflater mInflate = null;

    /**
     * Shared row params with a 5dp top margin, built once and used for every image-grid row that
     * bindView adds; createDialog declares its own local params that shadows this field.
     */
    private LinearLayout.LayoutParams params = null;
    /**
     * Supplies the signed-in user id under key "id", which bindView compares with each author to
     * choose delete or report, and the community id that share sends.
     */
    private ApplicationSetting setting;
    private URLWebApi webapi;
    /**
     * One loading dialog shared by every request, shown as a request starts and dismissed in both
     * the success and failure callbacks.
     */
    private Dialog dialog;
    /**
     * Input box of the report dialog, created together with editdialog and cleared each time that
     * dialog is reused.
     */
    private EditText edit;
    /**
     * Report dialog built on the first createDialog call and kept for reuse.
     */
    private AlertDialog editdialog;
    /**
     * Topic id of the pending report; the positive button reads it at click time, so a reused
     * dialog reports the topic chosen last.
     */
    private String reportId;
    /**
     * Fragment that starts the detail activity, so its result comes back to this fragment and not
     * to the activity.
     */
    private Fragment fragment;

    /**
     * Same setup as the other constructor, but it does not assign the list; getCount reports zero
     * rows while the list is null.
     */
    public NeighborCommentAdapter(Context context, Fragment fragment) {
        this.fragment = fragment;
        this.mContext = context;
        this.setting = new ApplicationSetting(context);
        webapi = new URLWebApi(mContext);
        dialog = Tool.createLoadingDialog(mContext);
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceUtil.dip2px(mContext, 5);
        this.mInflate = LayoutInflater.from(mContext);
    }

    /**
     * The given topics list is assigned by reference, so rows that delete removes also leave the
     * caller's list.
     */
    public NeighborCommentAdapter(Context context, List<CommunityTopic> topics, Fragment fragment) {
        this.fragment = fragment;
        this.mContext = context;
        this.setting = new ApplicationSetting(context);
        webapi = new URLWebApi(mContext);
        dialog = Tool.createLoadingDialog(mContext);
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceUtil.dip2px(mContext, 5);
        this.mInflate = LayoutInflater.from(mContext);
        this.list = topics;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so a row's id shifts when an earlier topic is deleted.
        return position;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        CommentTopicsHolder commenttopicholder;
        if (null == convertView) {
            commenttopicholder = new CommentTopicsHolder();
            convertView = mInflate.inflate(R.layout.item_newneighbor, parent,
                    false);
            commenttopicholder.user_image = (CircleImageView) convertView
                    .findViewById(R.id.user_image);
            commenttopicholder.tv_delete = (TextView) convertView
                    .findViewById(R.id.tv_delete);

            commenttopicholder.linli_creat_time = (TextView) convertView
                    .findViewById(R.id.linli_creat_time);
            commenttopicholder.tvPublishDetail = (TextView) convertView
                    .findViewById(R.id.tvPublishDetail);
            commenttopicholder.tvCommunityOwnerName = (TextView) convertView
                    .findViewById(R.id.tvCommunityOwnerName);
            commenttopicholder.pingjiashu = (TextView) convertView
                    .findViewById(R.id.pingjiashu);
            commenttopicholder.linli_zan = (TextView) convertView
                    .findViewById(R.id.linli_zan);
            commenttopicholder.picture_gridlayout = (LinearLayout) convertView
                    .findViewById(R.id.picture_gridlayout);
            commenttopicholder.linli_fenxiang = (ImageButton) convertView
                    .findViewById(R.id.linli_fenxiang);
            commenttopicholder.wuye_icon = (ImageView) convertView.findViewById(R.id.wuye_icon);
            convertView.setTag(commenttopicholder);
        } else {
            commenttopicholder = (CommentTopicsHolder) convertView.getTag();
        }
        final CommunityTopic community
                = (CommunityTopic) list.get(position);
        // The staff icon shows only when the is_employee value is exactly "1", and it is hidden
        // otherwise so a recycled row does not keep it.
        if (community.getIs_employee().equals("1")) {
            commenttopicholder.wuye_icon.setVisibility(View.VISIBLE);
        } else {
            commenttopicholder.wuye_icon.setVisibility(View.GONE);
        }
        // 删除/举报
        if (community.getUserId().equals(setting.getString("id", ""))) {
            // The author gets delete (category 0) and everyone else gets report (category 1); with
            // no stored id the default "" is compared.
            commenttopicholder.tv_delete.setText("删除");
            commenttopicholder.tv_delete.setOnClickListener(new IListener(0, community));
        } else {
            commenttopicholder.tv_delete.setText("举报");
            commenttopicholder.tv_delete.setOnClickListener(new IListener(1, community));
        }

        // The options set a placeholder only for an empty URI, and onLoadingFailed sets the same
        // image, so a failed load does not leave the previous row's avatar showing.
        DisplayImageOptions optins = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.log_img).build();
        ImageLoader.getInstance().displayImage(community.getOwnerPhoto(),
                commenttopicholder.user_image, optins,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                        ((ImageView) view).setImageResource(R.drawable.log_img);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

        commenttopicholder.tvCommunityOwnerName.setText(community.getOwnername());
        // 发布时间
        commenttopicholder.linli_creat_time.setText(community.getCreateDate());
        commenttopicholder.tvPublishDetail.setText(community.getOwnertopicontent());

        // A recycled row still holds the previous topic's image views, so the grid is emptied
        // before new ones are added.
        commenttopicholder.picture_gridlayout.removeAllViews();

        ArrayList<String> images = community.getImages();
        LinearLayout children_ll = null;
        // Default three-column cell size. For example, on a 1080-pixel-wide screen where
        // dip2px(93) returns 279, the size is (1080 - 279) / 3 = 267 pixels. The one-image branch
        // below does not use it.
        int height = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil.dip2px(mContext, 93)) / 3;

        if (images != null && images.size() != 0) {
            // A single image is shown at its own size (wrap content with adjusted bounds) rather
            // than as a square cell, and tapping it opens the viewer at index 0.
            if (images.size() == 1) {
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView imgView = new ImageView(mContext);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgView.setAdjustViewBounds(true);
                imgView.setLayoutParams(imgParams);

                ImageLoader.getInstance().displayImage(images.get(0), imgView);
                imgView.setOnClickListener(new ImageClick(images, 0));
                commenttopicholder.picture_gridlayout.addView(imgView);
            } else {
                int columnCount = 3;
                // Two or four images use two columns, so four images form a 2x2 grid; every other
                // count of two or more uses three columns. The two-column size subtracts 88dp
                // instead of 93dp.
                if (images.size() == 2 || images.size() == 4) {
                    columnCount = 2;
                    height = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil.dip2px(mContext, 88)) / columnCount;
                } else {
                    columnCount = 3;
                    height = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil.dip2px(mContext, 93)) / columnCount;
                }
                // One square params object of height by height with a 5dp right margin is shared
                // by every image view in this bind.
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        height, height);
                imgParams.rightMargin = DeviceUtil.dip2px(mContext, 5);

                for (int i = 0; i < images.size(); i++) {
                    // A new horizontal row starts whenever i is a multiple of the column count.
                    // For example, five images in three columns give row one for i = 0, 1, 2 and
                    // row two for i = 3, 4. Since i = 0 always starts a row, children_ll is set
                    // before the first addView.
                    if (i % columnCount == 0) {
                        children_ll = new LinearLayout(mContext);
                        children_ll.setOrientation(LinearLayout.HORIZONTAL);
                        commenttopicholder.picture_gridlayout.addView(children_ll,
                                params);
                    }
                    ImageView imgView = new ImageView(mContext);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgView.setLayoutParams(imgParams);
                    // A default picture fills the cell until the loader replaces it with the
                    // downloaded image.
                    imgView.setImageResource(R.drawable.default_pic);
                    ImageLoader.getInstance().displayImage(images.get(i), imgView);
                    // Each click handler carries the whole URL list and its own index, so the
                    // viewer can page through all of the topic's images from the one tapped.
                    imgView.setOnClickListener(new ImageClick(images, i));
                    children_ll.addView(imgView);

                }
            }
        }

        // A comment count that is null, empty or the literal text "null" is shown as "0".
        if (null == community.getCommentNum() || "".equals(community.getCommentNum()) || "null".equals(community.getCommentNum())) {
            commenttopicholder.pingjiashu.setText("0");
        } else {
            commenttopicholder.pingjiashu.setText(community.getCommentNum());
        }

        // 点赞

        if (!community.isZan()) {
            // The unfilled icon marks a topic the user has not liked and the filled one a liked
            // topic. Bounds must be set by hand because setCompoundDrawables draws nothing for a
            // drawable without bounds.
            Drawable leftdrawable = mContext.getResources().getDrawable(
                    R.drawable.linli_icon1_zan_n);
            leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(),
                    leftdrawable.getMinimumHeight());
            commenttopicholder.linli_zan.setCompoundDrawables(leftdrawable, null,
                    null, null);
        } else {
            Drawable leftdrawable = mContext.getResources().getDrawable(
                    R.drawable.linli_icon1_zan_s);
            leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(),
                    leftdrawable.getMinimumHeight());
            commenttopicholder.linli_zan
                    .setCompoundDrawables(leftdrawable, null, null, null);
        }
        // The like count is shown as the topic holds it; zan overwrites it with the server's count
        // after a successful like.
        commenttopicholder.linli_zan.setText(community.getPraiseNum());
        // Category 3 sends the like request for this row's topic.
        commenttopicholder.linli_zan.setOnClickListener(new IListener(3,
                community));

        // 分享
        commenttopicholder.linli_fenxiang.setOnClickListener(new IListener(4,
                community));
        // Tapping anywhere else on the row opens the topic detail (category 2).
        convertView.setOnClickListener(new IListener(2, community));
        return convertView;
    }
    /**
     *         话题条目的视图持有者
     */
    public class CommentTopicsHolder {
        CircleImageView user_image;
        TextView tv_delete;

        TextView linli_creat_time;
        TextView tvPublishDetail;
        TextView tvCommunityOwnerName;
        TextView pingjiashu;
        TextView linli_zan;
        LinearLayout picture_gridlayout;
        ImageButton linli_fenxiang;
        ImageView wuye_icon;
    }

    /**
     * Click handler bound to one topic and one action code: 0 delete, 1 report, 2 open detail, 3
     * like, 4 share. Any other code does nothing. It extends NoDoubleOnClickListener, so the work
     * runs from onNoDoubleClick.
     */
    private class IListener extends NoDoubleOnClickListener {
        private CommunityTopic model;
        private int categegory;

        public IListener(int categegory, CommunityTopic model) {
            this.categegory = categegory;
            this.model = model;
        }

        @Override
        public void onNoDoubleClick(View v) {
            switch (categegory) {
                case 0:
                    delete(model);
                    break;
                case 1:
                    createDialog(model.getId());
                    break;
                case 2:
                    Intent intent = new Intent(mContext, NewOwnerCommentDetailActivity.class);
                    intent.putExtra("id", model.getId());
                    // Request code 3 returns to this fragment's onActivityResult once the detail
                    // screen finishes.
                    fragment.startActivityForResult(intent, 3);
                    break;
                case 3:
                    zan(model);
                    break;
                case 4:
                    share(model);
                    break;
            }
        }
    }

    /**
     * Asks for confirmation first, and only the confirm button sends a GET with the topic id in
     * the query. A result code of "0" or "1" counts as success: the topic is removed and the list
     * redrawn. Any other code shows the server's message, and JSON errors are only printed.
     */
    private void delete(final CommunityTopic model) {
        CustomAlertView.showAlertView(mContext, mContext.getResources()
                        .getString(R.string.tip_messgae), "是否删除该话题?",
                mContext.getResources().getString(R.string.sure_msg),
                new CustomAlertView.OnAlertViewClickListener() {

                    @Override
                    public void OnAlertViewClick() {
                        HttpUtils http = new HttpUtils();
                        // The path with the id is passed through webapi.getParam, which produces
                        // the final request URL.
                        final String url = webapi.getParam("/1.0/topic/deleteTopic?id=" + model.getId());
                        http.send(HttpRequest.HttpMethod.GET, url,
                                new RequestCallBack<String>() {

                                    @Override
                                    public void onFailure(HttpException arg0,
                                            String arg1) {
                                        dialog.dismiss();
                                        ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);
                                    }

                                    @Override
                                    public void onSuccess(
                                            ResponseInfo<String> arg0) {
                                        dialog.dismiss();
                                        String value = arg0.result.toString();
                                        try {
                                            // The status fields are read from the "result" object
                                            // of the response and wrapped in a ResultModel.
                                            JSONObject jobj = new JSONObject(value).optJSONObject("result");
                                            ResultModel resultModel = new ResultModel();
                                            resultModel.setDatas(jobj);
                                            // This check accepts both "0" and "1", while the
                                            // report and like handlers accept only "0".
                                            if (resultModel.getResultCode().equals("0") || resultModel.getResultCode().equals("1")) {
                                                ToastUtils.showShort(mContext, "成功删除话题");
                                                // Removes the first element equal to the clicked
                                                // topic, then redraws so the row disappears.
                                                list.remove(model);
                                                notifyDataSetChanged();
                                            } else {
                                                ToastUtils.showShort(mContext, resultModel.getResultMessage());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onStart() {
                                        // The loading dialog appears as the request starts and is
                                        // dismissed in whichever callback finishes it.
                                        dialog.show();
                                        super.onStart();
                                    }
                                });
                    }
                }, new String[] { "取消" }, null, true);
    }

    /**
     * The report dialog is built on the first call and kept in editdialog. Every call records the
     * topic id; later calls also clear the previous text before showing it again.
     */
    private void createDialog(final String id) {
        reportId = id;
        if (null == editdialog) {
            // The input box and the dialog are built only once; later calls take the else branch
            // and just clear the text.
            edit = new EditText(mContext);
            edit.setBackgroundResource(R.drawable.border_cancer_edit);
            // A local params with 10dp side and bottom margins, used for both the title and the
            // input box.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DeviceUtil.dip2px(mContext, 10);
            params.rightMargin = DeviceUtil.dip2px(mContext, 10);
            params.bottomMargin = DeviceUtil.dip2px(mContext, 10);

            TextView title = new TextView(mContext);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(0, DeviceUtil.dip2px(mContext, 10), 0, 0);
            title.setText(Html.fromHtml("<font color='#42a5ff'>输入举报内容</font>"));
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(title, params);
            ll.addView(edit, params);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The cancel button has no listener, so it only closes the dialog.
            builder.setView(ll).setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Empty input shows a prompt toast and sends nothing; the dialog still closes,
                    // as AlertDialog buttons dismiss it by default.
                    String code = edit.getText().toString();
                    if (code.equals("")) {
                        ToastUtils.showShort(mContext, "请填写举报内容");
                    } else {
                        // Uses the reportId field instead of the id captured on the first call, so
                        // the reused listener always reports the topic chosen most recently.
                        httpZhuBao(code, reportId);
                    }
                }
            });
            editdialog = builder.create();
        } else {
            edit.setText("");
        }
        editdialog.show();
    }

    /**
     * Sends the report as a POST with topic_id and content body parameters. The loading dialog is
     * shown here just before sending rather than in onStart. Only result code "0" counts as
     * success; any other code shows a generic failure toast.
     */
    private void httpZhuBao(String content, String id) {
        HttpUtils http = new HttpUtils();
        String url = webapi.postParam("/1.0/topic/complain");
        RequestParams params = new RequestParams();
        params.addBodyParameter("topic_id", id);
        params.addBodyParameter("content", content);
        dialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dialog.dismiss();
                try {
                    // The result code is read from the nested "result" object through ResultModel,
                    // as in delete.
                    JSONObject obj = new JSONObject(arg0.result).optJSONObject("result");
                    ResultModel resultmodel = new ResultModel();
                    resultmodel.setDatas(obj);
                    if (resultmodel.getResultCode().equals("0")) {
                        ToastUtils.showShort(mContext, "举报成功");
                    } else {
                        ToastUtils.showShort(mContext, "举报失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a POST with the topic id. When resultCode is "0", it logs the newLike analytics event,
     * copies good_num from the response's obj into the topic, and marks the topic liked only if
     * the message is exactly the like-success text; any other message clears the liked flag. The
     * list is redrawn whatever the code, as long as the JSON parses.
     */
    private void zan(final CommunityTopic model) {
        HttpUtils http = new HttpUtils();
        String url = webapi.postParam("/1.0/topic/clickGood");
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", model.getId());
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        String result = responseInfo.result.toString();
                        try {
                            JSONObject jsonobject = new JSONObject(result);

                            // The success check reads resultCode straight from the "result"
                            // object, without ResultModel.
                            JSONObject result_obj = jsonobject.optJSONObject("result");
                            if (result_obj.optString("resultCode").equals("0")) {
                                MobclickAgent.onEvent(mContext, "newLike");
                                String num = jsonobject.optJSONObject("obj")
                                        .optString("good_num");
                                // The count text is stored as received, and bindView shows it on
                                // the next redraw.
                                model.setPraiseNum(String.valueOf(num));
                                if (result_obj.optString("resultMessage").equals(
                                        "点赞成功")) {
                                    model.setZan(true);
                                } else {
                                    model.setZan(false);
                                }
                            }
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Sends a GET with the topic id and the community id from settings. Result code "0" logs the
     * newShare event and shows a thank-you alert; otherwise the server's message is shown in an
     * alert. Neither the topic nor the list is changed, so no redraw follows.
     */
    private void share(CommunityTopic model) {
        HttpUtils http = new HttpUtils();
        String community_id = setting.loadCommunityId();
        String url = webapi.getParam("/1.0/topic/shareNum?topic_id="
                + model.getId() + "&community_id=" + community_id);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                String result = responseInfo.result.toString();
                // The raw response is written to the log before it is parsed.
                LogUtil.e("TGA", result);
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    String resultmessage = jsonobject.optJSONObject("result")
                            .optString("resultMessage");
                    // The same "result" object is looked up again here to read the code that picks
                    // which alert to show.
                    if (jsonobject.optJSONObject("result").optString("resultCode").equals("0")) {
                        MobclickAgent.onEvent(mContext, "newShare");
                        CustomAlertView.showAlertView(mContext, "提示",
                                "谢谢您为分享功能投上了宝贵的一票", "确定", null, null, null, true);
                    } else {
                        CustomAlertView.showAlertView(mContext, "提示", resultmessage, "确定", null, null, null, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Opens the image viewer with the topic's URL list as "image_urls" and the tapped index as
     * "image_index". It starts from the context, not the fragment, so no result is expected back.
     */
    class ImageClick implements View.OnClickListener {
        ArrayList<String> imageModeList;
        int position;

        public ImageClick(ArrayList<String> imageModeList, int positon) {
            this.imageModeList = imageModeList;
            position = positon;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ViewPagerActivity.class);
            intent.putExtra("image_urls", imageModeList);
            intent.putExtra("image_index", position);
            mContext.startActivity(intent);
        }
    }

}

/*
 * Builds the rows of a community topic list and carries out each row's actions. bindView fills a
 * cached holder per row with the poster's avatar, name, time, text, an image grid laid out by
 * picture count, and the comment and like counts. It then attaches IListener instances that send
 * taps to delete, report, detail, like or share. Those actions send HTTP requests through xUtils
 * to URLs built by URLWebApi and share one loading dialog. On success some of them change topic
 * objects in the inherited list and call notifyDataSetChanged, so bindView redraws the rows from
 * the updated data.
 */
package com.melverel.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

/**
 * 我的话题adapter
 */
public class MyTopicAdapter extends CommonListAdapter {
    private Context mContext = null;
    private LayoutInflater mInflate = null;
    /**
     * Used as the layout params of every row container added to the picture grid, so each row of
     * thumbnails sits 5 dp below the row before it.
     */
    private LinearLayout.LayoutParams params = null;//图片显示用参数
    /**
     * Read for the signed-in user id under key "id" to choose between delete and report, and for
     * the community id sent with a share.
     */
    private ApplicationSetting setting;
    /**
     * One loading dialog shared by the delete, report, like and share requests; each callback
     * dismisses it on success and on failure.
     */
    private Dialog dialog;//加载对话框
    /**
     * Built lazily by createDialog on the first report and reused afterwards, together with edit.
     */
    private AlertDialog editdialog;//检举对话框
    private EditText edit;//检举dialog输入框
    /**
     * Read by the report dialog's confirm button when it sends the complaint.
     */
    private String reportId;//当前检举的话题id
    private URLWebApi webapi;

    /**
     * Leaves the inherited list as it is; getCount treats a null list as empty, so the adapter
     * shows no rows until a list is supplied.
     */
    public MyTopicAdapter(Context context) {
        mContext = context;
        setting = new ApplicationSetting(context);
        webapi = new URLWebApi(mContext);
        dialog = Tool.createLoadingDialog(mContext);
        /**
         * 图片显示用参数
         */
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceUtil.dip2px(mContext, 5);
        mInflate = LayoutInflater.from(mContext);
    }

    /**
     * Same setup as the other constructor, plus it stores the given list, which is the list delete
     * later removes topics from.
     */
    public MyTopicAdapter(Context context, List<CommunityTopic> list) {
        mContext = context;
        setting = new ApplicationSetting(context);
        webapi = new URLWebApi(mContext);
        dialog = Tool.createLoadingDialog(mContext);
        /**
         * 图片显示用参数
         */
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceUtil.dip2px(mContext, 5);
        mInflate = LayoutInflater.from(mContext);
        this.list = list;
    }

    /**
     * A null list counts as zero rows instead of throwing.
     */
    @Override
    public int getCount() {

        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    /**
     * The id is just the position, so after a delete every later row's id shifts down by one.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Uses the view holder pattern: a fresh row inflates item_newneighbor once and caches its
     * child views in the tag, and a recycled row takes them back from the tag. Because views are
     * reused, every field below is reset on each bind, and the picture grid is emptied before it
     * is rebuilt.
     */
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        CommentTopicsHolder commenttopicholder;
        if (convertView == null) {
            commenttopicholder = new CommentTopicsHolder();
            convertView = mInflate.inflate(R.layout.item_newneighbor, parent, false);
            commenttopicholder.user_image = (CircleImageView) convertView.findViewById(R.id.user_image);
            commenttopicholder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            commenttopicholder.linli_creat_time = (TextView) convertView.findViewById(R.id.linli_creat_time);
            commenttopicholder.tvPublishDetail = (TextView) convertView.findViewById(R.id.tvPublishDetail);
            commenttopicholder.tvCommunityOwnerName = (TextView) convertView.findViewById(R.id.tvCommunityOwnerName);
            commenttopicholder.pingjiashu = (TextView) convertView.findViewById(R.id.pingjiashu);
            commenttopicholder.linli_zan = (TextView) convertView.findViewById(R.id.linli_zan);
            commenttopicholder.picture_gridlayout = (LinearLayout) convertView.findViewById(R.id.picture_gridlayout);
            commenttopicholder.linli_fenxiang = (ImageButton) convertView.findViewById(R.id.linli_fenxiang);
            commenttopicholder.wuye_icon = (ImageView) convertView.findViewById(R.id.wuye_icon);
            convertView.setTag(commenttopicholder);
        } else {
            commenttopicholder = (CommentTopicsHolder) convertView.getTag();
        }
        // Elements of the inherited list are cast to CommunityTopic, so the list must hold only
        // that type.
        CommunityTopic community = (CommunityTopic) list.get(position);
        //是否是物业
        if (community.getIs_employee().equals("1")) {
            // The staff badge shows only when is_employee is exactly "1"; any other value hides it
            // with GONE, so it takes no space.
            commenttopicholder.wuye_icon.setVisibility(View.VISIBLE);
        } else {
            commenttopicholder.wuye_icon.setVisibility(View.GONE);
        }
        //自己的举报或者删除
        if (community.getUserId().equals(setting.getString("id", ""))) {
            // When the poster's id equals the stored user id, the action reads delete and uses
            // category 0; for anyone else it reads report and uses category 1. The text and the
            // listener are both replaced, so a recycled row never keeps the previous topic's
            // action.
            commenttopicholder.tv_delete.setText("删除");
            commenttopicholder.tv_delete.setOnClickListener(new IListener(0, community));
        } else {
            commenttopicholder.tv_delete.setText("举报");
            commenttopicholder.tv_delete.setOnClickListener(new IListener(1, community));
        }
        //头部图片
        DisplayImageOptions optins = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.log_img).build();
        // An empty URI shows log_img through the display options, and the failure callback sets
        // the same image, so missing and failed avatars look alike; the other three callbacks do
        // nothing.
        ImageLoader.getInstance().displayImage(community.getOwnerPhoto(), commenttopicholder.user_image, optins, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ((ImageView) view).setImageResource(R.drawable.log_img);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        //姓名
        commenttopicholder.tvCommunityOwnerName.setText(community.getOwnername());

        //发布时间
        commenttopicholder.linli_creat_time.setText(community.getCreateDate());

        //话题内容
        commenttopicholder.tvPublishDetail.setText(community.getOwnertopicontent());

        //图片
        commenttopicholder.picture_gridlayout.removeAllViews();
        ArrayList<String> images = community.getImages();
        LinearLayout children_ll = null;
        // Default thumbnail side for the three-column layout: screen width minus 93 dp, divided by
        // 3. For example, on a 1080 px screen where dip2px(93) gives 279, each side is (1080 -
        // 279) / 3 = 267 px.
        int width = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil.dip2px(mContext, 93)) / 3;
        // With a null or empty image list the grid stays empty, because it was cleared just above.
        if (images != null && images.size() != 0) {
            if (images.size() == 1) {
                // A single picture keeps its own proportions: wrap_content with adjustViewBounds
                // sizes the view to the image instead of a square cell.
                LinearLayout.LayoutParams oneParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView imageview = new ImageView(mContext);
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageview.setAdjustViewBounds(true);
                imageview.setLayoutParams(oneParams);
                ImageLoader.getInstance().displayImage(images.get(0), imageview);
                imageview.setOnClickListener(new ImageClick(images, 0));
                commenttopicholder.picture_gridlayout.addView(imageview);
            } else if (images.size() == 2 || images.size() == 4) {
                // Two or four pictures use two columns with a wider cell. On the same 1080 px
                // screen, with dip2px(88) giving 264, each side is (1080 - 264) / 2 = 408 px.
                width = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil.dip2px(mContext, 88)) / 2;

                LinearLayout.LayoutParams everyParams = new LinearLayout.LayoutParams(width, width);
                everyParams.rightMargin = DeviceUtil.dip2px(mContext, 5);
                for (int i = 0; i < images.size(); i++) {
                    // A new horizontal row starts at every even index, and children_ll carries
                    // over between iterations. Four pictures give rows [0,1] and [2,3]; two
                    // pictures give one row.
                    if (i % 2 == 0) {
                        children_ll = new LinearLayout(mContext);
                        children_ll.setOrientation(LinearLayout.HORIZONTAL);
                        commenttopicholder.picture_gridlayout.addView(children_ll,
                                params);
                    }
                    ImageView imageview = new ImageView(mContext);
                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    imageview.setLayoutParams(everyParams);
                    // The placeholder shows until ImageLoader replaces it with the downloaded
                    // picture.
                    imageview.setImageResource(R.drawable.default_pic);
                    ImageLoader.getInstance().displayImage(images.get(i), imageview);
                    imageview.setOnClickListener(new ImageClick(images, i));
                    children_ll.addView(imageview);
                }
            } else {
                // Three pictures, or five and more, use three square columns of the width computed
                // earlier. A new row starts at every index divisible by 3, so five pictures give
                // rows [0,1,2] and [3,4].
                LinearLayout.LayoutParams everyParams = new LinearLayout.LayoutParams(width, width);
                everyParams.rightMargin = DeviceUtil.dip2px(mContext, 5);
                for (int i = 0; i < images.size(); i++) {
                    if (i % 3 == 0) {
                        children_ll = new LinearLayout(mContext);
                        children_ll.setOrientation(LinearLayout.HORIZONTAL);
                        commenttopicholder.picture_gridlayout.addView(children_ll,
                                params);
                    }
                    ImageView imageview = new ImageView(mContext);
                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageview.setLayoutParams(everyParams);
                    imageview.setImageResource(R.drawable.default_pic);
                    ImageLoader.getInstance().displayImage(images.get(i), imageview);
                    imageview.setOnClickListener(new ImageClick(images, i));
                    children_ll.addView(imageview);
                }
            }
        }

        //评论和点赞数目
        if (community.getCommentNum() == null || community.getCommentNum().equals("") || community.getCommentNum().equals("null")) {
            // A null count, an empty string or the literal text "null" is shown as 0.
            commenttopicholder.pingjiashu.setText(0 + "");
        } else {
            commenttopicholder.pingjiashu.setText(community.getCommentNum());
        }

        // The hollow icon means not yet liked and the filled icon means liked. setBounds is needed
        // because setCompoundDrawables draws with the drawable's own bounds, which are otherwise
        // unset, so the icon would not appear.
        if (!community.isZan()) {
            Drawable leftdrawable = mContext.getResources().getDrawable(R.drawable.linli_icon1_zan_n);
            leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(),
                    leftdrawable.getMinimumHeight());
            commenttopicholder.linli_zan.setCompoundDrawables(leftdrawable, null,
                    null, null);
        } else {
            Drawable leftdrawable = mContext.getResources().getDrawable(R.drawable.linli_icon1_zan_s);
            leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(),
                    leftdrawable.getMinimumHeight());
            commenttopicholder.linli_zan.setCompoundDrawables(leftdrawable, null,
                    null, null);
        }
        // The like count is shown as stored on the topic; zan updates it from the server's
        // good_num.
        commenttopicholder.linli_zan.setText(community.getPraiseNum());

        // New listeners are made on every bind and each holds this row's topic, so a recycled view
        // always acts on the topic it currently shows. A tap on the row itself opens the detail
        // screen (category 2).
        commenttopicholder.linli_zan.setOnClickListener(new IListener(3, community));
        commenttopicholder.linli_fenxiang.setOnClickListener(new IListener(4, community));
        convertView.setOnClickListener(new IListener(2, community));
        return convertView;
    }

    /**
     * Caches the child views of one row so bindView does not look them up again when the row is
     * recycled.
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
     * One listener class for every row action; the category fixed at construction picks the branch
     * in onNoDoubleClick.
     */
    private class IListener extends NoDoubleOnClickListener {
        private int categegory;//0-删除，1-举报，2-话题详情，3-点赞，4-分享
        private CommunityTopic model;

        public IListener(int tag, CommunityTopic model) {
            this.categegory = tag;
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
                    // The detail screen gets only the topic id, under the extra "id".
                    Intent intent = new Intent(mContext, NewOwnerCommentDetailActivity.class);
                    intent.putExtra("id", model.getId());
                    mContext.startActivity(intent);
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
     * Asks for confirmation first; the request is sent only when the confirm button of the alert
     * is tapped, and cancel does nothing.
     */
    private void delete(final CommunityTopic model) {
        CustomAlertView.showAlertView(mContext, mContext.getResources().getString(
                R.string.tip_messgae), "是否删除该话题?", mContext.getResources().getString(
                R.string.sure_msg), new CustomAlertView.OnAlertViewClickListener() {

            @Override
            public void OnAlertViewClick() {
                HttpUtils http = new HttpUtils();
                // The topic id is sent as a GET query parameter, and URLWebApi.getParam builds the
                // full request URL from the path.
                String url = webapi.getParam("/1.0/topic/deleteTopic?id=" + model.getId());
                http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        // The loading dialog is closed and a toast is chosen from the exception
                        // code.
                        ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.dismiss();
                        String value = arg0.result.toString();
                        try {
                            JSONObject datas = new JSONObject(value);
                            JSONObject result = datas.optJSONObject("result");
                            ResultModel resultModel = new ResultModel();
                            resultModel.setDatas(result);
                            // A result code of "0" or "1" counts as a successful delete: the topic
                            // object is taken out of the list and the rows are redrawn. Any other
                            // code shows the server's resultMessage, and the list stays the same.
                            if (resultModel.getResultCode().equals("0") || resultModel.getResultCode().equals("1")) {
                                ToastUtils.showShort(mContext, "成功删除话题");
                                list.remove(model);
                                notifyDataSetChanged();
                            } else {
                                ToastUtils.showShort(mContext, resultModel.getResultMessage());
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON is only printed; the loading
                            // dialog has already been closed above, so the screen is not left
                            // blocked.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        // The loading dialog appears as the request begins and stays until a
                        // success or failure callback closes it.
                        dialog.show();
                        super.onStart();
                    }
                });
            }
        }, new String[]{"取消"}, null, true);
    }

    /**
     * 显示检举对话框
     */
    private void createDialog(final String id) {
        // Stored in a field on every call because the confirm listener is created only once, with
        // the first dialog. If it used the id from that first call, later reports would be sent
        // for the wrong topic.
        reportId = id;
        // The report dialog and its EditText are built together once and then reused. Later calls
        // clear the old text before showing it again.
        if (editdialog == null) {
            edit = new EditText(mContext);
            edit.setBackgroundResource(R.drawable.border_cancer_edit);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DeviceUtil.dip2px(mContext, 10);
            params.rightMargin = DeviceUtil.dip2px(mContext, 10);
            params.bottomMargin = DeviceUtil.dip2px(mContext, 10);
            //标题
            TextView title = new TextView(mContext);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(0, DeviceUtil.dip2px(mContext, 10), 0, 0);
            title.setText(Html.fromHtml("<font color='#42a5ff'>输入举报内容</font>"));
            //布局
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(title, params);
            ll.addView(edit, params);
            //对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(ll).setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Empty text shows a toast and sends nothing; any other text, including
                    // whitespace only, is posted with the id in reportId.
                    String code = edit.getText().toString();
                    if (code.equals("")) {
                        ToastUtils.showShort(mContext, "请填写举报内容");
                    } else {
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
     * 话题举报
     *
     * @param content 内容
     * @param id      话题id
     */
    private void httpZhuBao(String content, String id) {
        // Sends the topic id and the report text as POST body fields topic_id and content.
        HttpUtils http = new HttpUtils();
        String url = webapi.postParam("/1.0/topic/complain");
        RequestParams params = new RequestParams();
        params.addBodyParameter("topic_id", id);
        params.addBodyParameter("content", content);
        // The loading dialog is shown just before send, not in onStart, and both callbacks dismiss
        // it.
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
                    JSONObject datas = new JSONObject(arg0.result);
                    JSONObject result = datas.optJSONObject("result");
                    ResultModel resultModel = new ResultModel();
                    resultModel.setDatas(result);
                    // Only result code "0" counts as a successful report; any other code shows a
                    // generic failure toast instead of the server message.
                    if (resultModel.getResultCode().equals("0")) {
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
     * 点赞话题并统计
     */
    private void zan(final CommunityTopic model) {
        // Posts the topic id to clickGood; the server response then decides both the new count and
        // whether the topic is now liked.
        HttpUtils hUtils = new HttpUtils();
        String url = webapi.postParam("/1.0/topic/clickGood");
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", model.getId());
        hUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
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
            public void onSuccess(ResponseInfo<String> arg0) {
                dialog.dismiss();
                String result = arg0.result.toString();
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    JSONObject result_obj = jsonobject.optJSONObject("result");
                    // The topic is changed only when the result code is "0"; that case also
                    // records the analytics event "newLike".
                    if (result_obj.optString("resultCode").equals("0")) {
                        MobclickAgent.onEvent(mContext, "newLike");
                        JSONObject ojb = jsonobject.optJSONObject("obj");
                        // The new like count is read from good_num inside the response's "obj"
                        // object.
                        String num = ojb.optString("good_num");
                        model.setPraiseNum(String.valueOf(num));
                        // The liked state depends on the exact success message: that text marks
                        // the topic liked, and any other message on code "0" marks it not liked.
                        // The next bind shows the matching icon from isZan.
                        if (result_obj.optString("resultMessage").equals("点赞成功")) {
                            model.setZan(true);
                        } else {
                            model.setZan(false);
                        }
                    }
                    // The rows are redrawn after every response that parses, even when the result
                    // code was not "0".
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 分享话题
     */
    private void share(final CommunityTopic model) {
        // Reports a share to the server with the topic id and the community id loaded from
        // settings, both as GET query parameters.
        HttpUtils hUtils = new HttpUtils();
        String community_id = setting.loadCommunityId();
        String url = webapi.getParam("/1.0/topic/shareNum?topic_id=" + model.getId() + "&community_id=" + community_id);
        hUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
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
            public void onSuccess(ResponseInfo<String> arg0) {
                dialog.dismiss();
                String result = arg0.result.toString();
                // The raw response text is written to the log under the tag "TGA" before it is
                // parsed.
                LogUtil.e("TGA", result);
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    String resultmessage = jsonobject.optJSONObject("result").optString("resultMessage");
                    // Code "0" records the analytics event "newShare" and shows a thank-you alert;
                    // any other code shows the server's resultMessage in the same kind of alert.
                    if (jsonobject.optJSONObject("result").optString("resultCode").equals("0")) {
                        MobclickAgent.onEvent(mContext, "newShare");
                        CustomAlertView.showAlertView(mContext, "提示",
                                "谢谢您为分享功能投上了宝贵的一票", "确定", null, null,
                                null, true);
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
     * Holds a topic's whole image list and the index of one thumbnail, so a tap opens the viewer
     * at that picture.
     */
    class ImageClick implements View.OnClickListener {
        ArrayList<String> imageModeList;
        int position;

        public ImageClick(ArrayList<String> imageModeList, int positon) {
            this.imageModeList = imageModeList;
            this.position = positon;
        }

        @Override
        public void onClick(View v) {
            // The full URL list goes under "image_urls" and the tapped index under "image_index",
            // so the viewer can page through every picture of the topic.
            Intent intent = new Intent(mContext, ViewPagerActivity.class);
            intent.putExtra("image_urls", imageModeList);
            intent.putExtra("image_index", position);
            mContext.startActivity(intent);
        }
    }
}

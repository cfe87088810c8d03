/*
 * Binds TopicModel comments and replies from the inherited list into rows. It shows a delete
 * action on the current user's own entries and opens ReplyCommentActivity when a row is tapped.
 * Entries of type "1" show their author and content; other entries are drawn as "回复" + name + ":"
 * + content, with styled spans and an extra three-character marker when the reply comes from an
 * employee. Delete asks for confirmation, then posts the comment_id while a loading dialog is
 * shown. On success it removes the entry and its direct children from the list, refreshes the rows
 * and calls the optional DeleteListener.
 */
package com.melverel.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.melverel.R;
import com.melverel.main.ReplyCommentActivity;
import com.melverel.ui.entity.TopicModel;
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

import java.util.Iterator;

public class TopicDetailAdapter extends CommonListAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Current user's id, read once from ApplicationSetting at construction. It is compared with
     * author ids to decide whether the delete action is shown.
     */
    private String yonghuid;
    private URLWebApi webapi;
    /**
     * A single loading dialog, reused by every delete request.
     */
    private Dialog dialog;
    /**
     * Topic id passed to the reply screen as "topicpid".
     */
    private String topic_id;

    public TopicDetailAdapter(Context mContext, String topic_id) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        yonghuid = new ApplicationSetting(mContext).loadUser_id();
        dialog = Tool.createLoadingDialog(mContext);
        webapi = new URLWebApi(mContext);
        this.topic_id = topic_id;
    }

    @Override
    public View bindView(final int posistion, View convertView, ViewGroup parent) {

        OwnerCommentHolder holder;
        if (convertView == null) {
            holder = new OwnerCommentHolder();
            convertView = mInflater.inflate(R.layout.lv_item_comment_detail, parent,
                    false);
            holder.tvReplyOwner = (TextView) convertView
                    .findViewById(R.id.tvReplyOwner);
            holder.tvCommentTime = (TextView) convertView
                    .findViewById(R.id.tvCommentTime);
            holder.tvOwnerCommentDel = (TextView) convertView
                    .findViewById(R.id.tvOwnerCommentDel);
            holder.tvCommentContent = (TextView) convertView
                    .findViewById(R.id.tvCommentContent);
            holder.wuguanchu = (TextView) convertView.findViewById(R.id.wuguanchu);
            convertView.setTag(holder);
        } else {
            holder = (OwnerCommentHolder) convertView.getTag();
        }
        // Entries come from the list in CommonListAdapter. Each must be a TopicModel with non-null
        // type and is_employee, because equals is called on them.
        final TopicModel commentmodel = (TopicModel) list.get(posistion);

        // Type "1" rows show the author and the plain content. Every other type is drawn as a
        // reply.
        if (commentmodel.getType().equals("1")) {
            holder.tvReplyOwner.setText(commentmodel.getUserName());
            holder.tvCommentContent.setText(commentmodel.getUserPublishContent());
            if (commentmodel.getUserId().equals(yonghuid)) {
                holder.tvOwnerCommentDel.setVisibility(View.VISIBLE);
            } else {
                holder.tvOwnerCommentDel.setVisibility(View.GONE);
            }
            if (commentmodel.getIs_employee().equals("1")) {// 是否是物管人员
                holder.wuguanchu.setVisibility(View.VISIBLE);
            } else {
                holder.wuguanchu.setVisibility(View.GONE);
            }
        } else {
            if (commentmodel.getIs_employee().equals("1")) {// 是否是物管人员
                holder.wuguanchu.setVisibility(View.VISIBLE);
            } else {
                holder.wuguanchu.setVisibility(View.GONE);
            }
            StringBuilder sbreply;
            // Employee reply text is "回复" + name + "管理处" + ":" + content. The name spans 2 to n+2,
            // the marker spans n+2 to n+5 with a blue background, and the colon spans n+5 to n+6.
            // For a name "Li" (n=2) that gives 2–4, 4–7 and 7–8.
            if (commentmodel.getReply_is_employee() != null && commentmodel.getReply_is_employee().equals("1")) {
                sbreply = new StringBuilder();
                sbreply.append("回复").append(commentmodel.getUserName()).append("管理处").append(":").append(commentmodel.getReplyContent());
                SpannableString styledText = new SpannableString(sbreply.toString());
                // The name span is skipped for a null or empty name. A null name is still appended
                // as "null", and String.valueOf also gives "null" (length 4), so the later offsets
                // line up with the text.
                if (commentmodel.getUserName() != null && commentmodel.getUserName().length() > 0) {
                    styledText.setSpan(new TextAppearanceSpan(mContext, R.style.stype0), 2, commentmodel.getUserName().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                styledText.setSpan(new BackgroundColorSpan(0xFF389ae0), String.valueOf(commentmodel.getUserName()).length() + 2, String.valueOf(commentmodel.getUserName()).length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.stype1), String.valueOf(commentmodel.getUserName()).length() + 2, String.valueOf(commentmodel.getUserName()).length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvCommentContent.setText(styledText, TextView.BufferType.SPANNABLE);
                // setText copies the text into a new Spannable, so this colon span reaches the
                // view only through the second setText that follows.
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.stype0), String.valueOf(commentmodel.getUserName()).length() + 5, String.valueOf(commentmodel.getUserName()).length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvCommentContent.setText(styledText, TextView.BufferType.SPANNABLE);
            } else {
                // A non-employee reply has no marker, so the colon sits right after the name: for
                // "Li" the name spans 2–4 and the colon 4–5.
                sbreply = new StringBuilder();
                sbreply.append("回复").append(commentmodel.getUserName()).append(":").append(commentmodel.getReplyContent());
                SpannableString styledText = new SpannableString(sbreply.toString());
                if (commentmodel.getUserName() != null && commentmodel.getUserName().length() > 0) {
                    styledText.setSpan(new TextAppearanceSpan(mContext, R.style.stype0), 2, commentmodel.getUserName().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                styledText.setSpan(new TextAppearanceSpan(mContext, R.style.stype0), String.valueOf(commentmodel.getUserName()).length() + 2, String.valueOf(commentmodel.getUserName()).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvCommentContent.setText(styledText, TextView.BufferType.SPANNABLE);
            }
            // Reply rows show the replying user's full name, and delete visibility follows the
            // replying user's id instead of the author's id.
            holder.tvReplyOwner.setText(commentmodel.getReplyUserFullName());
            if (commentmodel.getReplyUserId().equals(yonghuid)) {
                holder.tvOwnerCommentDel.setVisibility(View.VISIBLE);
            } else {
                holder.tvOwnerCommentDel.setVisibility(View.GONE);
            }
        }
        holder.tvCommentTime.setText(commentmodel.getReplytime());
        // Each bind attaches a new listener holding this row's model, so confirming deletes the
        // entry currently shown.
        holder.tvOwnerCommentDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示").setMessage("是否删除?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int which) {
                                delComment(commentmodel);
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        // Tapping a row opens the reply screen. NoDoubleOnClickListener stands between the tap and
        // the handler.
        convertView.setOnClickListener(new ReplyClickListener(mContext, commentmodel));
        return convertView;
    }

    /**
     * Removes entries whose comment_pid equals the model's comment_id, using the iterator so
     * removal during the walk is allowed. Only direct children go: an entry that replies to one of
     * those children stays. Every entry needs a non-null comment_pid.
     */
    public void deleteChildren(TopicModel model) {
        if (model != null) {
            if (list != null) {
                Iterator<TopicModel> iterator = list.iterator();
                while (iterator.hasNext()) {
                    TopicModel topicmodel = iterator.next();
                    if (topicmodel.getComment_pid().equals(model.getComment_id())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * The dialog is shown before the request is sent and dismissed in both the success and the
     * failure callback.
     */
    private void delComment(final TopicModel model) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("comment_id", model.getComment_id());
        String url = webapi.postParam("/1.0/topic/deleteComment");
        dialog.show();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Removal follows any response the HTTP layer reports as successful; the response
                // body is not read.
                dialog.dismiss();
                if (list != null) {
                    // The entry is removed first, then its direct children. The refresh and the
                    // DeleteListener call follow.
                    list.remove(model);
                    deleteChildren(model);
                }
                notifyDataSetChanged();
                if (deleteListener != null) {
                    deleteListener.deleteCallBack();
                }
                ToastUtils.showShort(mContext, "删除成功");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                // Failure leaves the list unchanged and shows a toast chosen from the exception
                // code.
                ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);
            }
        });
    }

    /**
     * Opens ReplyCommentActivity with the topic id and the tapped entry's comment_id, for result
     * with request code 1. The context must be an Activity.
     */
    private class ReplyClickListener extends NoDoubleOnClickListener {
        private Context context;
        private TopicModel model;

        public ReplyClickListener(Context context, TopicModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public void onNoDoubleClick(View v) {
            Intent intent = new Intent(context, ReplyCommentActivity.class);
            intent.putExtra("topicpid", topic_id);
            intent.putExtra("comment_pid", model.getComment_id());//被回复评论的Id
            ((Activity) context).startActivityForResult(intent, 1);
        }
    }


    private class OwnerCommentHolder {
        public TextView tvReplyOwner, tvCommentTime, tvOwnerCommentDel, tvCommentContent, wuguanchu;
    }

    /**
     * Optional listener; it is called after a successful delete only when it is non-null.
     */
    private DeleteListener deleteListener;

    public DeleteListener getDeleteListener() {
        return deleteListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener {
        public void deleteCallBack();
    }
}

/*
 * Binds notice entries to list rows and lets the user open the related topic or delete an entry.
 * bindView fills each row from a NoticeModel: image or text content depending on is_image, and a
 * like icon or comment text depending on type. A long press opens SelectPopWindow, whose delete
 * button calls deleteReply. A successful delete calls the OnUpdateNotice listener so its owner can
 * reload the data.
 */
package com.melverel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.components.CircularImage;
import com.melverel.main.NewOwnerCommentDetailActivity;
import com.melverel.me.model.NoticeModel;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAdapter extends CommonListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private OnUpdateNotice listener;


    public NoticeAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        final NoticeHolder noticeHolder;
        // A new row inflates item_my_notice and caches its views in a NoticeHolder tag; recycled
        // rows reuse it, so each bind sets every view's visibility again.
        if (convertView == null) {
            noticeHolder = new NoticeHolder();
            convertView = mInflater.inflate(R.layout.item_my_notice, parent, false);

            noticeHolder.imgUser = (CircularImage) convertView.findViewById(R.id.imgUser);
            noticeHolder.imgContent = (ImageView) convertView.findViewById(R.id.imgContent);
            noticeHolder.imgZan = (ImageView) convertView.findViewById(R.id.imgZan);
            noticeHolder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            noticeHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            noticeHolder.tvTittle = (TextView) convertView.findViewById(R.id.tvTittle);
            noticeHolder.tvCommen = (TextView) convertView.findViewById(R.id.tvCommen);
            convertView.setTag(noticeHolder);
        } else {
            noticeHolder = (NoticeHolder) convertView.getTag();
        }
        final NoticeModel model = (NoticeModel) list.get(position);
        ImageLoader.getInstance().displayImage(model.getHead_portrait(), noticeHolder.imgUser);
        // getString turns null or "null" values into blank text instead of showing them.
        noticeHolder.tvTime.setText(getString(model.getCreate_time()));
        noticeHolder.tvTittle.setText(getString(model.getUser_name()));
        // is_image "1" means content is an image address loaded into imgContent; any other value
        // shows content as text.
        if (getString(model.getIs_image()).equals("1")) {
            noticeHolder.tvText.setVisibility(View.GONE);
            noticeHolder.imgContent.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(model.getContent(), noticeHolder.imgContent);
        } else {
            noticeHolder.tvText.setVisibility(View.VISIBLE);
            noticeHolder.imgContent.setVisibility(View.GONE);
            noticeHolder.tvText.setText(getString(model.getContent()));
        }
        // Type "2" shows the like icon in place of the comment text.
        if (getString(model.getType()).equals("2")) {
            noticeHolder.tvCommen.setVisibility(View.GONE);
            noticeHolder.imgZan.setVisibility(View.VISIBLE);
        } else {
            noticeHolder.tvCommen.setVisibility(View.VISIBLE);
            noticeHolder.imgZan.setVisibility(View.GONE);
            noticeHolder.tvCommen.setText(getString(model.getComment()));
        }
        // Returning true consumes the long press, so the ordinary click does not also open the
        // detail screen.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {
                SelectPopWindow window = new SelectPopWindow(mContext, model.getId());
                window.showAtLocation(v, Gravity.CENTER, 0, 0);
                return true;
            }
        });
        convertView.setOnClickListener(new IListener(model));
        return convertView;
    }


    /**
     * Null and the literal text "null" both become ""; any other string, including "", comes back
     * unchanged.
     */
    public static String getString(String str) {
        if (str == null || str.equals("null")) {
            return "";
        }
        return str;
    }

    class NoticeHolder {
        CircularImage imgUser;
        ImageView imgContent, imgZan;
        TextView tvText, tvTime, tvCommen, tvTittle;
    }

    /**
     * Full-window popup holding a delete button for one notice id, shown centered over the
     * long-pressed row.
     */
    class SelectPopWindow extends PopupWindow {

        private Context mContext = null;
        private View popupWindow_view = null;

        @SuppressWarnings("deprecation")
        public SelectPopWindow(Context context, final String id) {
            super(context);
            mContext = context;
            // 0xB0000000 is ARGB translucent black, dimming the screen behind the popup.
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            popupWindow_view = inflater.inflate(R.layout.select_popwindow_notice,
                    null);
            setContentView(popupWindow_view);
            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            // Being focusable lets the popup take input, so the back key closes it.
            setFocusable(true);
            setBackgroundDrawable(dw);
            Button btnDelect = (Button) popupWindow_view.findViewById(R.id.btnDelect);
            btnDelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the delete request is sent.
                    dismiss();
                    deleteReply(id);

                }
            });
            // Touches the delete button does not take reach this root view and close the popup;
            // returning false lets the event go on.
            popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });
        }
    }

    /**
     * Sends a GET to deleteReply with the notice id. On resultCode "0" it toasts success and calls
     * listener.NoticeUpdate() with no null check, so setOnCheckedChanged must be called before a
     * delete can succeed. Other codes toast the server message; a network failure toasts from the
     * exception code.
     */
    private void deleteReply(String id) {
        final Dialog deletedialog = Tool.createLoadingDialog(mContext);
        HttpUtils http = new HttpUtils();
        URLWebApi webApi = new URLWebApi(mContext);
        String url = webApi.getByParm("/1.0/topic/deleteReply", "id=" + id);
        LogUtil.e("url", url + "");
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                deletedialog.dismiss();
                ToastUtils.HttpToast(arg0.getExceptionCode(), mContext, 0);

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                deletedialog.dismiss();
                String s = arg0.result;
                ResultModel resultModel = new ResultModel();
                try {
                    JSONObject obj = new JSONObject(s);
                    JSONObject result = obj.optJSONObject("result");
                    resultModel.setDatas(result);
                    if ("0".equals(resultModel.getResultCode())) {
                        ToastUtils.showShort(mContext, "删除成功");
                        listener.NoticeUpdate();

                    } else {
                        ToastUtils.showShort(mContext, resultModel.getResultMessage());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the detail screen for the notice's topic_id, not for the notice's own id.
     */
    class IListener implements View.OnClickListener {
        NoticeModel model;

        public IListener(NoticeModel model) {
            this.model = model;
        }


        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, NewOwnerCommentDetailActivity.class);
            intent.putExtra("id", model.getTopic_id());
            mContext.startActivity(intent);
        }
    }
    /**
     * 接口回调
     */
    public interface OnUpdateNotice {
        /**
         * The adapter's owner implements this to reload notices after a delete succeeds.
         */
        void NoticeUpdate();
    }

    /**
     * 接口回调
     */
    public void setOnCheckedChanged(OnUpdateNotice listener) {
        // Stores the callback deleteReply calls after a successful delete.
        this.listener = listener;
    }
}

/*
 * Shows the detail of one repair record, fetched from the server by the id in the Intent's "model"
 * extra, and lets the reporting user rate it. onCreate picks the audio cache folder and the
 * hassdcard flag, then initViews builds the list header and calls GetData. A successful fetch
 * replaces model, initData fills the header and starts the voice downloads, and updateStatus
 * removes matching unread rows from the local database. Each VoiceModel's download state (1 done,
 * 2 downloading, 3 failed) and its HttpHandler are shared by the download callbacks, the play
 * buttons and finish(), which cancels unfinished downloads and deletes their files.
 */
package com.melverel.ComplaintsAndRepair;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.photoview.ViewPagerActivity;
import com.melverel.ui.entity.VoiceModel;
import com.melverel.ui.entity.VoiceRepairModel;
import com.melverel.util.NewPlayMusicUtils;
import com.melverel.util.RecorderAACUtils;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairInfoActivity extends CommonActivity {
    /**
     * The list gets an empty ArrayAdapter, so it only serves as a scrolling host for the header
     * view that holds all the content.
     */
    private RefreshListView listView = null;
    private LinearLayout hearderViewLayout = null;
    private Context mContext = null;
    private VoiceRepairModel model;
    private TextView tvRServiceTime;
    private TextView tvaddress;
    private TextView tvphone;
    private TextView tvcategory;
    private TextView tvName;
    private TextView createtime;
    private TextView content;
    private TextView tvInfo;
    private TextView result;
    private TextView userfankui;
    private TextView fankuiyijian;
    private LinearLayout imageslin;
    private LinearLayout voiceslin;
    private LinearLayout chuli_lin;
    private LinearLayout userfankui_ll;
    private LinearLayout fankuiyijian_ll;
    /**
     * Side of each square thumbnail: a quarter of the screen width after 10dp is taken off. For
     * example, 1080px wide at density 3 gives (1080 - 30) / 4 = 262px.
     */
    private int imageWidth;
    private URLWebApi webApi;
    private RadioButton btn_pingjia;
    private RadioButton btn_pingjiatrue;
    private EditText edit;
    private Button btn_sure;
    private RelativeLayout pingjia_rela;
    /**
     * Evaluation value sent as evaluate_state: "1" for satisfied, "-1" for unsatisfied. It starts
     * at "1", so confirming without tapping either radio button sends satisfied.
     */
    private String type = "1";
    private Dialog loadingdialog;
    private NewPlayMusicUtils mplayVoiceUtils;
    /**
     * Set to false in onCreate when external storage is not mounted or there is no external cache
     * dir. In that case no download starts and each play button is disabled.
     */
    private boolean hassdcard = true;
    /**
     * Default folder under the storage root, used only until onCreate switches to the app's
     * external cache dir. Each clip is stored here under the last path segment of its URL.
     */
    String dirpath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/示例应用/download/audio";
    private DbUtils db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_info);
        // This must run before initViews, because the fetch it starts leads to createVoiceView and
        // loadVoiceData, which read dirpath and hassdcard.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (getExternalCacheDir() != null) {
                dirpath = getExternalCacheDir().getAbsolutePath() + "/示例应用/download/audio";
            } else {
                hassdcard = false;
                ToastUtils.showShort(RepairInfoActivity.this, "空间不足");
            }
        } else {
            hassdcard = false;
            ToastUtils.showShort(RepairInfoActivity.this, "SD卡已卸载或不存在");
        }

        set_Title("语音详情");
        initViews();
        initEvents();
    }

    /**
     * 更新消息已读状态
     */
    private void updateStatus() {
        // Clears the local unread marker for this record. It deletes every Complain row with type
        // "2" whose complain_id equals the model id, and sets the model's isRead to 0. A
        // DbException is only printed, and the rows are left in place.
        List<Complain> list = new ArrayList<Complain>();
        db = DbUtils.create(RepairInfoActivity.this);
        if (model != null) {
            try {
                list = db.findAll(Complain.class);
                if (list != null) {
                    for (int a = 0; a < list.size(); a++) {
                        if (list.get(a).getType().equals("2") && list.get(a).getComplain_id().equals(model.getId())) {
                            model.setIsRead(0);
                            db.delete(Complain.class, WhereBuilder.b("id", "=", list.get(a).getId()));
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds the local path for each clip. For example, URL ".../voice/123.aac" gives dirpath +
     * "/123.aac"; a URL without "/" keeps the whole string, because lastIndexOf returns -1. A
     * download starts only when the file is missing and storage is usable. Otherwise the clip is
     * marked 1, including when storage is unusable, and its play button is then disabled by
     * createVoiceView.
     */
    private void loadVoiceData() {
        if (model != null && model.getVoice() != null) {
            List<VoiceModel> list = model.getVoice();
            File file = new File(dirpath);
            if (!file.exists()) {
                file.mkdirs();
            }
            for (int a = 0, len = list.size(); a < len; a++) {
                String url = list.get(a).getUrl();
                String name = url.substring(url.lastIndexOf("/") + 1);
                String target = dirpath + "/" + name;
                File targetfile = new File(target);
                if (!targetfile.exists() && hassdcard) {
                    // 下载
                    loadVoice(url, target, list.get(a));
                } else {
                    list.get(a).setIsDownload(1);
                }
                LogUtil.e("IsDownload", "IsDownload=" + list.get(a).getIsDownload());
            }
        }
    }

    // 下载声音
    private void loadVoice(String url, final String target, final VoiceModel targetmodel) {
        HttpUtils http = new HttpUtils();
        HttpHandler<File> httphandlerfile = http.download(url, target, true, true, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                targetmodel.setIsDownload(1);// 1成功,2正在下载,3失败
                LogUtil.e("IsDownload", "IsDownload=" + targetmodel.getIsDownload());
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                targetmodel.setIsDownload(3);
                LogUtil.e("IsDownload", "IsDownload=" + targetmodel.getIsDownload());
            }

            @Override
            public void onStart() {
                super.onStart();
                targetmodel.setIsDownload(2);
                LogUtil.e("IsDownload", "IsDownload=" + targetmodel.getIsDownload());
            }
        });
        // The handler is kept on the clip so that finish() can cancel a download that is still
        // running.
        targetmodel.setMhttphandler(httphandlerfile);
    }

    /**
     * Posts the rating (evaluate_state from type, evaluate_note, the record id and type "2"). The
     * loading dialog shows on start and is dismissed on failure and after any success response,
     * even one that fails to parse.
     */
    private void UpdateDates(final String comment) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("evaluate_state", type);
        params.addBodyParameter("evaluate_note", comment);
        params.addBodyParameter("id", model.getId());
        params.addBodyParameter("type", "2");
        String url = webApi.postParam("/1.0/complain/complainComment");
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadingdialog.dismiss();
                ToastUtils.HttpToast(arg0.getExceptionCode(), RepairInfoActivity.this, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String s = arg0.result;
                JSONObject obj;
                try {
                    obj = new JSONObject(s);
                    // The response must contain a "result" object holding resultCode and
                    // resultMessage. Its message is shown as a toast whether or not the code is
                    // "0".
                    String resultCode = obj.optJSONObject("result").getString("resultCode");
                    if ("0".equals(resultCode)) {
                        pingjia_rela.setVisibility(View.GONE);
                        tvInfo.setText("已处理，已经评价");
                        fankuiyijian_ll.setVisibility(View.VISIBLE);
                        Intent intnet = new Intent();
                        if (type.equals("1")) {
                            intnet.putExtra("evaluate_state", "满意");
                            userfankui.setText("满意");
                        } else if (type.equals("-1")) {
                            intnet.putExtra("evaluate_state", "不满意");
                            userfankui.setText("不满意");
                        }

                        intnet.putExtra("evaluate_note", comment);


                        fankuiyijian.setText(comment);
                        // The activity result code is the record id parsed as an int, so a
                        // non-numeric id throws here. The extras carry the rating label and note,
                        // so the caller can update its own row.
                        setResult(Integer.valueOf(model.getId()), intnet);
                    }
                    ToastUtils.showShort(RepairInfoActivity.this, obj.optJSONObject("result").getString("resultMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingdialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingdialog.show();

            }

        });

    }

    /**
     * The inherited onclick listener is attached to both radio buttons and the confirm button.
     */
    private void initEvents() {
        btn_pingjiatrue.setOnClickListener(onclick);
        btn_pingjia.setOnClickListener(onclick);
        btn_sure.setOnClickListener(onclick);

    }

    /**
     * Order matters here. The model, webApi and loadingdialog must exist before GetData, whose
     * onStart shows the dialog. Every header view must also be looked up first, because the fetch
     * callbacks fill them.
     */
    private void initViews() {
        webApi = new URLWebApi(this);
        mContext = this;
        mplayVoiceUtils = new NewPlayMusicUtils(this);
        model = (VoiceRepairModel) getIntent().getSerializableExtra("model");
        // Four thumbnails fit per row: the 10dp taken off leaves room for the 2dp left margin each
        // image gets in createImageView.
        imageWidth = (DeviceUtil.getScreenWidth(this) - DeviceUtil.dip2px(this, 10)) / 4;
        loadingdialog = Tool.createLoadingDialog(this);
        listView = (RefreshListView) findViewById(R.id.list_view);
        hearderViewLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.item_repair_info_head, null);
        tvName = (TextView) hearderViewLayout.findViewById(R.id.tvName);
        createtime = (TextView) hearderViewLayout.findViewById(R.id.tvcreateDate);
        content = (TextView) hearderViewLayout.findViewById(R.id.tvcontent);
        imageslin = (LinearLayout) hearderViewLayout.findViewById(R.id.imageslin);
        voiceslin = (LinearLayout) hearderViewLayout.findViewById(R.id.voiceslin);
        tvInfo = (TextView) hearderViewLayout.findViewById(R.id.tvInfo);
        result = (TextView) hearderViewLayout.findViewById(R.id.result);
        userfankui = (TextView) hearderViewLayout.findViewById(R.id.userfankui);
        fankuiyijian = (TextView) hearderViewLayout.findViewById(R.id.fankuiyijian);
        chuli_lin = (LinearLayout) hearderViewLayout.findViewById(R.id.chuli_lin);
        userfankui_ll = (LinearLayout) hearderViewLayout.findViewById(R.id.userfankui_ll);
        fankuiyijian_ll = (LinearLayout) hearderViewLayout.findViewById(R.id.fankuiyijian_ll);
        // 评价
        btn_pingjia = (RadioButton) hearderViewLayout.findViewById(R.id.btn_pingjia);
        btn_pingjiatrue = (RadioButton) hearderViewLayout
                .findViewById(R.id.btn_pingjiatrue);
        edit = (EditText) hearderViewLayout.findViewById(R.id.pingjia_edit);
        btn_sure = (Button) hearderViewLayout.findViewById(R.id.sure);
        tvaddress = (TextView) hearderViewLayout.findViewById(R.id.tvaddress);
        tvphone = (TextView) hearderViewLayout.findViewById(R.id.tvphone);
        tvcategory = (TextView) hearderViewLayout.findViewById(R.id.tvcategory);
        tvRServiceTime = (TextView) hearderViewLayout.findViewById(R.id.tvRServiceTime);
        pingjia_rela = (RelativeLayout) hearderViewLayout.findViewById(R.id.pingjia_rela);
        // The header is added before setAdapter. The adapter stays empty, so the header is the
        // only visible content.
        listView.addHeaderView(hearderViewLayout);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);
        listView.setAdapter(arrayAdapter);
        GetData();
    }

    /**
     * The Intent's model only supplies the id. GET /1.0/complain/view with id and type=2 returns
     * the full record. If model is null, nothing is requested and the header stays blank.
     */
    private void GetData() {
        if (model != null) {
            HttpUtils http = new HttpUtils();
            String url = webApi.getParamById("/1.0/complain/view", "id=" + model.getId() + "&type=2");
            LogUtil.e("url", url);
            http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    loadingdialog.dismiss();
                    ToastUtils.HttpToast(arg0.getExceptionCode(), RepairInfoActivity.this, 0);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    loadingdialog.dismiss();
                    String s = arg0.result;
                    JSONObject obj;
                    try {
                        obj = new JSONObject(s);
                        String resultCode = obj.optJSONObject("result").getString("resultCode");
                        if ("0".equals(resultCode)) {
                            if (obj.optJSONObject("obj") != null) {
                                // A fresh VoiceRepairModel replaces the Intent's one. The voice
                                // download states and handlers therefore belong to these new
                                // VoiceModel objects, which initData renders before updateStatus
                                // runs.
                                model = new VoiceRepairModel();
                                model.setDatas(obj.optJSONObject("obj"));
                                initData();
                                updateStatus();

                            }
                        } else {
                            // A non-"0" resultCode only shows the server message, and the header
                            // keeps its empty views.
                            ToastUtils.showShort(RepairInfoActivity.this, obj.optJSONObject("result").getString("resultMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    loadingdialog.show();
                }

            });
        }
    }

    /**
     * Fills the header from model. The rating form appears only for state "3" when the record's
     * user_id equals the "id" stored in sharedPreferences. The result, note and rating rows appear
     * only when their values are non-empty. Voice downloads start last, after their tiles exist.
     */
    private void initData() {
        if (model != null) {
            tvName.setText(model.getUser_name());
            createtime.setText(model.getAppointment_time());
            content.setText(model.getContent());
            tvaddress.setText(model.getContent_address());
            tvphone.setText(model.getMobile());
            tvcategory.setText(model.getTheme_type_mean());
            if (model.getImages() != null) {
                for (int a = 0; a < model.getImages().size(); a++) {
                    createImageView(model.getImages().get(a), a);
                }
            }
            if (model.getVoice() != null && model.getVoice().size() > 0) {
                for (int a = 0; a < model.getVoice().size(); a++) {
                    createVoiceView(model.getVoice().get(a));
                }
            }
            tvInfo.setText(model.getState_text());
            String state = model.getState();
            LogUtil.e("state", state);
            // 已处理
            if ("3".equals(state) && model.getUser_id().equals(sharedPreferences.getString("id", ""))) {
                userfankui_ll.setVisibility(View.VISIBLE);
                pingjia_rela.setVisibility(View.VISIBLE);
            }
        }
        if (model.getResult() != null && !model.getResult().equals("")) {
            chuli_lin.setVisibility(View.VISIBLE);
            result.setText(model.getResult());
        }
        if (!(model.getEvaluate_note() == null) && !model.getEvaluate_note().equals("")) {
            fankuiyijian_ll.setVisibility(View.VISIBLE);
            fankuiyijian.setText(model.getEvaluate_note());
        }
        if (!(model.getEvaluate_state() == null) && !model.getEvaluate_state().equals("")) {
            userfankui_ll.setVisibility(View.VISIBLE);
            userfankui.setText(model.getEvaluate_state());

        }
        // A repair-type theme labels the time row as an appointment time; any other theme, or
        // none, labels it as an occurrence time.
        if (!(model.getTheme_type() == null) && model.getTheme_type().equals("报修")) {
            tvRServiceTime.setText("预约时间");
        } else {
            tvRServiceTime.setText("发生时间");
        }
        // 加载语音
        loadVoiceData();
    }

    /**
     * Adds one voice tile, a third of the screen wide and 50dp high, with its delete button
     * hidden. The parameter shadows the model field, so inside this method model is the clip. A
     * tap acts on the clip's state: 1 plays the local file, 3 shows a toast and downloads again, 2
     * shows a loading toast, and any other value does nothing.
     */
    private void createVoiceView(final VoiceModel model) {
        View view = LayoutInflater.from(this).inflate(R.layout.voice_number, null);
        final TextView voice_time_tv = (TextView) view.findViewById(R.id.voice_time_tv);
        voice_time_tv.setText(model.getVoice_time() + "''");
        ImageButton voice_delete = (ImageButton) view.findViewById(R.id.voice_delete);
        final ImageButton voice_second_img = (ImageButton) view.findViewById(R.id.voice_second_img);
        voice_delete.setVisibility(View.GONE);
        if (!hassdcard) {
            voice_second_img.setEnabled(false);
        }
        voice_second_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = model.getUrl();
                String name = url.substring(url.lastIndexOf("/") + 1);
                String target = dirpath + "/" + name;
                LogUtil.e("IsDownload", "IsDownload=" + model.getIsDownload());
                // The target path is rebuilt the same way as in loadVoiceData, so a tap plays the
                // same file that was downloaded.
                if (model.getIsDownload() == 1) {
                    mplayVoiceUtils.startPlay(target,
                            new RecorderAACUtils.onStartPlayListenet() {

                                @Override
                                public void onStartPlay(boolean isplay) {
                                    if (isplay) {
                                        // The background is switched to the voice_play resource
                                        // before getBackground() is cast. That resource must be an
                                        // animation list for the AnimationDrawable cast to work.
                                        // When playback stops, the tile returns to the blank
                                        // image.
                                        voice_second_img
                                                .setBackgroundResource(R.anim.voice_play);
                                        // 通过REsource文件夹下的Xml文件实现
                                        AnimationDrawable drawable = (AnimationDrawable) voice_second_img
                                                .getBackground();
                                        drawable.start();
                                    } else {
                                        if (voice_second_img != null) {
                                            voice_second_img
                                                    .setBackgroundResource(R.drawable.voice_blank);
                                        }
                                    }
                                }
                            });
                } else if (model.getIsDownload() == 3) {
                    ToastUtils.showShort(mContext, "加载失败,正在重新加载");
                    // 失败
                    loadVoice(url, target, model);
                } else if (model.getIsDownload() == 2) {
                    ToastUtils.showShort(mContext, "加载中...");
                    // 正在加载....
                }
            }
        });
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(this) / 3,
                DeviceUtil.dip2px(this, 50));
        voiceslin.addView(view, params1);
    }

    /**
     * Stops playback, then walks every clip. Clips not in state 1 have their download cancelled
     * and their file deleted, so partial or failed files are not left in the folder and are
     * downloaded again next time. Finished clips only drop their handler.
     */
    @Override
    public void finish() {
        if (mplayVoiceUtils != null) {
            mplayVoiceUtils.stopPlay();
        }
        for (int a = 0; model != null && model.getVoice() != null && a < model.getVoice().size(); a++) {
            VoiceModel voicemodel = model.getVoice().get(a);
            LogUtil.e("IsDownload", "IsDownload=" + voicemodel.getIsDownload());
            if (voicemodel.getIsDownload() != 1) {
                HttpHandler<File> httphandler = voicemodel.getMhttphandler();
                if (httphandler != null) {
                    // Cancel is called only while the handler is in none of the three end states
                    // (cancelled, success, failure).
                    if (httphandler.getState() != HttpHandler.State.CANCELLED && httphandler.getState() != HttpHandler.State.SUCCESS && httphandler.getState() != HttpHandler.State.FAILURE) {
                        httphandler.cancel(true);
                    }
                }
                //移除文件
                String url = voicemodel.getUrl();
                String name = url.substring(url.lastIndexOf("/") + 1);
                String target = dirpath + "/" + name;
                File targetfile = new File(target);
                if (targetfile.exists()) {
                    targetfile.delete();
                }
            } else {
                voicemodel.setMhttphandler(null);
            }
        }
        super.finish();
    }

    /**
     * Adds a square thumbnail with a 2dp left margin, loaded through ImageLoader. A tap opens
     * ViewPagerActivity with the full image list and index i, so the preview starts at the tapped
     * image. getImages() must return an ArrayList, or the cast throws.
     */
    private void createImageView(String path, final int i) {
        ImageView image = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        params.leftMargin = DeviceUtil.dip2px(RepairInfoActivity.this, 2);
        image.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(path, image);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 图片预览
                Intent intent = new Intent(mContext, ViewPagerActivity.class);
                intent.putExtra("image_urls",
                        (ArrayList<String>) model.getImages());
                intent.putExtra("image_index", i);
                mContext.startActivity(intent);
            }
        });
        imageslin.addView(image);
    }

    /**
     * Taps on the two radio buttons only change type; the last one tapped wins. The confirm button
     * sends the note text with the current type through UpdateDates.
     */
    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        if (v == btn_pingjia) {
            type = "-1";
        } else if (v == btn_pingjiatrue) {
            type = "1";
        } else if (v == btn_sure) {
            String comment = edit.getText().toString();
            UpdateDates(comment);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name started here must match the one ended in onPause, so that each visit is
        // counted once.
        MobclickAgent.onPageStart("Meyjbx2");// 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This ends the page started in onResume, under the same name.
        MobclickAgent.onPageEnd("Meyjbx2");
        MobclickAgent.onPause(this);
    }
}

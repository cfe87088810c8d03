/*
 * Collects a voice repair or suggestion request and submits it. The user records audio clips, can
 * attach photos, picks a type in the spinner and sets a date and time, then everything goes out in
 * one multipart POST. Finished recordings reach createNewVoice, which adds a clip row and appends
 * the path to voicepath; photo paths reach picpath through onActivityResult. The spinner sets
 * mtype, which decides which of two calendars the pickers edit and which time rule check applies.
 * upload reads the form fields, voicepath and picpath, and closes the screen when the server
 * answers with result code "1" or "2".
 */
package com.melverel.ComplaintsAndRepair;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.ComplaintsAndRepair.NewComplainAndRepairActivity.Mtype;
import com.melverel.R;
import com.melverel.adapter.PainImageAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.components.CustomGridView;
import com.melverel.components.RecordButton;
import com.melverel.components.VoiceScrollView;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.Bimp;
import com.melverel.util.BitmapUtil;
import com.melverel.util.MatcherUtil;
import com.melverel.util.NewPlayMusicUtils;
import com.melverel.util.RecorderAACUtils;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音报修
 */
public class VoiceActivity extends CommonActivity{
    private TextView tv_yuyueday, tv_yuyuetime,tv_name;
    private EditText etPhone, etPublicContent;
    /**
     * cal holds the moment the screen was built and is never changed afterwards. baoxiucal is the
     * repair appointment and starts two hours after that moment. yijiancal is the suggestion
     * occurrence time and starts at that moment. check compares both against cal.
     */
    private Calendar cal,baoxiucal,yijiancal;
    private Dialog dialog;
    private PainImageAdapter adapter = null;
    /**
     * Photo paths shown in the grid adapter and sent by upload. Entries equal to "delete" are
     * skipped on upload, and returncheckout treats a list of at most one entry as having no
     * photos.
     */
    private ArrayList<String> picpath = new ArrayList<String>();
    /**
     * Paths of recorded clips, in the order they were recorded. A clip's path is removed when its
     * delete button is pressed, so upload only sends clips still on screen.
     */
    private ArrayList<String> voicepath = new ArrayList<String>();
    private String address;
    private int totalsize = 4;
    private Mtype mtype =Mtype.Repaire;
    /**
     * The '@' separator lets one format call be split into the day text and the "HH:mm" text for
     * the two fields.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd@HH:mm");
    /**
     * The build moment in whole seconds, as a string. upload passes it to saveBitmapFile when it
     * has to compress a photo.
     */
    private String ts;
    private Spinner yijian_baoxiu;
    private NewPlayMusicUtils recordButtonUtil;
    private LayoutInflater inflater;
    private RecordButton recorder_button;
    private LinearLayout voice;
    private CustomGridView gvvoice;
    private VoiceScrollView myscroll;
    private URLWebApi webapi;
    /**
     * Filled by check and read by upload, so check must run before every upload.
     */
    private String content = "";
    private TextView yuyue_time_tv;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        set_Title("语音意见报修");
        initViews();
        initEvents();

    }
    /**
     * Inflates one clip row, wires its play and delete buttons, and appends the row to the voice
     * container and the path to voicepath. Play and delete both capture this row's view and path.
     */
    private void createNewVoice(final String autopath,final int min) {
        final View view = inflater.inflate(R.layout.voice_number, null);
        TextView voice_time_tv = (TextView) view.findViewById(R.id.voice_time_tv);
        final ImageButton voice_delete = (ImageButton) view.findViewById(R.id.voice_delete);
        // A zero-length recording is shown as 1, so a 0 second clip reads 1'' and a 7 second clip
        // reads 7''.
        voice_time_tv.setText((min==0?1:min)+"'\'");
        final ImageButton voice_second_img = (ImageButton) view.findViewById(R.id.voice_second_img);
        voice_second_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener swaps the button background. While playing it runs the voice_play
                // frame animation, otherwise it shows the blank voice image.
                recordButtonUtil.startPlay(autopath, new RecorderAACUtils.onStartPlayListenet() {
                    @Override
                    public void onStartPlay(boolean isplay) {
                        if (isplay) {
                            voice_second_img.setBackgroundResource(R.anim.voice_play);
                            // The cast relies on the background just set being the voice_play
                            // animation resource.
                            AnimationDrawable drawable = (AnimationDrawable) voice_second_img.getBackground();
                            drawable.start();
                        } else if (voice_second_img != null) {
                            voice_second_img.setBackgroundResource(R.drawable.voice_blank);
                        }
                    }
                });
            }
        });
        voice_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the audio file first, then removes this row and the first matching path,
                // so the clip is neither shown nor uploaded.
                File file = new File(autopath);
                if (file.exists()) {
                    file.delete();
                }
                voice.removeView(view);
                voicepath.remove(autopath);
            }
        });
        // Each clip row is one third of the screen width and 50dp tall.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(this) / 3, DeviceUtil.dip2px(this, 50));
        voice.addView(view, params1);
        voicepath.add(autopath);
        //改变删除按钮的大小和位置
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) voice_delete.getLayoutParams();
        // Resizes the delete button after the row is added. It becomes 16dp square, placed 18dp in
        // from the row's right edge. Example: a 1080px screen at density 3 gives a 360px row, so
        // the left margin is 360 - 54 = 306px and the button spans 306 to 354px.
        params.width=DeviceUtil.dip2px(this,16);
        params.height=DeviceUtil.dip2px(this,16);
        params.leftMargin = DeviceUtil.getScreenWidth(this) / 3 - DeviceUtil.dip2px(this, 18);
        voice_delete.setLayoutParams(params);
    }
    @Override
    public void finish() {
        // Runs on every exit, including after a successful upload. It deletes the audio directory
        // and stops any clip that is playing.
        super.finish();
        //活动结束时删除录音文件
        FileUtils.deleteDirectory("/示例应用/audio");
        if(recordButtonUtil!=null){
            recordButtonUtil.stopPlay();
        }
    }

    /**
     * Leaves at once when nothing was entered: empty text, at most one photo entry and no clips.
     * Otherwise it asks for confirmation and only finishes when the user confirms.
     */
    private void returncheckout() {
        if ((etPublicContent.getText().toString()).equals("")&&(picpath==null||picpath.size()<=1)&&(voicepath==null||voicepath.size()<=0)) {
            finish();
        } else {
            CustomAlertView.showAlertView(this, getResources().getString(R.string.tip_messgae),
                    "是否确认离开本页?", getResources().getString(R.string.sure_msg), new CustomAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick() {
                            finish();
                        }
                    }, new String[] { "取消" }, null, true);
        }
    }
    private void initEvents() {
        //注册按钮点击事件
        btn_submit.setOnClickListener(onclick);
        tv_yuyueday.setOnClickListener(onclick);
        tv_yuyuetime.setOnClickListener(onclick);
        // Each finished recording becomes a clip row with its length in seconds. A cancelled
        // recording adds nothing.
        recorder_button.setmFinishedListerer(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(final String audioPath,final int recordTime) {
                createNewVoice(audioPath, recordTime);
            }
            @Override
            public void onCancleRecord() {}
        });
        //录音时不让scrollview 滚动
        recorder_button.setmScrollListener(new RecordButton.OnScrollListener() {
            @Override
            public void isCanScroll(boolean isScroll) {
                // Passes the recorder's flag straight to the scroll view, so the page does not
                // scroll while a recording is in progress.
                myscroll.setScroll(isScroll);
            }
        });
    }
    /**
     * 控件初始化
     */
    private void initViews() {
        webapi = new URLWebApi(this);
        dialog = Tool.createLoadingDialog(this);
        myscroll = (VoiceScrollView)findViewById(R.id.myscroll);
        tv_name=(TextView) findViewById(R.id.tv_name);
        etPhone = (EditText) findViewById(R.id.etPhone);
        yuyue_time_tv = (TextView) findViewById(R.id.yuyue_time_tv);
        tv_yuyueday = (TextView) findViewById(R.id.tv_yuyueday);
        tv_yuyuetime = (TextView) findViewById(R.id.tv_yuyuetime);
        yijian_baoxiu=(Spinner)findViewById(R.id.yijian_baoxiu);
        recordButtonUtil = new NewPlayMusicUtils(this);
        inflater = LayoutInflater.from(this);
        gvvoice = (CustomGridView)findViewById(R.id.gvvoice);
        recorder_button = (RecordButton)findViewById(R.id.recorder_button);
        voice = (LinearLayout)findViewById(R.id.voice);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        etPublicContent = (EditText) findViewById(R.id.etPublicContent);

        // Hands the clip container to the record button.
        recorder_button.setParentViewGroup(voice);

        // Whole seconds since the epoch, later used as ts.
        Long tsLong = System.currentTimeMillis()/1000;
        ts = tsLong.toString();
        adapter = new PainImageAdapter(this,totalsize);
        gvvoice.setAdapter(adapter);  // 给gridview设置适配器
        // The grid starts from the empty photo list; onActivityResult refreshes it.
        adapter.changeDatas(picpath);
        yijiancal = Calendar.getInstance();
        cal = Calendar.getInstance();
        baoxiucal = Calendar.getInstance();
        // The default appointment is two hours ahead. Because baoxiucal is read after cal, the
        // default already meets check's two-hour rule.
        baoxiucal.add(Calendar.HOUR_OF_DAY, 2);
        String[] ss = sdf.format(baoxiucal.getTime()).split("@");
        tv_yuyueday.setText(ss[0]);
        tv_yuyuetime.setText(ss[1]);
        // init fills views found above, so it must run after all the findViewById calls.
        init();
    }
    /**
     * 初始化方法
     */
    private void init() {
        // Joins the saved community, building and room with "-". Missing values become empty
        // strings, giving "--" when none is saved.
        address = sharedPreferences.getString("jiaofei_community_name", "") + "-" + sharedPreferences.getString("jiaofei_build_name", "") + "-"
                + sharedPreferences.getString("jiaofei_room", "");
        tv_name.setText(sharedPreferences.getString("name",""));
        etPhone.setText(sharedPreferences.getString("mobile",""));
        //添加类型
        List<String> yijian_baoxiulist = new ArrayList<String>();
        yijian_baoxiulist.add("报修");
        yijian_baoxiulist.add("意见");
        ArrayAdapter<String> yijian_baoxiuadapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item_me, yijian_baoxiulist);
        yijian_baoxiuadapter.setDropDownViewResource(R.layout.simple_list_item_checked_me);
        yijian_baoxiu.setAdapter(yijian_baoxiuadapter);
        // Position 0 is the repair type, matching the initial value of mtype.
        yijian_baoxiu.setSelection(0, true);
        yijian_baoxiu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Switching type repaints both fields from that type's own calendar, so each type
                // keeps its chosen time across switches. Position 0 means repair with an
                // appointment time; position 1 means suggestion with an occurrence time.
                if(arg2==0){
                    yuyue_time_tv.setText("预约时间");
                    mtype=Mtype.Repaire;
                    String[] ss = sdf.format(baoxiucal.getTime()).split("@");
                    tv_yuyueday.setText(ss[0]);
                    tv_yuyuetime.setText(ss[1]);
                }else if(arg2==1){
                    yuyue_time_tv.setText("发生时间");
                    mtype=Mtype.Suggestions;
                    String[] ss = sdf.format(yijiancal.getTime()).split("@");
                    tv_yuyueday.setText(ss[0]);
                    tv_yuyuetime.setText(ss[1]);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo paths only change when the picker or camera reports success.
        if(resultCode==Activity.RESULT_OK){//只有结果返回正常时在执行以下代码
            LogUtil.e("照片",requestCode+"");
            if(requestCode == ApplicationSetting.PICK_FROM_CAMERA)
            {
                // Appends the path the adapter gave the camera, then asks the media scanner to
                // index the new file.
                String carmeraPath = adapter.getCarmeraPath();
                picpath.add(carmeraPath);
                //通知媒体库扫描新文件
                Intent intentScan = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(carmeraPath)));
                sendBroadcast(intentScan);
            }else if(requestCode==ApplicationSetting.PICK_FROM_FILE){
                // The file picker returns the full selection, so the list is replaced rather than
                // appended.
                picpath = data.getStringArrayListExtra("select_result");
            }
            adapter.changeDatas(picpath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 检查
     */
    private boolean check() {
        // Rules are checked in order, and the first failure shows a toast and returns false. The
        // phone comes first, then the time rule for the current type, then the text, then at least
        // one clip.
        String tel = etPhone.getEditableText().toString();
        if ("".equals(tel)) {
            ToastUtils.showShort(this, "请填写联系电话");
            return false;
        }else if (!MatcherUtil.isMobileNO(tel)) {
            ToastUtils.showShort(this, "请填写正确的联系电话");
            return false;
        }else if(mtype==Mtype.Repaire&&(baoxiucal.getTime().getTime()<cal.getTime().getTime()+2*60*60*1000||baoxiucal.getTime().getTime()<System.currentTimeMillis())){
            ToastUtils.showShort(this, "预约时间必须为二个小时后");
            return false;
        }else if(mtype!=Mtype.Repaire&&yijiancal.getTime().getTime()>cal.getTime().getTime()){
            ToastUtils.showShort(this, "发生时间不能大于当前时间");
            return false;
        }
        content = etPublicContent.getText().toString();
        if(content==null||content.equals("")){
            ToastUtils.showShort(this, "报修内容不能为空");
            return false;
        }else if(voicepath.size()<1){
            ToastUtils.showShort(this, "语音不能小于1条");
            return false;
        }
        return true;
    }
    @Override
    public void onMyClick(View v) {
        if (v == parentbtn_left) {
            returncheckout();
        }else if(v == btn_submit){
            if (check()) {
                if(DeviceUtil.isNetworkAvailable(this))
                    upload();
                else
                    ToastUtils.showShort(this, "请检查网络");
            }
        }else if (v == tv_yuyueday){
            //日期
            if(mtype==Mtype.Repaire){
                new DatePickerDialog(this,dg,baoxiucal.get(Calendar.YEAR), baoxiucal.get(Calendar.MONTH),baoxiucal.get(Calendar.DAY_OF_MONTH)).show();
            }else if(mtype==Mtype.Suggestions){
                new DatePickerDialog(this,dg,yijiancal.get(Calendar.YEAR), yijiancal.get(Calendar.MONTH),yijiancal.get(Calendar.DAY_OF_MONTH)).show();
            }
        }else if (v == tv_yuyuetime){
            //时间
            if(mtype==Mtype.Repaire){
                new TimePickerDialog(this, mTimeSetListener, baoxiucal.get(Calendar.HOUR_OF_DAY),baoxiucal.get(Calendar.MINUTE), true).show();
            }else if(mtype==Mtype.Suggestions){
                new TimePickerDialog(this, mTimeSetListener, yijiancal.get(Calendar.HOUR_OF_DAY),yijiancal.get(Calendar.MINUTE), true).show();
            }
        }
    }
    //日期监听器
    DatePickerDialog.OnDateSetListener dg = new DatePickerDialog.OnDateSetListener(){
        // Writes the picked date into the calendar of the current type. Calendar months are
        // 0-based, so the month is shifted by one and zero-padded: monthOfYear 2 with day 5 shows
        // "-03-05".
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //每次保存设置的日期
            if(mtype==Mtype.Repaire){
                baoxiucal.set(Calendar.YEAR, year);
                baoxiucal.set(Calendar.MONTH, monthOfYear);
                baoxiucal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }else if(mtype==Mtype.Suggestions){
                yijiancal.set(Calendar.YEAR, year);
                yijiancal.set(Calendar.MONTH, monthOfYear);
                yijiancal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
            String month=""+(monthOfYear+1);
            String day=""+dayOfMonth;
            if(monthOfYear+1<10){
                month="0"+month;
            }
            if(dayOfMonth<10){
                day="0"+dayOfMonth;
            }
            //更新日期
            tv_yuyueday.setText(year+"-"+month+"-"+day);
        }
    };

    TimePickerDialog.OnTimeSetListener mTimeSetListener =	new TimePickerDialog.OnTimeSetListener() {
        // Writes hour and minute into the calendar of the current type and leaves seconds
        // unchanged. Both parts are zero-padded, so 9 and 5 show "09:05".
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            //每次保存设置的时间
            if(mtype==Mtype.Repaire){
                baoxiucal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                baoxiucal.set(Calendar.MINUTE, minute);
            }else if(mtype==Mtype.Suggestions){
                yijiancal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                yijiancal.set(Calendar.MINUTE, minute);
            }
            String hh=""+hourOfDay;
            String mm=""+minute;
            if(hourOfDay<10){
                hh="0"+hourOfDay;
            }
            if(minute<10){
                mm="0"+minute;
            }
            //更新时间
            tv_yuyuetime.setText(hh+":"+mm);
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isback = false;
        // Only the first back event, with repeat count 0, goes to the leave check and is consumed.
        // Repeats and other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returncheckout();
            isback = true;
        }
        return isback ? true : super.onKeyDown(keyCode, event);
    }

    private void upload() {
        HttpUtils http = new HttpUtils(0);
        http.configTimeout(0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content",content);
        params.addBodyParameter("content_address",address);
        // When nothing is saved, the community id defaults to "11" and the room id to "-1".
        params.addBodyParameter("community_id",sharedPreferences.getString("jiaofei_community_id","11"));
        params.addBodyParameter("room_id",sharedPreferences.getString("jiaofei_room_id","-1"));
        params.addBodyParameter("name",tv_name.getText().toString());
        params.addBodyParameter("mobile",etPhone.getText().toString());
        params.addBodyParameter("theme_type", mtype.getId());
        // Sent as the displayed day and time joined by a space, in "yyyy-MM-dd HH:mm" form.
        params.addBodyParameter("appointment_time", tv_yuyueday.getText().toString() + " " + tv_yuyuetime.getText().toString());
        String url = webapi.postParam("/1.0/complain/voiceComplain");
        // The loading dialog is dismissed in both the failure and the success callback.
        dialog.show();
        // File parts are numbered from 1. Two clips give upload_file_voice1 and upload_file_voice2
        // with total_voice "2".
        int voicetotal = 0;
        int imagetotal = 0 ;
        if(voicepath!=null&&voicepath.size()>0){
            for(int i=0;i<voicepath.size();i++){
                voicetotal++;
                params.addBodyParameter("upload_file_voice"+voicetotal, new File(voicepath.get(i)));
            }
        }
        params.addBodyParameter("total_voice", voicetotal+"");

        if (picpath!=null&&picpath.size()>0) {
            for (int i = 0; i < picpath.size(); i++) {
                if (!picpath.get(i).equals("delete")) {
                    // An empty result from checkcache leads to a fresh compression: the photo is
                    // loaded small, rotated by reviewPicRotate, and saved with ts and the index i.
                    String compresspath = Bimp.checkcache(picpath.get(i),this);

                    if("".equals(compresspath)){
                        Bitmap bmp= Bimp.getSmallBitmap(picpath.get(i));
                        bmp= BitmapUtil.reviewPicRotate(bmp, picpath.get(i));
                        compresspath = BitmapUtil.saveBitmapFile(bmp,this, "voiceimages", ts, i ,picpath.get(i));
                    }
                    // Only photos with a usable compressed path use up a number, so the numbering
                    // has no gaps. Example: if the second of three photos fails, the parts are
                    // upload_file_img1 and upload_file_img2 with total_img "2".
                    if (compresspath != null && !compresspath.equals("")) {
                        imagetotal++;
                        params.addBodyParameter("upload_file_img" + imagetotal, new File(compresspath),"image/jpeg");
                    }
                }
            }
        }
        params.addBodyParameter("total_img", imagetotal+"");
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
                ToastUtils.HttpToast(arg0.getExceptionCode(), getApplicationContext(),0);
            }
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dialog.dismiss();
                try {
                    // Reads result.resultCode and result.resultMessage and always shows the
                    // message. Only codes "1" and "2" log the submit event and close the screen. A
                    // malformed body shows "提交失败" and keeps the form.
                    JSONObject obj = new JSONObject(arg0.result);
                    String recode = obj.getJSONObject("result").getString("resultCode");
                    String msg = obj.getJSONObject("result").getString("resultMessage");
                    ToastUtils.showShort(VoiceActivity.this, msg);
                    if(recode.equals("1")||recode.equals("2")){
                        MobclickAgent.onEvent(VoiceActivity.this, "submitVoiceRequest");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(VoiceActivity.this, "提交失败");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name started here is ended under the same name in onPause.
        MobclickAgent.onPageStart("YijianbaoxiuPage2");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("YijianbaoxiuPage2");
        MobclickAgent.onPause(this);
    }
}

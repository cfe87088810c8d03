/*
 * Builds the tappable service icons for a home screen and routes taps on them to the matching
 * screen or action. A static map from service key strings to an icon resource, a caption and a
 * flag feeds createServiceView, which returns a TextView with the icon above the caption, or null
 * for an unknown key. On tap, flagged keys go through check, which needs a login prompt, a server
 * login-key check and local permission before calling toNextStep, while unflagged keys go straight
 * to toNextStep. The photo branch starts the camera with request code 1 and stores the output path
 * in settings, which dealWithReasult reads back when the result arrives.
 */
package com.melverel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.ComplaintsAndRepair.ComplainRepairInfoActivity;
import com.melverel.R;
import com.melverel.ReservationService.NewReservationServiceActivity;
import com.melverel.ReservationService.NoticeActivity;
import com.melverel.ReservationService.PropertyPaymentActivity;
import com.melverel.Seller.PreferentialActivity;
import com.melverel.apps.NewHomeMakingActivity;
import com.melverel.components.CallPhonePopup;
import com.melverel.components.CustomAlertView;
import com.melverel.main.MainActivity;
import com.melverel.main.PublishedActivity;
import com.melverel.main.ShowServiceActivity;
import com.melverel.me.InviteActivity;
import com.melverel.utils.NoDoubleOnClickListener;
import com.melverel.water.WaterService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeViewUtils{

    /**
     * Fallback icon used by createServiceView when an entry's image resource is 0 or resolves to
     * no drawable.
     */
    private static final int DEFAULTIMG = R.drawable.default_service_pic;

    /**
     * Service keys that callers pass to createServiceView and that toNextStep compares with
     * equals. A key with no mapping entry yields no view, and a key with no branch in toNextStep
     * does nothing on tap.
     */
    private static final String TONGZHI = "notice";// 通知
    private static final String BAOXIU = "repair";
    private static final String YUYUE = "reservation";//预约
    private static final String LIANXIWUGUAN = "callwuye";
    private static final String SONGSHUI = "water";
    private static final String WAIMAI = "takeout";//外卖
    private static final String YOUHUI = "coupon";//优惠

    private static final String YAOQINGQIN = "invite";//邀请亲
    private static final String SUISHOUPAI = "photo";
    private static final String JIAOFEI = "fee";
    private static final String MEIRONG = "beauty";
    private static final String JIAZHENG = "housework";//家政
    private static final String GENGDUOSTR = "gengduo";//更多

    /**
     * Lookup shared by view creation and click handling. It is filled once in the static block and
     * read by key both when a view is built and again when it is tapped.
     */
    private static Map<String,HomeViewUtils.TxtAndImage> mapping = new HashMap<>();
    static{
        // Entries built with the three-argument constructor pass true, so their taps are gated by
        // check. Two-argument entries (WAIMAI, YOUHUI, MEIRONG, JIAZHENG, GENGDUOSTR) open
        // directly.
        mapping.put(TONGZHI,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_tongzhi,"通知",true));
        mapping.put(BAOXIU,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_baoxiu,"报修",true));

        mapping.put(YUYUE,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_yuyue,"预约",true));
        mapping.put(LIANXIWUGUAN,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_lianxi,"联系物管",true));
        mapping.put(SONGSHUI,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_shui,"送水",true));

        mapping.put(WAIMAI,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_waimai,"外卖"));
        mapping.put(YOUHUI,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_linquan,"有优惠"));
        mapping.put(YAOQINGQIN,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_yaoqing,"邀请亲",true));

        mapping.put(SUISHOUPAI,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_suishoupai,"随手拍",true));
        mapping.put(JIAOFEI,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_jiaofei,"缴费",true));
        mapping.put(MEIRONG,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_meirong,"美容"));

        mapping.put(JIAZHENG,new HomeViewUtils.TxtAndImage(R.drawable.icon_home_jiazheng,"家政"));
        mapping.put(GENGDUOSTR, new HomeViewUtils.TxtAndImage(R.drawable.icon_home_genduo,"更多"));
    }
    /**
     * One mapping entry: a drawable resource id, the caption shown under it, and whether a tap
     * must pass check first. The flag stays false unless the three-argument constructor sets it.
     */
    private static class TxtAndImage{
        public int imageres;
        public String ChinaTxt;
        public boolean isChekc = false;
        public TxtAndImage(int imageres,String ChinaTxt){
            this.imageres = imageres;
            this.ChinaTxt = ChinaTxt;
        }
        /**
         * Delegates to the two-argument constructor so resource and caption are set the same way,
         * then sets the flag.
         */
        public TxtAndImage(int imageres,String ChinaTxt,boolean isCheck){
            this(imageres,ChinaTxt);
            this.isChekc = isCheck;
        }
    }

    /**
     * Returns null for keys absent from mapping, so callers must null-check before adding the view
     * to a layout. The view takes its width from getDefaulLayoutParams, which is a quarter of the
     * screen, so four fit per row.
     */
    public static View createServiceView(final Context mContext, final String service_txt){
        HomeViewUtils.TxtAndImage bean = mapping.get(service_txt);
        if(bean == null){
            return null;
        } else{
            TextView tv = new TextView(mContext);
            tv.setLayoutParams(getDefaulLayoutParams(mContext));
            tv.setText(bean.ChinaTxt);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextColor(mContext.getResources().getColor(R.color.addresstext));
            Drawable drawable = null;
            // Resource 0 means no icon, so getDrawable is not called with it and the default image
            // is used instead.
            if(bean.imageres != 0){
                drawable = mContext.getResources().getDrawable(bean.imageres);
            }
            if(drawable == null){
                drawable = mContext.getResources().getDrawable(DEFAULTIMG);
            }
            // setCompoundDrawables draws nothing useful without bounds, so the bounds are set to
            // the drawable's minimum size, which draws it at its intrinsic dimensions.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            // The second slot is the top one, which puts the icon above the caption.
            tv.setCompoundDrawables(null,drawable,null,null);
            // Leaves a 16dp gap between icon and caption, converted to pixels for the current
            // screen density.
            tv.setCompoundDrawablePadding(DeviceUtil.dip2px(mContext,16f));
            tv.setOnClickListener(new NoDoubleOnClickListener(){
                @Override
                public void onNoDoubleClick(View v){
                    // Looks the entry up again by key at click time. This is the same object as
                    // bean as long as mapping is not changed.
                    HomeViewUtils.TxtAndImage click_bean = mapping.get(service_txt);
                    if(click_bean.isChekc){
                        check(mContext,service_txt,v);
                    } else{
                        toNextStep(mContext,service_txt,v);
                    }
                }
            });
            return tv;
        }

    }

    /**
     * 不判断登陆，直接跳转
     *
     * @param text_service
     */
    protected static void toNextStep(Context mContext,String text_service,View view){
        // Dispatches on the key through an equals chain, so text_service must not be null, and an
        // unmatched key falls through with no action. Most branches just start an Activity; view
        // is used only to anchor the contact popup.
        if(text_service.equals(TONGZHI)){
            Intent intent = new Intent(mContext,NoticeActivity.class);
            mContext.startActivity(intent);
        } else if(text_service.equals(BAOXIU)){
            Intent intent = new Intent(mContext,ComplainRepairInfoActivity.class);
            mContext.startActivity(intent);
        } else if(text_service.equals(YUYUE)){
            mContext.startActivity(new Intent(mContext,NewReservationServiceActivity.class));
        } else if(text_service.equals(LIANXIWUGUAN)){
            // The popup needs an anchor view, so with a null view this branch does nothing.
            if(view != null){
                ApplicationSetting setting = new ApplicationSetting(mContext);
                // Copies the current community id into the jiaofei_community_id setting before the
                // popup is shown.
                setting.putString("jiaofei_community_id",setting.loadCommunityId());

                CallPhonePopup popup = new CallPhonePopup(mContext,"联系物管","物业电话");
                popup.showAtLocation(view,Gravity.BOTTOM,0,0);
            }
        } else if(text_service.equals(SONGSHUI)){
            Intent intent = new Intent(mContext,WaterService.class);
            mContext.startActivity(intent);
        } else if(text_service.equals(WAIMAI)){
            Intent waimai = new Intent(mContext,NewHomeMakingActivity.class);
            // NewHomeMakingActivity serves several services, told apart by category_id: "2" here,
            // "4" for MEIRONG and "1" for JIAZHENG.
            waimai.putExtra("category_id","2");
            mContext.startActivity(waimai);
        } else if(text_service.equals(YOUHUI)){
            Intent intent = new Intent(mContext,PreferentialActivity.class);
            mContext.startActivity(intent);
        } else if(text_service.equals(YAOQINGQIN)){
            Intent intent = new Intent(mContext,InviteActivity.class);
            mContext.startActivity(intent);
        } else if(text_service.equals(SUISHOUPAI)){
            MobclickAgent.onEvent(mContext,"takePhoto");
            ApplicationSetting setting = new ApplicationSetting(mContext);
            try{
                String endtime = setting.getString("lan_end_time","");
                String starttime = setting.getString("lan_start_time","");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
                // The camera is blocked while a stored end time lies in the future. An empty end
                // time skips the parse, and a time not matching the pattern throws ParseException,
                // which is caught below, so the camera is not opened either.
                if(!endtime.equals("")&&sdf.parse(endtime).getTime() > new Date().getTime()){
                    CustomAlertView.showAlertView(mContext,"提示","禁言中\n开始时间 " + starttime + "\n结束时间 " + endtime,"确定",null,null,null,true);
                } else{
                    PackageManager pm = mContext.getPackageManager();
                    // Only logs the permission check result for the camera; it does not stop the
                    // flow.
                    LogUtil.e("PackageManager","" + pm.checkPermission("android.permission.CAMERA","com.melverel"));
                    // Unix seconds form the file name: ts "12345" gives "pic123450.png". Two taps
                    // within the same second therefore delete and recreate the same file.
                    String ts = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                    File outputImage = new File(FileUtils.getAppImageFilePath(mContext) + "/pic" + ts + "0.png");
                    if(outputImage.exists()){
                        outputImage.delete();
                    }
                    // createNewFile can throw IOException, for example when the directory is
                    // missing. That exception lands in the catch below and aborts the capture.
                    outputImage.createNewFile();
                    Uri imageUri = Uri.fromFile(outputImage);
                    // The path is saved in settings because the camera result arrives later, in
                    // dealWithReasult, which reads it back under the same key.
                    setting.putString("imageUri",outputImage.toString());

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                    // The capture is launched only when some app handles the intent, and mContext
                    // must be an Activity for the cast. The result returns with request code 1,
                    // which dealWithReasult matches.
                    if(intent.resolveActivity(mContext.getPackageManager()) != null){
                        ((Activity) mContext).startActivityForResult(intent,1);
                    }
                    // Opens and immediately releases the camera. If the camera service refuses,
                    // the exception carries the message matched below.
                    Camera.open().release();
                }
            } catch(Exception e){
                // Only this exact message gets a toast for the user; every other exception is just
                // logged.
                if("Fail to connect to camera service".equals(e.getMessage())){
                    Toast.makeText(mContext,"打开相机失败，请检查相机权限是否打开",Toast.LENGTH_SHORT).show();
                }
                LogUtil.e("Exception","" + e.getMessage());
            }
        } else if(text_service.equals(JIAOFEI)){
            // Whether the payment screen opens depends on a server switch, which httpcheck checks
            // asynchronously.
            httpcheck(mContext);
        } else if(text_service.equals(MEIRONG)){
            Intent intent = new Intent(mContext,NewHomeMakingActivity.class);
            intent.putExtra("category_id","4");
            mContext.startActivity(intent);
        } else if(text_service.equals(JIAZHENG)){
            Intent jiazhen = new Intent(mContext,NewHomeMakingActivity.class);
            jiazhen.putExtra("category_id","1");
            mContext.startActivity(jiazhen);
        } else if(text_service.equals(GENGDUOSTR)){
            mContext.startActivity(new Intent(mContext,ShowServiceActivity.class));
        }
    }

    /**
     * Gate for flagged entries. ApplicationSetting.CheckLogin must pass first; then the login key
     * is checked asynchronously, and permissions are read only inside the callback. If the key
     * check fails, nothing more happens.
     */
    private static void check(final Context application_context,final String service_txt,final View view){
        if(ApplicationSetting.CheckLogin(application_context,"此功能仅向认证用户开放，请先登录")){
            new CheckLogin(application_context).checkloginkey(null,new CheckLogin.CheckedCallBack(){
                @Override
                public void onCallBack(boolean issuccess){
                    if(issuccess){
                        ApplicationSetting setting = new ApplicationSetting(application_context);
                        // YAOQINGQIN is dropped silently when isYeZhu is false; no message is
                        // shown.
                        if(service_txt.equals(YAOQINGQIN) && !setting.isYeZhu()){
                            //非业主不能邀请亲人
                        } else{
                            // Without current permission, isoldquanxian selects a resource toast.
                            // Otherwise a MainActivity host is sent to ToMe, and any other context
                            // gets a text toast.
                            if(!setting.isquanxian()){
                                // 判断旧的权限
                                if(setting.isoldquanxian()){
                                    ToastUtils.showShort(application_context,R.string.noroomattention);
                                } else if(application_context instanceof MainActivity){
                                    ((MainActivity) application_context).ToMe();
                                } else{
                                    ToastUtils.showShort(application_context,"此功能仅针对认证用户开放。请前往个人中心点击“我的房间”进行认证");
                                }
                            } else{
                                // Permission is present, so this performs the same action as an
                                // unflagged tap.
                                HomeViewUtils.toNextStep(application_context,service_txt,view);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shortcut for the GENGDUOSTR entry. It is never null because that key is in mapping.
     */
    public static View createToNextView(Context context){
        return createServiceView(context,GENGDUOSTR);
    }

    /**
     * The width is the screen width divided by 4 with integer division, so 1080 pixels gives 270.
     * The height wraps the content.
     */
    public static LinearLayout.LayoutParams getDefaulLayoutParams(Context context){
        return new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(context) / 4,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows a loading dialog and asks the server whether fee payment is open. It then either shows
     * the server's message or opens PropertyPaymentActivity, and dismisses the dialog on both
     * success and failure.
     */
    private static void httpcheck(final Context mContext){
        HttpUtils http = new HttpUtils();
        URLWebApi api = new URLWebApi(mContext);
        // The endpoint path is turned into a full URL by URLWebApi.
        String url = api.get("/1.0/propertyFees/switch");
        final Dialog dialog = Tool.createLoadingDialog(mContext);
        dialog.show();
        http.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>(){

            @Override
            public void onFailure(HttpException arg0,String arg1){
                dialog.dismiss();
                ApplicationSetting.showMessage(mContext,"缴费功能异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0){
                dialog.dismiss();
                try{
                    JSONObject obj = new JSONObject(arg0.result);
                    // resultCode "1" shows resultMessage instead of opening payment. Any other
                    // code, including an absent one (optString gives an empty string), opens the
                    // payment screen.
                    if(obj.optJSONObject("result").optString("resultCode").equals("1")){
                        String resultmessage = obj.optJSONObject("result").optString("resultMessage");
                        ApplicationSetting.showMessage(mContext,resultmessage);
                    } else{
                        Intent intent = new Intent(mContext,PropertyPaymentActivity.class);
                        mContext.startActivity(intent);
                    }

                } catch(JSONException e){
                    // Malformed JSON only prints the stack trace; the dialog has already been
                    // dismissed by then.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 随手拍回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @param context
     * @return
     */
    public static boolean dealWithReasult(int requestCode,int resultCode,Intent data,Context context){
        // Returns false only when a successful capture (request code 1, RESULT_OK) arrives while
        // external storage is not mounted. Any other request code, or a cancelled capture, returns
        // true.
        boolean isFinish = true;
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                String state = Environment.getExternalStorageState();
                if(!state.equals(Environment.MEDIA_MOUNTED)){
                    LogUtil.i("TestFile","SD card is not avaiable/writeable right now.");
                    isFinish = false;
                } else{
                    ApplicationSetting setting = new ApplicationSetting(context);
                    // Reads the path that the photo branch of toNextStep wrote before launching
                    // the camera.
                    String imageurl = setting.getString("imageUri","");
                    File file = new File(imageurl);
                    // Broadcasts a media scan so the new photo becomes visible to gallery apps,
                    // then passes the same path on to PublishedActivity.
                    Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intentScan.setData(uri);
                    context.sendBroadcast(intentScan);

                    Intent publishintent = new Intent(context,PublishedActivity.class);
                    publishintent.putExtra("imageUri",imageurl);
                    publishintent.putExtra("fromwhere","0");
                    publishintent.putExtra("categoryId","-1");//默认不属于任何一类
                    context.startActivity(publishintent);
                }
            }
        }
        return isFinish;
    }
}

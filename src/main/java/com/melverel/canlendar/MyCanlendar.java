/*
 * Shows a month grid of days for the logged-in user and marks each day with notice icons fetched
 * from the server. onCreate sends users without the "isLogin" flag to LoginActivity. Otherwise
 * initViews builds the grid, initTime fills it for the current month, and loadDate requests that
 * month's notices and hands them to every cell. Tapping the title opens a year/month picker popup
 * whose confirm button rebuilds the grid with changeCalendar and fetches again. Tapping a day that
 * has notices first checks the login key and the user's permission, then opens
 * CalendarDetailActivity with that day's model.
 */
package com.melverel.canlendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.common.LoginActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.components.CustomGridView;
import com.melverel.components.PickerView;
import com.melverel.main.MainActivity;
import com.melverel.ui.entity.CalendarModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.CheckLogin;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程安排
 */
public class MyCanlendar extends CommonActivity {
    private CustomGridView gv;
    /**
     * Cells of the grid in Sunday-first weeks, including padding days from the neighbouring
     * months. changeCalendar refills this list in place.
     */
    private List<CalendarModel> datas = new ArrayList<>();
    private CalendarAdapter adapter;

    /**
     * Today's date, set once by initTime; month is 0-based as in Calendar. The adapter compares
     * cells against these to highlight today.
     */
    private int year, month, day;
    /**
     * The month currently displayed, with a 0-based month. curday holds 1 once changeCalendar has
     * run.
     */
    private int curyear, curmonth, curday;

    /**
     * Indexes into the picker lists: the year as an offset from 1950, and the 0-based month, which
     * matches the "1" to "12" month list.
     */
    private int curpickeryear, curpickermonth;

    private PopupWindow pop;
    private Calendar cal;
    /**
     * Calendar.DAY_OF_WEEK values of the displayed month's first and last day, with Sunday as 1.
     */
    private int firstDayofweek;
    private int lastDayofweek;
    /**
     * Number of days in the displayed month.
     */
    private int mothofDay;

    PickerView calendar_picker_year, calendar_picker_month;

    List<String> data_year = new ArrayList<>();
    List<String> data_month = new ArrayList<>();
    private URLWebApi webapi;
    private Dialog renzhengDialog;
    private ApplicationSetting settings;
    private CheckLogin checklogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canlendar);
        isLogin();
    }

    private void isLogin() {
        // Any stored value other than "1", including no value, counts as logged out.
        if (!sharedPreferences.getString("isLogin", "").equals("1")) {
            Intent intents = new Intent(this, LoginActivity.class);
            startActivity(intents);
            finish();
        } else {
            set_Title("");
            initViews();
            initEvents();
            // curmonth is 0-based, so January is sent as the year followed by "-1". Unlike the
            // detail screen, no zero padding is added.
            loadDate(curyear + "-" + (curmonth + 1));
        }
    }

    private void loadDate(String string) {
        // A request still running for a previously shown month is cancelled. This keeps its late
        // response from being applied to the cells of the month now shown.
        if (httphandler1 != null
                && httphandler1.getState() != HttpHandler.State.CANCELLED
                && httphandler1.getState() != HttpHandler.State.SUCCESS
                && httphandler1.getState() != HttpHandler.State.FAILURE) {
            httphandler1.cancel();
        }
        HttpUtils http = new HttpUtils();
        String url = webapi.getParam("/1.0/notify/Calendarlist?date=" + string + "&community_id=" + settings.loadCommunityId());
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    String resultCode = obj.optJSONObject("result").getString(
                            "resultCode");
                    if ("1".equals(resultCode)) {
                        JSONObject data = obj.optJSONObject("list");
                        // Every cell, padding days included, is handed the same list object and
                        // the displayed 1-based month through setallnotice before the grid
                        // redraws.
                        if(adapter.list!=null) {
                            for (int i = 0; i < adapter.list.size(); i++) {
                                ((CalendarModel) adapter.list.get(i)).setallnotice(data, curmonth+1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initEvents() {
        parentbtn_title.setOnClickListener(onclick);
    }

    private void torenzheng(String msg) {
        // The dialog is built once and reshown afterwards, so msg only takes effect on the first
        // call.
        if (renzhengDialog == null) {
            renzhengDialog = CustomAlertView.showAlertView(this, "提示", msg, "去认证", new CustomAlertView.OnAlertViewClickListener() {
                @Override
                public void OnAlertViewClick() {
                    // Confirming goes to MainActivity's TAB_ME tab. CLEAR_TOP returns to an
                    // existing MainActivity in the task instead of stacking a new one.
                    Intent intent = new Intent(MyCanlendar.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("goto", MainActivity.TAB_ME);
                    startActivity(intent);
                }
            }, new String[]{"取消"}, null, true);
        } else {
            renzhengDialog.show();
        }
    }


    private void torenzheng() {
        torenzheng("此功能仅针对认证用户开放，请在个人中心点击认证按钮进行认证");
    }

    private void initViews() {
        settings = new ApplicationSetting(this);
        webapi = new URLWebApi(this);
        checklogin = new CheckLogin(this);
        gv = (CustomGridView) findViewById(R.id.calendar_gv);
        adapter = new CalendarAdapter(this);
        adapter.changeDatas(datas);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only days with notices respond to a tap.
                if (datas.get(position).hasNotice()) {
                    // The intent is built before the asynchronous login check so the callback can
                    // start it as is.
                    final Intent intent = new Intent(MyCanlendar.this, CalendarDetailActivity.class);
                    intent.putExtra("model", (Serializable) datas.get(position));
                    checklogin.checkloginkey(null, new CheckLogin.CheckedCallBack() {
                        @Override
                        public void onCallBack(boolean issuccess) {
                            // A failed login-key check does nothing. With a valid key, a user
                            // without the current permission sees a toast if the older permission
                            // flag is set, and the certification prompt otherwise. Only users with
                            // permission reach the detail screen.
                            if (issuccess) {
                                if (!settings.isquanxian()) {
                                    if (settings.isoldquanxian()) {
                                        ToastUtils.showShort(mContext, R.string.noroomattention);
                                    } else {
                                        torenzheng();
                                    }
                                } else {
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }
        });
        initTime();
    }

    private void initTime() {
        cal = Calendar.getInstance();
        // year, month and day keep today's values. curyear and curmonth hold the displayed month,
        // which changeCalendar later overwrites.
        curyear = year = cal.get(Calendar.YEAR);
        curmonth = month = cal.get(Calendar.MONTH);
        // The picker month index starts as today's 0-based month, which selects the matching entry
        // in the "1" to "12" list.
        curpickermonth = curmonth;
        curday = day = cal.get(Calendar.DAY_OF_MONTH);
        changeCalendar(curyear, curmonth);
    }

    private void changeCalendar(int year, int month) {
        datas.clear();
        // Setting day 1 before year and month stops a long day from spilling over. With the
        // calendar on the 31st, switching to a 30-day month would otherwise roll into the
        // following month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // 设置日期的年
        cal.set(Calendar.YEAR, year);
        // 设置日期的月份,0-11
        cal.set(Calendar.MONTH, month);
        mothofDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Reading the fields back gives the normalised values for out-of-range input. The
        // parameters shadow the today fields, so year and month keep today's date.
        curyear = cal.get(Calendar.YEAR);
        curmonth = cal.get(Calendar.MONTH);
        curday = cal.get(Calendar.DAY_OF_MONTH);
        parentbtn_title.setText(cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月");
        cal.set(Calendar.DAY_OF_MONTH, 1);// 首先设置周默认开始则第一天；
        // With Sunday as 1, the first day's weekday minus one is the number of leading cells. A
        // month starting on Wednesday (4) gets three days from the previous month.
        firstDayofweek = cal.get(Calendar.DAY_OF_WEEK);
        // 将本月1号之前天补上去；
        for (int i = 1; i < firstDayofweek; i++) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            CalendarModel model = new CalendarModel(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal
                    .get(Calendar.DAY_OF_MONTH), false);
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                model.setIsweeked(true);
            }
            // The loop walks backwards, so inserting at index 0 leaves the padding days in
            // ascending order.
            datas.add(0, model);
        }
        // The backward walk moved the calendar into the previous month, so year, month and day are
        // restored before the month itself is filled.
        cal.set(Calendar.YEAR, curyear);
        cal.set(Calendar.MONTH, curmonth);
        // 将新的年月填进去
        cal.set(Calendar.DAY_OF_MONTH, 1);// 再次设置周默认开始则第一天；一定要设置
        // Days of the displayed month are marked as in-month. The weekend check reads the date
        // before the increment at the end of each pass.
        for (int i = 1; i <= mothofDay; i++) {
            CalendarModel model = new CalendarModel(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal
                    .get(Calendar.DAY_OF_MONTH), true);
            datas.add(model);
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                model.setIsweeked(true);
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // 再次设置为当前月份
        cal.set(Calendar.YEAR, curyear);
        cal.set(Calendar.MONTH, curmonth);
        cal.set(Calendar.DAY_OF_MONTH, mothofDay);
        lastDayofweek = cal.get(Calendar.DAY_OF_WEEK);
        // 补上本月最后一天之后的日子
        for (int i = 1; i <= 7 - lastDayofweek; i++) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            CalendarModel model = new CalendarModel(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal
                    .get(Calendar.DAY_OF_MONTH), false);
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                model.setIsweeked(true);
            }
            datas.add(model);
        }
        // 再次设置为当前年和月
        cal.set(Calendar.YEAR, curyear);
        cal.set(Calendar.MONTH, curmonth);
        cal.set(Calendar.DAY_OF_MONTH, curday);
        adapter.notifyDataSetChanged();
    }


    private void createPopupWindow() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.calendar_data_selector, null);
        calendar_picker_year = (PickerView) view
                .findViewById(R.id.calendar_picker_year);
        calendar_picker_month = (PickerView) view
                .findViewById(R.id.calendar_picker_month);
        TextView tv_cancle = (TextView) view.findViewById(R.id.picker_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        TextView tv_sure = (TextView) view.findViewById(R.id.picker_true);

        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker selections are passed as the year and as the 1-based month minus one,
                // which is Calendar's 0-based month. loadDate then uses the values changeCalendar
                // normalised.
                changeCalendar(calendar_picker_year.getmCurrentSelected(),
                        calendar_picker_month.getmCurrentSelected() - 1);
                loadDate(curyear + "-" + (curmonth + 1));
                pop.dismiss();
            }
        });
        // The year list spans 1950 to 2037, and today's year is stored as its index. A year
        // outside that span leaves the index at 0.
        for (int i = 1950; i <= 2037; i++) {
            data_year.add("" + i);
            if (i == year) {
                curpickeryear = i - 1950;
            }
        }
        for (int i = 1; i <= 12; i++) {
            data_month.add("" + i);
        }
        calendar_picker_year.setData(data_year);
        calendar_picker_month.setData(data_month);
        pop = new PopupWindow();
        pop.setContentView(view);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup takes a third of the screen height.
        pop.setHeight(DeviceUtil.getScreenHeight(this) / 3);
        pop.setFocusable(true);
        // A background drawable, together with focusable and outside-touchable, lets a tap outside
        // the popup or the back key dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);

    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        if (v == parentbtn_title) {
            // The first tap builds the popup and selects today's year and month. Later taps
            // re-select using the displayed year and the 1-based month, since the month list holds
            // the numbers 1 to 12.
            if (pop == null) {
                createPopupWindow();
                calendar_picker_year.setSelected(curpickeryear);
                calendar_picker_month.setSelected(curpickermonth);
            } else {
                calendar_picker_year.setSelected(calendar_picker_year
                        .getSelected(curyear));
                curpickermonth = calendar_picker_month
                        .getSelected(curmonth + 1);
                calendar_picker_month.setSelected(curpickermonth);
            }
            pop.showAtLocation(parentbtn_title, Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CalendarPage");  // 统计页面
        MobclickAgent.onResume(this);          // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CalendarPage");
        MobclickAgent.onPause(this);
    }

    class CalendarAdapter extends CommonAdapter {
        Context mcontext;
        LayoutInflater inflater;

        public CalendarAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mcontext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_calendar_gv,
                        null);
                // Each cell is a fixed eleventh of the screen height, whatever the grid's own
                // size.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil
                        .getScreenHeight(mcontext)
                        / 11));
                holder.cal_tv = (TextView) convertView
                        .findViewById(R.id.calendar_item_tv);
                holder.calendar_item_tv2 = (TextView) convertView
                        .findViewById(R.id.calendar_item_tv2);
                holder.cal_linear_one = (LinearLayout) convertView
                        .findViewById(R.id.calendar_linear_one);
                holder.cal_linear_two = (LinearLayout) convertView
                        .findViewById(R.id.calendar_linear_two);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CalendarModel model = (CalendarModel) list.get(position);
            // In-month days get dark text and padding days light text. The weekend red further
            // down overrides both.
            if (model.isIsmonth()) {
                holder.cal_tv.setTextColor(Color.parseColor("#666666"));
            } else {
                holder.cal_tv.setTextColor(Color.parseColor("#cccccc"));
            }
            // Highlights today's cell by comparing the 1-based model month with today's 0-based
            // month.
            if (model.getYear() == year
                    && model.getMonth() - 1 == month
                    && model.getDay() == day) {
                convertView.setBackgroundColor(Color.parseColor("#cccccc"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            if (model.isIsweeked()) {
                holder.cal_tv.setTextColor(getResources().getColor(R.color.red));
            }
            holder.cal_tv.setText(model.getDay() + "");
            // With no state name, the label keeps the placeholder "休" but is INVISIBLE, so it
            // still takes up its space and the cells stay aligned.
            if (!model.getStateName().equals("")) {
                holder.calendar_item_tv2.setText(model.getStateName());
                holder.calendar_item_tv2.setBackgroundColor(Color
                        .parseColor("#F0192B"));
                holder.calendar_item_tv2.setVisibility(View.VISIBLE);
            } else {
                holder.calendar_item_tv2.setText("休");
                holder.calendar_item_tv2.setVisibility(View.INVISIBLE);
            }
            // A recycled view still holds the icons of the cell it showed before, so both rows are
            // emptied first.
            holder.cal_linear_one.removeAllViews();
            holder.cal_linear_two.removeAllViews();
            // Up to six notice flags are checked in a fixed order. The first three that are set go
            // into row one and any later ones into row two. For example, notice, reservation,
            // payment and other put the first three in row one and other alone in row two.
            int num = 0;
            ImageView image;
            if (model.isGuangao()) {
                image = new ImageView(mcontext);
                image.setImageResource(R.drawable.icon_tip_small);
                if (num < 3) {
                    holder.cal_linear_one.addView(image);
                } else {
                    holder.cal_linear_two.addView(image);
                }
                num++;
            }
            if (model.isZhenfu()) {
                image = new ImageView(mcontext);
                image.setImageResource(R.drawable.icon_govern_small);
                if (num < 3) {
                    holder.cal_linear_one.addView(image);
                } else {
                    holder.cal_linear_two.addView(image);
                }
                num++;
            }
            if (model.isYuyue()) {
                image = new ImageView(mcontext);
                image.setImageResource(R.drawable.icon_reserve_small);
                if (num < 3) {
                    holder.cal_linear_one.addView(image);
                } else {
                    holder.cal_linear_two.addView(image);
                }
                num++;
            }
            if (model.isJieri()) {
                image = new ImageView(mcontext);
                image.setImageResource(R.drawable.icon_holiday_small);
                if (num < 3) {
                    holder.cal_linear_one.addView(image);
                } else {
                    holder.cal_linear_two.addView(image);
                }
                num++;
            }
            if (model.isJiaofei()) {
                image = new ImageView(mcontext);
                image.setImageResource(R.drawable.icon_pay_small);
                if (num < 3) {
                    holder.cal_linear_one.addView(image);
                } else {
                    holder.cal_linear_two.addView(image);
                }
                num++;
            }
            if (model.isQita()) {
                image = new ImageView(mcontext);
                image.setImageResource(R.drawable.icon_orther_small);
                if (num < 3) {
                    holder.cal_linear_one.addView(image);
                } else {
                    holder.cal_linear_two.addView(image);
                }
                num++;
            }

            return convertView;
        }

        /**
         * Caches the child views of a recycled cell through setTag so they are looked up only when
         * the cell is first inflated.
         */
        class ViewHolder {
            TextView cal_tv;
            TextView calendar_item_tv2;
            LinearLayout cal_linear_one, cal_linear_two;
        }
    }
}

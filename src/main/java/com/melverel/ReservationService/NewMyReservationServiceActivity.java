/*
 * Hosts two tab fragments in one container: tab 0 shows a ReservationFragment and tab 1 a
 * MyWaterFragment, and a RadioGroup switches between them. Each fragment is created on first use
 * and added under a tag, and later switches hide and show fragments instead of replacing them. The
 * current tab index is saved in the instance state. On recreation, the tagged fragments are found
 * again, both are hidden, and the saved tab is shown. A filter popup is offered only on tab 0 and
 * passes a type code to the reservation fragment.
 */
package com.melverel.ReservationService;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.utils.NoDoubleOnClickListener;
import com.melverel.water.MyWaterFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 新版我的预约
 *
 */
public class NewMyReservationServiceActivity extends FragmentActivity {
    private ImageButton btn_left;
    private RadioGroup radioGroup;
    private ReservationFragment reserva_fragment;
    private MyWaterFragment water_fragment;
    /**
     * Fragment currently visible, which switchFragment hides before showing the next one; null
     * means none is shown yet.
     */
    private Fragment nowFragment;
    /**
     * Index of the shown tab (0 for reservations, 1 for water); setTabSelection updates it only
     * when it actually switches fragments.
     */
    private int nowindex = 0;
    private NoDoubleOnClickListener onclick;
    /**
     * Filter popup, built on the first tap of saixuan_tv and reused after that; it is dismissed in
     * onDestroy.
     */
    private PopupWindow pop;
    private TextView saixuan_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_newmyreservation);
        initViews();
        initEvents();
        // Only on first creation; on recreation onRestoreInstanceState picks the tab instead.
        // check() fires the listener set in initEvents, so that must run first. An extra of "1"
        // selects the second tab, and any other value or a missing extra selects the first.
        if (savedInstanceState == null) {
            String selecte_index = getIntent().getStringExtra("selecte_index");
            if (selecte_index != null && selecte_index.equals("1")) {
                radioGroup.check(R.id.btn_wancheng);
            } else {
                radioGroup.check(R.id.btn_daikaishi);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        FragmentManager fragmentmanager = getSupportFragmentManager();
        // After recreation the fragment manager brings the fragments back but these fields are
        // null; looking them up by the tags given in switchFragment keeps setTabSelection from
        // adding a second copy.
        reserva_fragment = (ReservationFragment) fragmentmanager.findFragmentByTag("reserva_fragment");
        water_fragment = (MyWaterFragment) fragmentmanager.findFragmentByTag("water_fragment");
        super.onRestoreInstanceState(savedInstanceState);
        // Written by onSaveInstanceState; reads 0 if the key is absent.
        nowindex = savedInstanceState.getInt("nowindex");
        // Clearing nowFragment and hiding both fragments makes the nowFragment != target test in
        // setTabSelection pass, so only the saved tab ends up visible.
        nowFragment = null;
        hideFragment(fragmentmanager.beginTransaction());
        setTabSelection(nowindex);
    }

    private void initEvents() {
        btn_left.setOnClickListener(onclick);
        saixuan_tv.setOnClickListener(onclick);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The filter label is shown only with the first tab, since the popup's choices
                // only reach reserva_fragment.
                if (checkedId == R.id.btn_wancheng) {
                    setTabSelection(1);
                    saixuan_tv.setVisibility(View.GONE);
                } else if (checkedId == R.id.btn_daikaishi) {
                    setTabSelection(0);
                    saixuan_tv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initViews() {
        // The back button and the filter label share this listener, which routes to onMyClick.
        onclick = new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onMyClick(v);
            }
        };
        btn_left = (ImageButton) findViewById(R.id.ibtn_left);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        saixuan_tv = (TextView) findViewById(R.id.saixuan_tv);
    }

    public void onMyClick(View v) {
        if (v == btn_left) {
            finish();
        } else if (v == saixuan_tv) {
            if (pop == null) {
                pop = createPopup();
            }
            pop.showAsDropDown(saixuan_tv);
        }
    }

    /**
     * 创建筛选框
     */
    private PopupWindow createPopup() {
        // Builds a vertical list of three centered 48dp rows, separated by 0.5dp lines inset 12dp
        // on each side. Each row dismisses the popup and passes a type code to reserva_fragment.
        PopupWindow pop_window = new PopupWindow();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(this, 48));
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(this, 0.5f));
        params1.leftMargin = DeviceUtil.dip2px(this, 12);
        params1.rightMargin = DeviceUtil.dip2px(this, 12);
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(getResources().getColor(R.color.white));
        TextView tv_quanbu = new TextView(this);
        tv_quanbu.setText("全部");
        tv_quanbu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv_quanbu.setTextColor(getResources().getColor(R.color.servicecommon));
        tv_quanbu.setGravity(Gravity.CENTER);
        tv_quanbu.setOnClickListener(new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                }
                // Skipped if the reservation fragment has not been created yet; this first row
                // sends "0".
                if (reserva_fragment != null) {
                    reserva_fragment.setType("0");
                }
            }
        });
        View view = new View(this);
        view.setBackgroundColor(Color.parseColor("#eaeaea"));
        View view1 = new View(this);
        view1.setBackgroundColor(Color.parseColor("#eaeaea"));
        TextView tv_daiwancheng = new TextView(this);
        tv_daiwancheng.setText("待开始");
        tv_daiwancheng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv_daiwancheng.setTextColor(getResources().getColor(R.color.servicecommon));
        tv_daiwancheng.setGravity(Gravity.CENTER);
        tv_daiwancheng.setOnClickListener(new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                }
                if (reserva_fragment != null) {
                    // Row order and codes differ: the second row sends "2" and the third sends
                    // "1".
                    reserva_fragment.setType("2");
                }
            }
        });
        TextView yiwancheng = new TextView(this);
        yiwancheng.setText("已完成");
        yiwancheng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        yiwancheng.setTextColor(getResources().getColor(R.color.servicecommon));
        yiwancheng.setGravity(Gravity.CENTER);
        yiwancheng.setOnClickListener(new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                }
                if (reserva_fragment != null) {
                    reserva_fragment.setType("1");
                }
            }
        });
        ll.addView(tv_quanbu, params);
        ll.addView(view, params1);
        ll.addView(tv_daiwancheng, params);
        ll.addView(view1, params1);
        ll.addView(yiwancheng, params);
        // Being focusable and touchable outside lets a tap beyond the list dismiss the popup. The
        // full-screen size with a translucent background dims everything below the list.
        pop_window.setOutsideTouchable(true);
        pop_window.setFocusable(true);
        pop_window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9e000000")));
        pop_window.setContentView(ll);
        pop_window.setWidth(LayoutParams.MATCH_PARENT);
        pop_window.setHeight(LayoutParams.MATCH_PARENT);
        return pop_window;
    }

    /**
     * Records the target as current before committing. The first time a fragment is shown it is
     * added with a tag, which onRestoreInstanceState uses to find it again; after that it is only
     * shown.
     */
    private void switchFragment(Fragment from, Fragment to, String tag) {
        nowFragment = to;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            transaction.hide(from);
        }
        if (!to.isAdded()) {
            transaction.add(R.id.container, to, tag).commit();
        } else {
            transaction.show(to).commit();
        }
    }

    /**
     * Creates the tab's fragment on first use, passing the matching trade number extra from the
     * intent, and does nothing if that fragment is already current. Example: restored with
     * nowindex 1 and nowFragment null, water_fragment is found by tag and already added, so it is
     * simply shown.
     */
    private void setTabSelection(int index) {
        switch (index) {
            case 0:
                if (reserva_fragment == null) {
                    reserva_fragment = ReservationFragment.newinstance(getIntent().getStringExtra("out_trade_no_reservation"));
                }
                if (nowFragment != reserva_fragment) {
                    switchFragment(nowFragment, reserva_fragment, "reserva_fragment");
                    nowindex = 0;
                }
                break;
            case 1:
                if (water_fragment == null) {
                    water_fragment = MyWaterFragment.newInstance(getIntent().getStringExtra("out_trade_no_water"));
                }
                if (nowFragment != water_fragment) {
                    switchFragment(nowFragment, water_fragment, "water_fragment");
                    nowindex = 1;
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before the super call so the saved tab survives recreation.
        outState.putInt("nowindex", nowindex);
        super.onSaveInstanceState(outState);
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (reserva_fragment != null) {
            transaction.hide(reserva_fragment);
        }
        if (water_fragment != null) {
            transaction.hide(water_fragment);
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MeService");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeService");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed so the popup window does not outlive the activity.
        if (pop != null) {
            pop.dismiss();
        }
        super.onDestroy();
    }
}

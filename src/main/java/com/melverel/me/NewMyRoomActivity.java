/*
 * Hosts two tabs, rooms at index 0 and invitations at index 1, as fragments sharing one container
 * and switched by a radio group. A checked change maps the radio id to an index, setSelecTionTab
 * creates that tab's fragment on first use and switchFragment hides the previous fragment and adds
 * or shows the chosen one. nowindex is saved under index_key, and on restore the fragments are
 * re-found by tag, all hidden, and the saved tab shown again.
 */
package com.melverel.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.melverel.R;
import com.melverel.utils.NoDoubleOnClickListener;
import com.umeng.analytics.MobclickAgent;

public class NewMyRoomActivity extends FragmentActivity {
	private ImageButton ibtn_left;
	private RadioGroup common_constact;
	/**
	 * Fragment currently shown; null before the first switch and when restoring, so the next
	 * selection always switches.
	 */
	private Fragment nowFragment;
	private RoomFragment room_fragment;
	private InviteFragment invite_fragment;

	/**
	 * These tags link added fragments to the lookups in onRestoreInstanceState and must stay the
	 * same in both places.
	 */
	private String room_fragment_tag = "room_fragment";
	private String invate_fragment_tag = "invate_fragment";

	private int nowindex = 0;
	private String index_key = "index_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myroom);
		initViews();
		initEvents();
		// With saved state the tab is chosen in onRestoreInstanceState instead, so no extra
		// fragment is added here.
		if (savedInstanceState == null) {
			setSelecTionTab(0);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The restored fragments are looked up first: restoring the views re-checks the saved tab,
		// and its listener must find them rather than add new ones under the same tags.
		FragmentManager fragmentmanager = getSupportFragmentManager();
		room_fragment = (RoomFragment) fragmentmanager.findFragmentByTag(room_fragment_tag);
		invite_fragment = (InviteFragment) fragmentmanager.findFragmentByTag(invate_fragment_tag);
		super.onRestoreInstanceState(savedInstanceState);
		nowindex = savedInstanceState.getInt(index_key);
		// Clearing nowFragment makes setSelecTionTab switch even if the checked-change listener
		// already selected this tab during super.
		nowFragment = null;
		// Every known fragment is hidden in its own commit before the saved tab is shown again.
		hideFragment(fragmentmanager.beginTransaction());
		setSelecTionTab(nowindex);
	}

	private void hideFragment(FragmentTransaction beginTransaction) {
		if (room_fragment != null) {
			beginTransaction.hide(room_fragment);
		}
		if (invite_fragment != null) {
			beginTransaction.hide(invite_fragment);
		}
		beginTransaction.commit();
	}

	private void initEvents() {
		ibtn_left.setOnClickListener(new NoDoubleOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				finish();

			}
		});
		common_constact.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onMyCheckedChanged(group, checkedId);
			}
		});
	}

	private void initViews() {
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		common_constact = (RadioGroup) findViewById(R.id.common_constact);
	}

	private void onMyCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids other than these two are ignored.
		switch (checkedId) {
		case R.id.my_room_radio:
			setSelecTionTab(0);
			break;
		case R.id.my_inivte_radio: {
			setSelecTionTab(1);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示room，1表示invite。
	 */
	private void setSelecTionTab(int index) {
		switch (index) {
		case 0:
			if (room_fragment == null) {
				room_fragment = new RoomFragment();
			}
			// A repeat selection of the visible tab does nothing, and nowindex is updated only
			// when the switch happens.
			if (nowFragment != room_fragment) {
				switchFragment(nowFragment, room_fragment, room_fragment_tag);
				nowindex = 0;
			}
			break;
		case 1:
			if (invite_fragment == null) {
				invite_fragment = new InviteFragment();
			}
			if (nowFragment != invite_fragment) {
				switchFragment(nowFragment, invite_fragment, invate_fragment_tag);
				nowindex = 1;
			}
			break;
		default:
			break;
		}
	}

	private void switchFragment(Fragment from, Fragment to, String tag) {
		// Set before the commit so a repeated selection of the same tab is ignored straight away.
		nowFragment = to;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (from != null) {
			transaction.hide(from);
		}

		// The first selection adds the fragment with its tag; later ones only show it, keeping its
		// state.
		if (!to.isAdded()) {

			transaction.add(R.id.container, to, tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			transaction.show(to).commit(); // 隐藏当前的fragment，显示下一个
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before super, in the bundle that onRestoreInstanceState reads back.
		outState.putInt(index_key, nowindex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeRoom");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeRoom");
		MobclickAgent.onPause(this);
	}
}

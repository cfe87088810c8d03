/*
 * Hosts five tab fragments in one container and switches them with hide and show, so each fragment
 * is created on first selection and kept afterwards. A RadioGroup selection and the "goto" extra
 * both end in showTab, which records the visible tab in current. Fragments are added under the
 * tags "tab0" to "tab4", so a recreated activity can find and hide them again.
 */
package com.melverel.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.melverel.R;
import com.melverel.util.HomeViewUtils;
import com.melverel.utils.IntelligentCheckVersion;

/**
 * 主界面: the tabs home, neighbours, shops around, discover and me. Opened with "checkversion"
 * from the splash and the city list, with "goto" (a tab index, 3 is me) from other screens.
 */
public class MainActivity extends FragmentActivity {

	public static final int TAB_HOME = 0;
	public static final int TAB_NEIGHBOR = 1;
	public static final int TAB_ARROUND = 2;
	public static final int TAB_ME = 3;
	public static final int TAB_FAXIAN = 4;

	/**
	 * Indexed by the TAB_ constants, so the order here must match their values.
	 */
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_neighbor, R.id.tab_arround, R.id.tab_me, R.id.tab_faxian };

	private RadioGroup tabs;
	private Fragment[] fragments = new Fragment[TAB_IDS.length];
	/**
	 * -1 means no tab shown yet; goTo then falls back to TAB_HOME.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		if (savedInstanceState != null) {
			// 恢复系统重建的页签，先全部隐藏，再显示选中的页签
			FragmentTransaction restore = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
				if (fragments[i] != null) {
					restore.hide(fragments[i]);
				}
			}
			restore.commit();
		}
		goTo(getIntent());
		if (getIntent().getBooleanExtra("checkversion", false)) {
			// 检查新版本，已是最新版本时不提示
			new IntelligentCheckVersion(this).checkVersion(false, "是否更新新版本？", null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		goTo(intent);
	}

	private void goTo(Intent intent) {
		// Without "goto" the current tab is kept, or home on first start; the value must be 0 to
		// 4, or indexing TAB_IDS throws.
		int tab = intent.getIntExtra("goto", current < 0 ? TAB_HOME : current);
		tabs.check(TAB_IDS[tab]);
		// check fires the listener only when the selection changes, so showTab is called directly
		// as well; when the listener already ran, this call returns at once because current equals
		// tab.
		showTab(tab);
	}

	/** Opens the me tab, as the home icons do for a user who must certify first. */
	public void ToMe() {
		// Only the radio button is changed here; the checked-change listener then shows the me
		// tab.
		tabs.check(TAB_IDS[TAB_ME]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 首页服务项（随手拍）的返回
		HomeViewUtils.dealWithReasult(requestCode, resultCode, data, this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Fragment newTab(int index) {
		switch (index) {
		case TAB_HOME:
			return new NewHomeFragment();
		case TAB_FAXIAN:
			return new FaXianFragment();
		case TAB_NEIGHBOR:
			return new NewNeighborFragment();
		case TAB_ARROUND:
			return new ArroundFragment(getSupportFragmentManager());
		case TAB_ME:
			return new MeFragment();
		default:
			return null;
		}
	}

	private void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The old tab is hidden and the new one added or shown in the same transaction, committed
		// together below.
		if (current >= 0 && fragments[current] != null) {
			ft.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			if (fragments[index] != null) {
				// The tag matches the lookup in onCreate, which is how a recreated activity finds
				// this fragment again.
				ft.add(R.id.main_content, fragments[index], "tab" + index);
			}
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		current = index;
	}
}

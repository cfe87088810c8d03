/*
 * Builds a bottom-anchored area picker entirely in code: buildView creates a button bar and three
 * equal WheelViews. The constructor fills the wheels in order (provinces, then cities, then
 * counties), each seeded by name match or else index 0. Changing listeners on the province and
 * city wheels rebuild the wheels below them, so the picker shows one province, its cities and the
 * chosen city's counties. The selection is read back from the wheel indexes into the provinces
 * list, and OK passes it to the listener after dismissing.
 */
package com.pelvenor.demo;

import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenor.address.City;
import com.pelvenor.address.County;
import com.pelvenor.address.Province;
import com.pelvenor.wheel.OnWheelChangedListener;
import com.pelvenor.wheel.WheelView;
import com.pelvenor.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择对话框：从屏幕底部弹出，上面一行“取消”“确定”，下面并排三个滚轮（省、市、区县）。
 * 转动省份时城市和区县跟着换成该省的，转动城市时区县跟着换；点“确定”把选中的三项交给
 * onCityPickedListener（城市没有区县时区县为 null）。
 */
public class CityPickerDialog extends Dialog {

	/**
	 * Called only from picked(), after dismiss. county is null when the chosen city has no
	 * counties, and nothing is called when no province or city is chosen.
	 */
	public interface onCityPickedListener {
		void onPicked(Province selectProvince, City selectCity, County selectCounty);
	}

	private List<Province> provinces;
	private onCityPickedListener listener;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView countyWheel;

	/**
	 * @param activity
	 *            所在界面
	 * @param provinces
	 *            全部省份（含城市和区县）
	 * @param selectProvince
	 *            一开始选中的省份，按名称匹配，可以为 null
	 * @param selectCity
	 *            一开始选中的城市，可以为 null
	 * @param selectCounty
	 *            一开始选中的区县，可以为 null
	 * @param listener
	 *            点“确定”后的回调
	 */
	public CityPickerDialog(Activity activity, List<Province> provinces, Province selectProvince,
			City selectCity, County selectCounty, onCityPickedListener listener) {
		super(activity);
		// A null list becomes an empty one, so size() and iteration below do not fail. The picker
		// then shows empty wheels, and OK just closes it.
		this.provinces = provinces != null ? provinces : new ArrayList<Province>();
		this.listener = listener;
		// This must come before setContentView, because Android refuses window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(buildView());

		Window window = getWindow();
		if (window != null) {
			// A transparent window background, bottom gravity and full width make the white root
			// look like a sheet across the bottom of the screen.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(p);
		}
		setCanceledOnTouchOutside(true);

		// 省份滚轮
		provinceWheel.setViewAdapter(new TextAdapter(names(this.provinces)));
		// Order matters because each wheel's items depend on the wheel above: the city wheel is
		// rebuilt for the seeded province before its own index is set, and likewise for counties.
		// A name that is not found gives index 0, so a province absent from the list opens on the
		// first one.
		int provinceIndex = indexOfProvince(selectProvince);
		provinceWheel.setCurrentItem(provinceIndex);
		updateCities();
		cityWheel.setCurrentItem(indexOfCity(currentProvince(), selectCity));
		updateCounties();
		countyWheel.setCurrentItem(indexOfCounty(currentCity(), selectCounty));

		// Listeners are added only after seeding, so the setCurrentItem calls above fire none.
		// WheelView.changeCurrentItem calls them on every index change, including each item passed
		// during a drag, so the lower wheels follow while the province wheel turns.
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Cities are updated first because updateCounties reads currentCity, which needs
				// the city wheel already rebuilt for the new province.
				updateCities();
				updateCounties();
			}
		});
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCounties();
			}
		});
	}

	private View buildView() {
		android.content.Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 顶部按钮栏
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(0xFFF5F5F5);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView cancel = makeBarButton("取消");
		cancel.setTextColor(0xFF999999);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView title = new TextView(context);
		title.setText("选择地区");
		title.setTextColor(0xFF333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setGravity(Gravity.CENTER);
		TextView ok = makeBarButton("确定");
		ok.setTextColor(0xFF1E90FF);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picked();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 三个滚轮
		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		provinceWheel = new WheelView(context);
		cityWheel = new WheelView(context);
		countyWheel = new WheelView(context);
		WheelView[] all = { provinceWheel, cityWheel, countyWheel };
		for (WheelView wheel : all) {
			wheel.setVisibleItems(5);
			// Width 0 with weight 1 splits the row into three equal columns. Each wheel's height
			// comes from its items: five rows of the measured item height.
			wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private TextView makeBarButton(String text) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setPadding(dp(16), 0, dp(16), 0);
		button.setClickable(true);
		return button;
	}

	/** 点“确定”：交出选中的省、市、区县并关闭 */
	private void picked() {
		Province province = currentProvince();
		City city = currentCity();
		// Without a province or city, as happens with an empty list, the dialog just closes and
		// the listener is not called.
		if (province == null || city == null) {
			dismiss();
			return;
		}
		County county = null;
		List<County> counties = city.getCounties();
		if (counties != null && !counties.isEmpty()) {
			int index = countyWheel.getCurrentItem();
			if (index >= 0 && index < counties.size()) {
				county = counties.get(index);
			}
		}
		dismiss();
		if (listener != null) {
			listener.onPicked(province, city, county);
		}
	}

	private Province currentProvince() {
		int index = provinceWheel.getCurrentItem();
		return index >= 0 && index < provinces.size() ? provinces.get(index) : null;
	}

	private City currentCity() {
		Province province = currentProvince();
		if (province == null || province.getCities() == null) {
			return null;
		}
		int index = cityWheel.getCurrentItem();
		// The index is read against the current province's cities, so it only means something
		// after updateCities has run for that province.
		return index >= 0 && index < province.getCities().size() ? province.getCities().get(index) : null;
	}

	/** 换成当前省份的城市，选中第一个 */
	private void updateCities() {
		// Each call installs a new adapter. WheelView.setViewAdapter clamps the old index into the
		// new count, then setCurrentItem(0) returns to the first city, firing the city listener if
		// the index moved.
		Province province = currentProvince();
		List<String> names = new ArrayList<String>();
		if (province != null && province.getCities() != null) {
			for (City city : province.getCities()) {
				names.add(city.getAreaName());
			}
		}
		cityWheel.setViewAdapter(new TextAdapter(names));
		cityWheel.setCurrentItem(0);
	}

	/** 换成当前城市的区县，选中第一个 */
	private void updateCounties() {
		City city = currentCity();
		List<String> names = new ArrayList<String>();
		if (city != null && city.getCounties() != null) {
			for (County county : city.getCounties()) {
				names.add(county.getAreaName());
			}
		}
		countyWheel.setViewAdapter(new TextAdapter(names));
		countyWheel.setCurrentItem(0);
	}

	private static List<String> names(List<Province> provinces) {
		List<String> names = new ArrayList<String>();
		for (Province province : provinces) {
			names.add(province.getAreaName());
		}
		return names;
	}

	private int indexOfProvince(Province select) {
		if (select != null) {
			for (int i = 0; i < provinces.size(); i++) {
				// The first equal name wins. A null select, or no match, gives 0.
				if (provinces.get(i).getAreaName().equals(select.getAreaName())) {
					return i;
				}
			}
		}
		return 0;
	}

	private static int indexOfCity(Province province, City select) {
		if (province != null && select != null && province.getCities() != null) {
			for (int i = 0; i < province.getCities().size(); i++) {
				if (province.getCities().get(i).getAreaName().equals(select.getAreaName())) {
					return i;
				}
			}
		}
		return 0;
	}

	private static int indexOfCounty(City city, County select) {
		if (city != null && select != null && city.getCounties() != null) {
			for (int i = 0; i < city.getCounties().size(); i++) {
				if (city.getCounties().get(i).getAreaName().equals(select.getAreaName())) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Truncates toward zero; for example, 44 dp at density 1.5 gives 66 px, and 4 dp at density
	 * 0.75 gives 3 px.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources()
				.getDisplayMetrics());
	}

	/** 滚轮里的一列文字 */
	private class TextAdapter implements WheelViewAdapter {
		private List<String> items;
		/**
		 * Keeps the observers that WheelView registers, but nothing here notifies them. New data
		 * reaches a wheel by installing a new TextAdapter instead.
		 */
		private DataSetObservable observable = new DataSetObservable();

		TextAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// Reuses convertView when it is a TextView. WheelView.buildItems passes null, so a new
			// view is made on each of those calls.
			TextView view = convertView instanceof TextView ? (TextView) convertView : makeText();
			view.setText(items.get(index));
			return view;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			TextView view = convertView instanceof TextView ? (TextView) convertView : makeText();
			// Empty slots before the first item and after the last one use the same styled
			// TextView, so they get the same height as real rows.
			view.setText("");
			return view;
		}

		private TextView makeText() {
			TextView view = new TextView(getContext());
			view.setTextColor(0xFF333333);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			view.setGravity(Gravity.CENTER);
			// one line as wide as the wheel: a single-line text would be drawn far off to the right
			view.setLines(1);
			view.setPadding(dp(4), dp(8), dp(4), dp(8));
			return view;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}

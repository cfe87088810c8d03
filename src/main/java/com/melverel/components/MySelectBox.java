/*
 * Text view that shows one city name from a CityModel list and, when clicked, drops a popup
 * ListView of all city names below itself, each row built from a supplied layout. setResource
 * supplies the list and row layout and fills empty text with the first city. After that the list
 * field is shared by the box text, the adapter and the row click handler. A row click closes the
 * popup, writes that city into the box and passes the row index to the listener. onDraw paints a
 * fixed down-pointing triangle in the right padding.
 */
package com.melverel.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melverel.address.model.CityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：显示当前选中的城市名，右边画一个向下的小三角。
 * 点击后在下方弹出城市列表（每行用 setResource 给出的布局），点一行后关闭列表、显示所选城市，
 * 并把该行在列表中的位置交给 OnPopItemClickListener。
 */
public class MySelectBox extends TextView {

	public interface OnPopItemClickListener {
		void onPopItemClick(int position);
	}

	/**
	 * Never null: setResource swaps in an empty list for null, so the adapter can call size()
	 * directly.
	 */
	private List<CityModel> list = new ArrayList<CityModel>();
	private int itemResource;
	private OnPopItemClickListener onPopItemClickListener;
	/**
	 * Rebuilt on each open; kept so the next click can tell whether it is still showing.
	 */
	private PopupWindow popupWindow;
	private Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path arrowPath = new Path();

	public MySelectBox(Context context) {
		super(context);
		init();
	}

	public MySelectBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		// Default padding applies only when neither side was set, for example from XML; the 30dp
		// right padding leaves room for the arrow drawn 15dp from the right edge.
		if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
			setPadding(dp(12), dp(10), dp(30), dp(10));
		}
		setMinHeight(dp(40));
		setTextColor(0xFF333333);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// A background given in XML is kept; otherwise the box gets a white fill with a 1px light
		// border.
		if (getBackground() == null) {
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setStroke(1, 0xFFDDDDDD);
			setBackgroundDrawable(bg);
		}
		if (TextUtils.isEmpty(getText())) {
			setHint("全部城市");
		}
		arrowPaint.setColor(0xFF999999);
		arrowPaint.setStyle(Paint.Style.FILL);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
	}

	/**
	 * 设置下拉的数据和每一行的布局，行布局里的第一个 TextView 显示城市名。
	 * 还没有选过时，框里显示第一项。
	 */
	public void setResource(List<CityModel> list, int resource) {
		// The list is held by reference, not copied, so later changes to the caller's list show up
		// the next time the popup opens.
		this.list = list != null ? list : new ArrayList<CityModel>();
		this.itemResource = resource;
		// Text is filled only when nothing is shown yet, so a city chosen earlier is not
		// overwritten by a new list.
		if (TextUtils.isEmpty(getText()) && this.list.size() > 0) {
			setText(this.list.get(0).getCityname());
		}
	}

	public void setOnPopItemClickListener(OnPopItemClickListener listener) {
		this.onPopItemClickListener = listener;
	}

	private void showPopup() {
		// 数据还没加载时不弹出
		if (list == null || list.isEmpty()) {
			return;
		}
		// A second click while the popup is open closes it instead of opening another one.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		// A new ListView and PopupWindow are built on every open, so the adapter always reads the
		// current list.
		ListView listView = new ListView(getContext());
		listView.setBackgroundColor(Color.WHITE);
		listView.setDivider(new ColorDrawable(0xFFEEEEEE));
		listView.setDividerHeight(1);
		listView.setAdapter(new PopAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as the list index because this ListView has no header
				// rows.
				popupWindow.dismiss();
				setText(list.get(position).getCityname());
				if (onPopItemClickListener != null) {
					onPopItemClickListener.onPopItemClick(position);
				}
			}
		});
		// 最多露出6行的高度，其余滚动
		int height = list.size() > 6 ? dp(44) * 6 : ViewGroup.LayoutParams.WRAP_CONTENT;
		// Before the first layout getWidth is 0, so the popup falls back to MATCH_PARENT instead
		// of a zero width.
		int width = getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
		// Example: 10 cities give 6 × 44dp = 264dp of height with the rest scrolling, while 4
		// cities give WRAP_CONTENT; 44dp is also the minimum height of the fallback row. The last
		// argument makes the popup focusable.
		popupWindow = new PopupWindow(listView, width, height, true);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setStroke(1, 0xFFDDDDDD);
		popupWindow.setBackgroundDrawable(bg);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 右侧向下的三角
		float size = dp(5);
		// The triangle is 10dp wide and 5dp tall, centred 15dp left of the right edge and at half
		// height, inside the default 30dp right padding.
		float cx = getWidth() - dp(15);
		float cy = getHeight() / 2f;
		arrowPath.reset();
		arrowPath.moveTo(cx - size, cy - size / 2);
		arrowPath.lineTo(cx + size, cy - size / 2);
		arrowPath.lineTo(cx, cy + size / 2);
		arrowPath.close();
		canvas.drawPath(arrowPath, arrowPaint);
	}

	/**
	 * Converts dp to pixels for this screen and truncates the fraction.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
				.getDisplayMetrics());
	}

	/** 找到行布局里的第一个 TextView */
	private static TextView findTextView(View view) {
		// Depth-first search in child order. It returns the view itself if it is a TextView,
		// otherwise the first TextView in its subtree, or null, which includes the case of a null
		// view.
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView tv = findTextView(group.getChildAt(i));
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}

	/**
	 * Adapter over the outer list field; the item id is just the position.
	 */
	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				if (itemResource != 0) {
					// With no row layout set, convertView stays null here and findTextView returns
					// null, so the TextView created below becomes the whole row.
					convertView = LayoutInflater.from(getContext()).inflate(itemResource, parent, false);
				}
				textView = findTextView(convertView);
				if (textView == null) {
					// 行布局里没有 TextView 时补一个
					textView = new TextView(getContext());
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setPadding(dp(12), 0, dp(12), 0);
					textView.setMinHeight(dp(44));
					textView.setTextColor(0xFF333333);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					// A row layout without any TextView gets the new one appended as its last
					// child; a row that is not a ViewGroup is replaced by it.
					if (convertView instanceof ViewGroup) {
						((ViewGroup) convertView).addView(textView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					} else {
						convertView = textView;
					}
				}
				// The TextView is cached as the tag so recycled rows skip the tree search.
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(list.get(position).getCityname());
			return convertView;
		}
	}
}

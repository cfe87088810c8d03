/*
 * Shows a popup that lists phone numbers supplied by the caller under a title, with one tappable
 * row per number and a cancel row. The constructor inflates the layout, builds the rows and
 * configures the window. showAtLocation dims the host activity's window, and the dismiss listener
 * restores it, so the two run around every show. Row clicks go straight to the listener passed in,
 * which tells rows apart by their integer tag.
 */
package com.melverel.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;

public class AuthCallPhone extends PopupWindow {

	private Activity mcontext;
	private LinearLayout lin_phones;
	private ProgressBar progressBar;
	private LinearLayout content;
	private LinearLayout.LayoutParams params;

	public AuthCallPhone(Context mContext, String title, String[] phones,
			View.OnClickListener onclicklistenerr) {
		// The context must be an Activity: the cast fails otherwise, and the window dimming needs
		// its window.
		this.mcontext = (Activity) mContext;
		View topicview = LayoutInflater.from(mContext).inflate(
				R.layout.popup_callphone, null);

		TextView seller_name_tv = (TextView) topicview
				.findViewById(R.id.selle_name);
		seller_name_tv.setText(title);
		// One LayoutParams object is shared by every row: full width, 45dp tall, with a 1dp gap
		// above each.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceUtil.dip2px(mContext, 45));
		params.topMargin = DeviceUtil.dip2px(mContext, 1);
		lin_phones = (LinearLayout) topicview
				.findViewById(R.id.lin_phones);
		progressBar = (ProgressBar) topicview.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		content = (LinearLayout) topicview.findViewById(R.id.content);
		content.setVisibility(View.VISIBLE);

		// A null array leaves only the title and cancel row, and an empty array does the same.
		if (phones != null) {
			for (int i = 0; i < phones.length; i++) {
				lin_phones.addView(createView(phones[i], i, onclicklistenerr),
						params);
			}
		}

		TextView cancle_tv = (TextView) topicview.findViewById(R.id.cancle);
		cancle_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, together with setOutsideTouchable, touches outside
		// the popup can dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = mcontext.getWindow()
						.getAttributes();
				params.alpha = 1f;
				mcontext.getWindow().setAttributes(params);
			}
		});
		setContentView(topicview);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		WindowManager.LayoutParams params = mcontext.getWindow()
				.getAttributes();
		params.alpha = 0.3f;
		mcontext.getWindow().setAttributes(params);
		super.showAtLocation(parent, gravity, x, y);
	}

	private View createView(String phone, int index,
			View.OnClickListener onclicklistener) {
		TextView tv = new TextView(mcontext);
		tv.setText(phone);
		// The tag is the row's position in the phones array; for example, the third number gets
		// tag 2.
		tv.setTag(index);
		tv.setOnClickListener(onclicklistener);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(mcontext.getResources().getColor(R.color.white));
		return tv;
	}
}

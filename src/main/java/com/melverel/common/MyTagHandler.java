/*
 * Html.TagHandler that turns the text inside custom fwxy and ystk tags into clickable spans;
 * clicking one opens RegisterAtentionActivity with the tag name as its type extra.
 */
package com.melverel.common;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renrelin.frame.utils.LogUtil;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {

	private Context mContext;
	public final static String mTag1 = "fwxy";// 用户注册登录物业服务协议隐私声明
	public final static String mTag2 = "ystk";// 用户注册登录物业服务协议隐私声明

	public MyTagHandler(Context context) {
		this.mContext = context;
	}

	/**
	 * Shared by both tags, so a tag must close before the other one opens or the span starts at
	 * the wrong place.
	 */
	private int startIndex = 0;
	private int stopIndex = 0;

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// 处理标签<fwxy>
		if (tag.toLowerCase().equals(mTag1)) {
			// 开始标签
			if (opening) {
				// The output length at the opening tag is where the span starts. Example: for
				// Agree to <fwxy>terms</fwxy>, the start is 9 and the close gives 14, covering
				// terms.
				startIndex = output.length();
			}
			// 结束标签
			else {
				stopIndex = output.length();
				// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the span.
				output.setSpan(new MySpan(mTag1), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				LogUtil.e("TGA", "daole1");
			}
		} else if (tag.toLowerCase().equals(mTag2)) {
			if (opening) {
				startIndex = output.length();
			}
			// 结束标签
			else {
				stopIndex = output.length();
				output.setSpan(new MySpan(mTag2), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				LogUtil.e("TGA", "daole2");
			}
		}

	}

	private class MySpan extends ClickableSpan implements View.OnClickListener {

		private String type;

		public MySpan(String type) {
			this.type = type;
		}

		@Override
		public void onClick(View widget) {
			// The type given at construction selects which type extra RegisterAtentionActivity
			// receives.
			if (type.equals(mTag1)) {
				Intent intent = new Intent(mContext, RegisterAtentionActivity.class);
				intent.putExtra("type", mTag1);
				mContext.startActivity(intent);
			} else if (type.equals(mTag2)) {
				Intent intent = new Intent(mContext, RegisterAtentionActivity.class);
				intent.putExtra("type", mTag2);
				mContext.startActivity(intent);
			}
		}
	}
}

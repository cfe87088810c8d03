/*
 * Full-width popup with three buttons, for change, view and cancel, inflated from select_popwindow
 * over a translucent background. The buttons have no click handlers until setListener is called,
 * which gives all three the caller's single listener. Touches outside the popup may close it.
 */
package com.melverel.components;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.melverel.R;

public class SelectPopWindow extends PopupWindow implements View.OnClickListener {
	
	private Button btnChange, btnView, btnCancel = null;
	private View view = null;

	public SelectPopWindow(Activity context) {
		super(context);
		
		view = LayoutInflater.from(context).inflate(R.layout.select_popwindow, null);
		btnChange = (Button) view.findViewById(R.id.btn_popup_change_icon);
		btnView = (Button) view.findViewById(R.id.btn_popup_view_icon);
		btnCancel = (Button) view.findViewById(R.id.btn_popup_cancel);
		//设置View
		this.setContentView(view);
		
		//设置弹出窗体可点击
		this.setFocusable(true);	
		
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
	}

	/**
	 * 添加监听
	 * @param listener
	 */
	public void setListener(View.OnClickListener listener){
		// One listener serves all three buttons, so it has to tell them apart itself.
		btnChange.setOnClickListener(listener);
		btnView.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
	}
	
	/**
	 * Not registered on any button; clicks only reach the listener passed to setListener.
	 */
	@Override
	public void onClick(View v) {
	}
}

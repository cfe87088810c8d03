/*
 * Builds an alert dialog with a date picker and a 24-hour time picker that both edit one shared
 * Calendar. The chosen moment appears as the dialog title and, once confirmed, in a given
 * TextView. dateTimePicKDialog must run before show or addTime, because it creates the pickers and
 * the dialog those methods need. nowtime holds the last committed value in milliseconds.
 */
package com.melverel.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melverel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	private DatePicker datapicker;
	private TimePicker timepicker;
	private AlertDialog ad;
	private SimpleDateFormat sdf;
	private Calendar calendar;
	/**
	 * Set when the pickers are initialised and when the user confirms; cancelling leaves it
	 * unchanged.
	 */
	private long nowtime;

	private TextView textview;
	private Context mContext;

	public long getNowtime() {
		return nowtime;
	}

	public DateTimePickDialogUtil(Context mContext) {
		this.mContext = mContext;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	/**
	 * Starts from the current time moved by num units of the given Calendar field, then loads that
	 * moment into both pickers; for example, Calendar.DAY_OF_MONTH with 1 gives the same time
	 * tomorrow.
	 */
	private void init(int time_category, int num) {
		calendar = Calendar.getInstance(Locale.CHINA);
		calendar.add(time_category, num);
		nowtime = calendar.getTimeInMillis();
		datapicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		// The time listener is detached while the picker is set, because onTimeChanged calls
		// ad.setTitle and ad is still null on the first call from dateTimePicKDialog.
		timepicker.setOnTimeChangedListener(null);
		timepicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timepicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timepicker.setOnTimeChangedListener(this);
		if (textview != null) {
			textview.setText(getTile());
		}
	}

	public void addTime(int time_category, int num) {
		init(time_category, num);
	}

	public DateTimePickDialogUtil dateTimePicKDialog(TextView inputDate,
			int time_category, int num) {
		textview = inputDate;
		View dateTimeLayout = LayoutInflater.from(mContext).inflate(
				R.layout.common_datetime, null);

		datapicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timepicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		timepicker.setIs24HourView(true);
		init(time_category, num);
		ad = new AlertDialog.Builder(mContext)
				.setTitle(getTile())
				.setView(dateTimeLayout)
				.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Only the Set button commits calendar into nowtime and the text
								// view; cancelling leaves both as they were, though calendar keeps
								// the picked values.
								nowtime = calendar.getTimeInMillis();
								if (textview != null) {
									textview.setText(getTile());
								}
							}
						})
				.setNegativeButton("取消", null).create();
		return this;
	}

	public DateTimePickDialogUtil dateTimePicKDialog(TextView inputDate) {
		return dateTimePicKDialog(inputDate, Calendar.HOUR_OF_DAY, 0);
	}

	public void show() {
		if (ad != null) {
			ad.show();
		}
	}

	private String getTile() {
		return sdf.format(calendar.getTime());
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Picker changes update only calendar and the title; nothing is committed until Set is
		// pressed.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		ad.setTitle(getTile());
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		ad.setTitle(getTile());
	}
}

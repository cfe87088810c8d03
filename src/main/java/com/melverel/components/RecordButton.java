/*
 * Turns a press-and-hold on a button into an AAC voice recording shown in a translucent dialog.
 * ACTION_DOWN resets state, opens the dialog and starts the recorder and a polling thread.
 * ACTION_UP finishes the recording, or cancels it if the finger slid up, and ACTION_CANCEL
 * cancels. The polling thread never touches views itself: every 300 ms it posts volume, countdown
 * and time-limit messages to ShowVolumeHandler, which updates the icon and text and can end the
 * recording at 60 s. Results reach the host through the finish, volume and scroll listeners, and
 * the dialog's dismiss listener stops recording whenever the dialog closes.
 */
package com.melverel.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.util.RecorderAACUtils;
import com.melverel.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 长按录制语音按钮
 * 
 */
public class RecordButton extends Button {

	/**
	 * Holds shorter than this are discarded in finishRecord and their file is deleted.
	 */
	private static final int MIN_INTERVAL_TIME = 700;// 最短录制时间，单位毫秒
	/**
	 * When elapsed time reaches this, the polling thread sets outtime and posts OUT_END; the
	 * countdown text starts once the remaining whole seconds drop to 10, about 49 s in.
	 */
	private static final int MAX_INTERVAL_TIME = 60 * 1000;// 最长录制时间，单位毫秒
	/**
	 * Message code posted by the polling thread and also passed to finishRecord, where -1 shows
	 * the max-time toast.
	 */
	private static final int OUT_END = -1;// 超出录制时间范围
	private static final int NORMAL_END = 0;// 正常结束

	private Context context;
	private OnScrollListener mScrollListener;
	private long mStartTime;

	private Dialog mRecordDialog;
	private RecorderAACUtils mAacRecorder;
	private ObtainDecibelThread mThread;
	private Handler mVolumeHandler;
	private Dialog mdialog;
	private View dialogView;
	private ImageView voice_image;
	private TextView voice_tv;
	private Dialog dialog;
	private float firstvalue;
	private ViewGroup parentViewGroup;
	/**
	 * True while the finger is in the send zone; sliding up more than 50 px makes it false, so
	 * releasing cancels instead of sending.
	 */
	private boolean isUsing = true;
	/**
	 * Only read in onTouchEvent; when false every touch is swallowed with a toast.
	 */
	private boolean permission = true;
	/**
	 * Set by the recorder error listener so a later finishRecord for the same press skips the
	 * too-short toast; reset on each ACTION_DOWN.
	 */
	private boolean ishowtoast;
	/**
	 * Set by the polling thread at the time limit; while true ACTION_UP does nothing, because the
	 * handler ends the recording instead.
	 */
	private boolean outtime = false;



	private OnFinishedRecordListener mFinishedListerer;

	private OnVolumeChangeListener mVolumeListener;

	public OnVolumeChangeListener getmVolumeListener() {
		return mVolumeListener;
	}

	public void setParentViewGroup(ViewGroup parentViewGroup) {
		this.parentViewGroup = parentViewGroup;
	}

	public void setmVolumeListener(OnVolumeChangeListener mVolumeListener) {
		this.mVolumeListener = mVolumeListener;
	}

	public OnFinishedRecordListener getmFinishedListerer() {
		return mFinishedListerer;
	}

	public void setmFinishedListerer(OnFinishedRecordListener mFinishedListerer) {
		this.mFinishedListerer = mFinishedListerer;
	}

	public OnScrollListener getmScrollListener() {
		return mScrollListener;
	}

	public void setmScrollListener(OnScrollListener mScrollListener) {
		this.mScrollListener = mScrollListener;
	}

	/**
	 * Runs whenever the record dialog closes, including from cancelRecord and finishRecord, so
	 * stopRecording runs a second time on those paths; the mThread null check keeps the second
	 * call away from the thread.
	 */
	private final DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			stopRecording();
			if (mScrollListener != null) {
				mScrollListener.isCanScroll(false);
			}
		}
	};
	/**
	 * Tracks isUsing for the countdown: when false, the thread sends -3, so the last 10 seconds
	 * show the cancel hint instead of the seconds left.
	 */
	private boolean iscanshowTim = true;

	/**
	 * 录音屏幕回调接口
	 * 
	 */
	public interface OnScrollListener {
		/**
		 * 录音对话框显示和消失时的回调
		 * 
		 * @param isScroll 开始录音时为true，对话框消失时为false
		 */
		void isCanScroll(boolean isScroll);
	}

	/**
	 * 完成录音后回调接口
	 * 
	 */
	public interface OnFinishedRecordListener {
		/**
		 * 完成录音
		 * 
		 * @param audioPath 保存录音文件的路径
		 * @param recordTime 录音的时长，单位秒
		 */
		void onFinishedRecord(String audioPath, int recordTime);

		/**
		 * 取消录音
		 */
		void onCancleRecord();
	}

	/**
	 * 录音音量大小回调接口
	 * 
	 */
	public interface OnVolumeChangeListener {
		/**
		 * 录音时音量的变化情况
		 * 
		 * @param dialog 录音对话框
		 * @param volume 实时音量
		 */
		void onVolumeChange(Dialog dialog, int volume);

	}

	/**
	 * Builds the recorder, handler and dialog view once; the dialog itself is created on the first
	 * press in initlization.
	 */
	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		mAacRecorder = new RecorderAACUtils(context);

		mAacRecorder.setOnErrorListener(new RecorderAACUtils.onErrorListener() {

			@Override
			public void onError(int statecode) {
				// Marking the toast as shown before cancelling keeps the too-short toast from
				// following the error message.
				ishowtoast = true;
				cancelRecord();
				if (statecode == RecorderAACUtils.PERMISSION_ERROR) {
					// The alert is built once and shown again on later errors.
					if (mdialog == null) {
						mdialog = CustomAlertView.showAlertView(RecordButton.this.context, "提示", "您的录音权限被禁用,可以去设置--应用管理中去开启,",
								"确定", null, null, null, true);
					} else {
						mdialog.show();
					}
				} else if (statecode == RecorderAACUtils.EXTERNAL_STORAGE_SHORTAGE) {
					ToastUtils.showShort(RecordButton.this.context, "存储空间不足");

				}

			}
		});

		// Created here, so it binds to the looper of the thread constructing the view, and the
		// polling thread's messages update views on that thread.
		mVolumeHandler = new ShowVolumeHandler(this);

		// Inflated with no parent because it becomes the content of mRecordDialog.
		dialogView = LayoutInflater.from(context).inflate(R.layout.voice_dialog, null);

		voice_image = (ImageView) dialogView.findViewById(R.id.voice_image);

		voice_tv = (TextView) dialogView.findViewById(R.id.voice_tv);



	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!permission) {
			ToastUtils.showShort(context, "你没有权限");
			return true;
		}

		// Every touch, not only ACTION_DOWN, is blocked once the parent holds 4 or more children,
		// so no recording starts.
		if (parentViewGroup != null && parentViewGroup.getChildCount() >= 4) {
			// 已有4条语音时提示不能再发送
			if (dialog == null) {
				dialog = CustomAlertView.showAlertView(context, "提示", "每次只能发送4条语音信息", "确定", null, null, null, true);
			} else {
				dialog.show();
			}
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Baseline for the slide gesture; screen Y grows downward, so sliding up gives a
			// negative difference.
			firstvalue = event.getY();
			initlization();
			break;
		case MotionEvent.ACTION_UP:
			if (!outtime) {
				if (isUsing) {
					finishRecord(NORMAL_END);
				} else {
					cancelRecord();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:// 滑动手指
			// Example: baseline 800 and finger at 740 gives -60 < -50, switching to cancel mode;
			// the baseline moves to 740, so sliding back below 790 restores send mode.
			if (event.getY() - firstvalue < -50) {
				isUsing = false;
				iscanshowTim = false;
				firstvalue = event.getY();
				voice_image.setImageResource(R.drawable.icon_disable_sent);
				voice_tv.setText("松开手指,取消发送");
				voice_tv.setBackgroundColor(context.getResources().getColor(R.color.red));
			} else if (event.getY() - firstvalue > 50) {
				isUsing = true;
				iscanshowTim = true;
				firstvalue = event.getY();
				voice_image.setImageResource(R.drawable.volume_level);
				voice_tv.setText("手指上滑,取消发送");
				voice_tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			cancelRecord();
			break;
		}
		// Consuming every event keeps the gesture's later MOVE and UP events coming to this view.
		return true;
	}

	/**
	 * Stops any recording left from an earlier press before resetting flags, so only one polling
	 * thread runs.
	 */
	private void initlization() {
		stopRecording();
		isUsing = true;
		outtime = false;
		iscanshowTim = true;
		ishowtoast = false;
		voice_image.setImageResource(R.drawable.volume_level1);
		voice_tv.setText("手指上滑,取消发送");
		voice_tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		// The dialog is built once and reused; outside touches do not cancel it, so only finger
		// release or the dismiss paths end it.
		if (mRecordDialog == null) {
			mRecordDialog = new Dialog(context, R.style.customDialog1);
			mRecordDialog.setContentView(dialogView);

			mRecordDialog.setOnDismissListener(onDismiss);
			mRecordDialog.setCanceledOnTouchOutside(false);
		}
		if (mScrollListener != null) {
			mScrollListener.isCanScroll(true);
		}
		// The window is reset on every press: half-transparent and square at half the screen width
		// (1080 px gives 540 × 540), offset vertically by a sixth of the screen height (1920 gives
		// -320).
		Window window = mRecordDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 0.5f;
		int size = DeviceUtil.getScreenWidth(context) / 2;
		params.width = size;
		params.height = size;
		params.x = 0;
		params.y = -DeviceUtil.getScreenHeight(context) / 6;
		window.setAttributes(params);

		startRecording();

	}

	/**
	 * 取消录音
	 */
	private void cancelRecord() {
		stopRecording();
		mRecordDialog.dismiss();
		// The recorder's current file is deleted so a cancelled clip never reaches the finish
		// listener.
		File file = new File(mAacRecorder.getPath());
		if (file != null && file.exists()) {
			file.delete();
		}
		if (mFinishedListerer != null) {
			mFinishedListerer.onCancleRecord();
		}
	}

	/**
	 * 停止录音
	 */
	private void stopRecording() {
		// exit only flips a flag, and the thread ends after its current sleep; clearing the
		// reference makes the handler treat a later OUT_END as already handled.
		if (mThread != null) {
			mThread.exit();
			mThread = null;
		}
		if (mAacRecorder != null) {
			mAacRecorder.stopRecord();
		}
	}

	/**
	 * 开始录音
	 */
	private void startRecording() {

		// The start time is stamped right after the recorder starts and the dialog shows, so
		// elapsed time counts from here.
		if (mAacRecorder != null) {
			mAacRecorder.startRecord();
			mRecordDialog.show();
			mStartTime = System.currentTimeMillis();
			mThread = new ObtainDecibelThread();
			mThread.start();
		} else {
			ToastUtils.showShort(context, "正在录音...");
		}

	}

	/**
	 * 完成录音
	 * 
	 * @param biaoji 为-1时表示已达到最长录制时间
	 */
	private void finishRecord(int biaoji) {
		// -1 is OUT_END, the value used when the handler ends a recording at the time limit.
		if (biaoji == -1) {
			Toast.makeText(context, "您的录制达到最大时间", Toast.LENGTH_SHORT).show();
		}
		stopRecording();
		mRecordDialog.dismiss();

		// Example: a release after 500 ms gives 500 < 700, so the file is deleted and no listener
		// runs.
		if (System.currentTimeMillis() - mStartTime < MIN_INTERVAL_TIME) {
			if (!ishowtoast) {
				ToastUtils.showShort(context, "您录制的时间太短");
			}

			File file = new File(mAacRecorder.getPath());
			if (file != null && file.exists()) {
				file.delete();
			}
		} else {
			// Duration is whole seconds, truncated: 2900 ms reports 2. A zero-length file is
			// deleted without calling the listener.
			if (mFinishedListerer != null && mAacRecorder.getPath() != null) {
				File file = new File(mAacRecorder.getPath());
				if (file.length() != 0) {
					mFinishedListerer.onFinishedRecord(mAacRecorder.getPath(),
							(int) ((System.currentTimeMillis() - mStartTime) / 1000));
				} else {
					file.delete();
				}

			}
		}
	}

	/**
	 * Polls the recorder every 300 ms off the UI thread and turns each reading into handler
	 * messages; it stops when exit is called, when outtime is set, or when the recorder is null.
	 */
	private class ObtainDecibelThread extends Thread {

		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running && !outtime) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the sleep, so a thread stopped during the sleep posts
				// nothing more.
				if (!running) {
					break;
				}
				// 录制时间超过规定时间,自动结束录制
				long mEndTime = System.currentTimeMillis();

				// Sends OUT_END once; the loop still finishes this pass and then stops because
				// outtime is now true.
				if ((int) (mEndTime - mStartTime) >= MAX_INTERVAL_TIME) {
					outtime = true;
					mVolumeHandler.sendEmptyMessage(-1);

				}

				// Remaining whole seconds are truncated, so 7500 ms left gives 7, sent as what -2;
				// in cancel mode -3 is sent instead.
				if ((MAX_INTERVAL_TIME - (mEndTime - mStartTime)) / 1000 <= 10 && iscanshowTim) {
					Message me = new Message();
					me.what = -2;
					me.obj = ((MAX_INTERVAL_TIME - (mEndTime - mStartTime)) / 1000);
					mVolumeHandler.sendMessage(me);

				} else if ((MAX_INTERVAL_TIME - (mEndTime - mStartTime)) / 1000 <= 10 && !iscanshowTim) {
					mVolumeHandler.sendEmptyMessage(-3);
				}

				LogUtil.e("TGA", "ObtainDecibelThread");
				if (mAacRecorder != null) {
					// 更新录音音量的回调

					int volumn = mAacRecorder.getVolumn();
					// The volume travels as the message's what code; the handler treats any code
					// other than -1, -2 and -3 as a volume.
					mVolumeHandler.sendEmptyMessage(volumn);

				} else {
					exit();
				}
			}

		}
	}

	// 使用handler避免更新ui崩溃
	class ShowVolumeHandler extends Handler {

		/**
		 * Held weakly, so queued messages do not keep the button reachable.
		 */
		private final WeakReference<RecordButton> mOuterInstance;

		public ShowVolumeHandler(RecordButton outer) {
			mOuterInstance = new WeakReference<RecordButton>(outer);
		}

		@Override
		public void handleMessage(Message msg) {
			RecordButton outerButton = mOuterInstance.get();
			if (msg.what == OUT_END) {
				if (outerButton.mThread == null) {
					// Already finished or cancelled (ACTION_UP came first): not finished again.
				} else if (outerButton.isUsing) {
					outerButton.finishRecord(OUT_END);
				} else {
					outerButton.cancelRecord();
				}

			} else if (msg.what == -2) {
				voice_tv.setText("你还可以说" + msg.obj + "秒");
			} else if (msg.what == -3) {
				voice_tv.setText("松开手指,取消发送");
			} else {
				if (outerButton.mVolumeListener != null) {
					outerButton.mVolumeListener.onVolumeChange(mRecordDialog, msg.what);
				}
				// The icon follows volume only in send mode, leaving the cancel icon in place;
				// example: volume 15 falls in the >= 13 band and shows volume_level4.
				if (isUsing) {
					// 调整图标显示
					if (msg.what >= 22) {
						voice_image.setImageResource(R.drawable.volume_level);
					} else if (msg.what >= 18) {
						voice_image.setImageResource(R.drawable.volume_level5);
					} else if (msg.what >= 13) {
						voice_image.setImageResource(R.drawable.volume_level4);
					} else if (msg.what >= 8) {
						voice_image.setImageResource(R.drawable.volume_level3);
					} else if (msg.what >= 3) {
						voice_image.setImageResource(R.drawable.volume_level2);
					} else {
						voice_image.setImageResource(R.drawable.volume_level1);
					}

				}

			}

		}
	}
}

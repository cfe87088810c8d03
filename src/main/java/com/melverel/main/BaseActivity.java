/*
 * Gives activities two message queues and a reused toast. UI messages go to a handler on the main
 * looper and are passed to handleUiMessage. "Pro" messages go to a HandlerThread, created on first
 * use and named after the subclass, and are passed to handleProMessage. Subclasses override both
 * hooks, which return false by default, and onDestroy stops the background thread.
 */
package com.melverel.main;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * @Title: BaseActivity
 * @Package com.melverel.main
 * @Description: 基类
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	private Toast mToast;
	private Handler mUiHandler;
	private Handler mProHandler;

	private Handler.Callback uiCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return handleUiMessage(msg);
		}
	};

	private Handler.Callback proCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return handleProMessage(msg);
		}
	};

	protected void sendUiMessage(int what, int arg1, int arg2, Object obj) {
		sendUiMessageDelayed(what, arg1, arg2, obj, 0);
	}

	protected void sendUiMessageDelayed(int what, int arg1, int arg2,
			Object obj, long delayMillis) {
		// Once the activity is finishing, UI messages are dropped, so none are handled as it
		// closes. The handler is created lazily, so getUiHandler returns null until the first
		// send.
		if (isFinishing()) {
			return;
		}
		if (mUiHandler == null) {
			mUiHandler = new Handler(Looper.getMainLooper(), uiCallback);
		}
		Message message = mUiHandler.obtainMessage(what, arg1, arg2, obj);
		mUiHandler.sendMessageDelayed(message, delayMillis);
	}

	protected void sendProMessage(int what, int arg1, int arg2, Object obj) {
		sendProMessageDelayed(what, arg1, arg2, obj, 0);
	}

	protected void sendProMessageDelayed(int what, int arg1, int arg2,
			Object obj, long delayMillis) {
		// background handler thread is created on first use
		if (mProHandler == null) {
			HandlerThread proHandlerThread = new HandlerThread(getClass()
					.getSimpleName() + "_prothread");
			proHandlerThread.start();
			mProHandler = new Handler(proHandlerThread.getLooper(), proCallback);
		}
		// Any pending message with the same what code is removed first, so only the latest one
		// queued per code runs. For example, two sends of what=1, each with a 500 ms delay and
		// made 100 ms apart, leave only the second. UI messages are not collapsed this way.
		mProHandler.removeMessages(what);
		Message message = mProHandler.obtainMessage(what, arg1, arg2, obj);
		mProHandler.sendMessageDelayed(message, delayMillis);
	}

	protected void removeProMsg(int what) {
		if (mProHandler == null)
			return;
		mProHandler.removeMessages(what);
	}
	protected void removeUiMsg(int what) {
		if (mUiHandler == null)return;
		mUiHandler.removeMessages(what);
	}

	protected Handler getUiHandler() {
		return mUiHandler;
	}

	protected Handler getProHandler() {
		return mProHandler;
	}

	@Override
	protected void onDestroy() {
		if (mProHandler != null) {
			// Quitting the looper ends the background thread and discards the messages still
			// queued on it.
			mProHandler.getLooper().quit();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	protected boolean handleProMessage(Message msg) {
		return false;
	}

	protected boolean handleUiMessage(Message msg) {
		return false;
	}

	/**
	 * A single Toast is reused. A call made while it is showing updates its text instead of
	 * stacking a second toast.
	 */
	public void showToast(String info) {
		if (mToast == null) {
			mToast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(info);
		}
		mToast.show();
	}

	public void showToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}

	/**
	 * The toast is posted to the main thread, so this can be called from the background thread
	 * that runs handleProMessage.
	 */
	public void showToastOnUiThread(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(resId);
			}
		});
	}

	public void showToastOnUiThread(final String info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(info);
			}
		});
	}

}

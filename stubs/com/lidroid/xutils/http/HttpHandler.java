/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * what HttpUtils.send and HttpUtils.download return. getState() follows the request (WAITING in the queue,
 * STARTED, LOADING the answer, then SUCCESS, FAILURE or CANCELLED); cancel() stops it, after which none of its
 * callbacks runs. SUCCESS and FAILURE are set on the main thread just before onSuccess / onFailure run.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.net.HttpURLConnection;

public class HttpHandler<T> {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** Made by HttpUtils for each request. */
	public HttpHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	/** Stops the request: its connection is closed and none of its callbacks runs from now on. */
	public void cancel() {
		cancel(true);
	}

	/**
	 * The same as cancel(); the connection is always closed, whatever mayInterruptIfRunning says.
	 * @return false when the request had already ended (SUCCESS, FAILURE) or been cancelled
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
			return false;
		}
		cancelled = true;
		state = State.CANCELLED;
		final HttpURLConnection conn = connection;
		if (conn != null) {
			// closing a socket may block for a moment: not on the caller's (main) thread
			Thread closer = new Thread(new Runnable() {
				@Override
				public void run() {
					conn.disconnect();
				}
			}, "xUtils HttpHandler cancel");
			closer.setDaemon(true);
			closer.start();
		}
		return true;
	}

	// ---- used by HttpUtils' worker thread ----

	public boolean isCancelled() {
		return cancelled;
	}

	/** The connection in use, so that cancel() can close it. */
	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
		if (cancelled && connection != null) {
			connection.disconnect();
		}
	}

	public void notifyStart() {
		setState(State.STARTED);
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onStart();
				}
			}
		});
	}

	public void notifyLoading(final long total, final long current, final boolean isUploading) {
		if (!isUploading) {
			setState(State.LOADING);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onLoading(total, current, isUploading);
				}
			}
		});
	}

	public void notifySuccess(final ResponseInfo<T> responseInfo) {
		post(new Runnable() {
			@Override
			public void run() {
				state = State.SUCCESS;
				if (callBack != null) {
					callBack.onSuccess(responseInfo);
				}
			}
		});
	}

	public void notifyFailure(final HttpException error, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				state = State.FAILURE;
				if (callBack != null) {
					callBack.onFailure(error, msg);
				}
			}
		});
	}

	private void setState(State newState) {
		if (!cancelled) {
			state = newState;
		}
	}

	/** Runs r on the main thread unless the request has been cancelled by then. */
	private void post(final Runnable r) {
		if (cancelled) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}

/*
 * Base Runnable for background jobs: it holds the buffer size and the 30-second timeouts that
 * DownloadTask uses, and routes outcomes to one TaskStatusListener. onSuccess and onFail both
 * forward only the status code, so that code is the only way a listener tells them apart.
 */
package com.youku.player.base.task;

import android.content.Context;
import android.os.Looper;

public abstract class Task implements Runnable {

	public static final String STOP_AUTO = "stop_auto";
	public static final String STOP_MAN_MADE = "stop_man_made";

	public static final int CACHE_SIZE = 100 * 1024;
	public static final int PROGRESS_TIME_FRESH = 3000;
	public static final int PROGRESS_DB_TIME_FRESH = 6000;

	public static final int READ_TIME_OUT = 30000;
	public static final int CONNECT_TIME_OUT = 30000;

	private long taskRondom = System.currentTimeMillis();


	/* 任务需要的context */
	private Context context;
	/* 任务完成后是否需要提示 */
	private boolean isNeedNotification = false;
	/* 任务停止的方式 */
	private String stopWay;
	public TaskStatusListener mTaskStatusListener;

	public void setTaskStatusListener(TaskStatusListener listener) {
		this.mTaskStatusListener = listener;
	}

	public void onSuccess(int status) {
		if (mTaskStatusListener != null) {
			mTaskStatusListener.onTaskStatus(status);
		}
	}

	public void onFail(int status) {
		if (mTaskStatusListener != null) {
			mTaskStatusListener.onTaskStatus(status);
		}
	}

	@Override
	public void run() {
		// Prepares a Looper only if the thread has none, because Looper.prepare throws when called
		// twice on one thread; subclasses call super.run first.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}
}

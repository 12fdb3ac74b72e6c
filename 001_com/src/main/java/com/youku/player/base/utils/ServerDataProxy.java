package com.youku.player.base.utils;

import android.os.Handler;
import android.os.Message;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.parser.EmptyParser;
import com.youku.player.base.task.PingbackAsyncTask;
import com.youku.player.base.task.YoukuPlayerAsyncTask;
import com.youku.player.common.Constants;

/**
 * Starts asynchronous requests; results reach the caller only through a handler.
 */
public class ServerDataProxy {
	public static void requestWithoutCallback(String... urls) {
		new PingbackAsyncTask(urls).execute();
	}

	/**
	 * Java prefers this overload over the varargs one for a single String. One URL therefore goes
	 * to YoukuPlayerAsyncTask with no handler, while two or more go to PingbackAsyncTask.
	 */
	public static void requestWithoutCallback(String url) {
		RequestParam<String> param = new RequestParam<String>(
				new EmptyParser());
		param.setURL(url);
		new YoukuPlayerAsyncTask<String>(
				null, param).execute();
	}

	public static <T> YoukuPlayerAsyncTask<T> request(Handler handler,
			RequestParam<T> param) {
		// Request type 0 is used when none is given.
		return request(handler, param, 0);
	}
	
	public static <T> YoukuPlayerAsyncTask<T> request(Handler handler,
			RequestParam<T> param, int requestType) {
		if (param == null) {
			throw new IllegalArgumentException("param == null");
		}
		YoukuPlayerAsyncTask<T> task = new YoukuPlayerAsyncTask<T>(handler,
				param,requestType);
		task.execute();
		return task;
	}
	
	
	/**
	 * The message code MSG_WHAT_SUCCESS means success, with arg1 == MSG_FROMCACHE meaning the result
	 * came from cache. The code MSG_WHAT_FAILED means failure, with arg1 as the error code and obj as
	 * a String. arg2 always
	 * carries the request type, and other codes are ignored.
	 */
	public static abstract class RemoteDataHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean fromCache;
			int requestType = msg.arg2;

			switch (msg.what) {
			case Constants.MSG_WHAT_SUCCESS: // request succeeded
				fromCache = msg.arg1 == Constants.MSG_FROMCACHE;
				handleNetResult(requestType, fromCache, msg.obj);
				break;
			case Constants.MSG_WHAT_FAILED: // request failed
				int errorCode = msg.arg1;
				handleErrorMessage(requestType,errorCode, (String) msg.obj);
				break;

			}
		}
		protected abstract void handleNetResult(int requestType, boolean fromCache ,Object resultObject);
		
		protected abstract void handleErrorMessage(int requestType,int errorCode, String errorMsg);
	}
}

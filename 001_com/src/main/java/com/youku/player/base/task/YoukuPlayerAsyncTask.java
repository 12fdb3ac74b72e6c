/*
 * Runs one RequestParam request off the main thread and reports to a Handler through Messages.
 * doInBackground calls excuteSync, which subclasses can override; any exception is mapped to an
 * error code, sent at once through notifyError, and clears success so onPostExecute sends nothing
 * more. Every message carries mType in arg2, so one Handler can serve several tasks.
 */
package com.youku.player.base.task;

import android.os.Handler;
import android.os.Message;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.common.Constants;
import com.youku.player.manager.AppContext;

import java.io.IOException;

public class YoukuPlayerAsyncTask<T> extends AsyncTask<Object, Object, T> {

	protected RequestParam<T> mParam;
	protected int mType;
	protected Handler mHandler;
	
	/** 是否成功 */
	private boolean success = true;
	/** 是否先尝试缓存 */
	private boolean cacheFirst = false;
	
	public YoukuPlayerAsyncTask(Handler handler,
			RequestParam<T> param) {
		this(handler, param, 0);
	}
	
	public YoukuPlayerAsyncTask(Handler handler,
			RequestParam<T> param, int type) {
		// A null handler leaves mHandler null, and then neither notifyResult nor notifyError sends
		// anything.
		if (handler!=null) this.mHandler = handler;
		this.mParam = param;
		this.mType = type;
	}

	public YoukuPlayerAsyncTask<T> setCacheFirst(boolean cacheFirst) {
		this.cacheFirst = cacheFirst;
		return this;
	}

	
	@Override
	protected T doInBackground(Object... params) {
		// When already cancelled, no request runs and no error is sent; the method falls through
		// to return null with success false.
		if (!isCancelled()) {
			try {
				success = true;
				return excuteSync(params);
			} catch (ParseException e) {
				e.printStackTrace();
				// The specific catches must stay before Exception; PlayerException and IOException
				// both map to MSG_NETWORK_ERROR with the message, and SecurityException here is
				// the project's own class, not java.lang's.
				notifyError(Constants.MSG_PARSE_ERROR);
			} catch (com.youku.player.base.api.exception.SecurityException e) {
				e.printStackTrace();
				notifyError(Constants.MSG_SECURITY_ERROR);
			} catch (PlayerException e) {
				e.printStackTrace();
				notifyError(Constants.MSG_NETWORK_ERROR,e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				notifyError(Constants.MSG_NETWORK_ERROR,e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				//未知异常，错误码为0
				notifyError(Constants.MSG_UNKNOWN_ERROR,e.getMessage());
			}
		}
		
		success = false;
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		
		// Only the first progress value is forwarded, and only while the task is neither cancelled
		// nor failed.
		if (!isCancelled() && success && values!=null && values.length>0) {
			notifyResult(values[0],true);
		}
	}

	/**
	 * 後台操作後，返回執行的結果
	 */
	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		
		if (!isCancelled() && success) {
			notifyResult(result,false);
		}
	}
	
	/**
	 * handler的工具方法，抽出来便于重写
	 * @param data
	 * @param isProgress 是否是进度
	 */
	protected void notifyResult(Object data,boolean isProgress) {
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = Constants.MSG_WHAT_SUCCESS;
			msg.obj = data;
			//handler的arg2区分任务，而arg1作为开关用于各种标记
			msg.arg1 = isProgress?Constants.MSG_FROMCACHE:Constants.MSG_FROMSERVER;
			msg.arg2 = mType;
			mHandler.sendMessage(msg);
		}
	}
	
	protected void notifyError(int errType) {
		this.notifyError(errType,null);
	}
	
	/**
	 * 这里的错误没有针对每个任务区分，所有任务走这一条错误通知
	 * @param errType
	 * @param errMessage
	 */
	protected void notifyError(int errType,String errMessage) {
		if (mHandler!=null) {
			Message msg = Message.obtain();
			msg.what = Constants.MSG_WHAT_FAILED;
			// obj may be null when the one-argument overload was used; the error kind travels in
			// arg1.
			msg.obj = errMessage;
			msg.arg1 = errType;
			msg.arg2 = mType;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 后台线程做任务，根据不同任务{@link #mParam}去后台执行
	 * @param params
	 * @return
	 * @throws ParseException
	 * @throws com.youku.player.base.api.exception.SecurityException
	 * @throws PlayerException
	 * @throws IOException
	 */
	public T excuteSync(Object... params) throws ParseException,
			com.youku.player.base.api.exception.SecurityException, PlayerException, IOException {
		// Runs the request synchronously on the calling background thread through the shared
		// player client.
		return AppContext.getInstance().getPlayerClient().request(mParam);
	}

	
}

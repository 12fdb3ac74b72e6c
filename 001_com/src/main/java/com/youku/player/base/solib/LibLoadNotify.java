/*
 * Relays native-library update events from whichever thread reports them to a
 * YoukuLibLoadListener. Each on* method packs its arguments into a Message and posts it to
 * mHandler. Booleans go in arg1 as 1 or 0, and progress goes in obj as a ProgressEntity.
 * handleMessage then unpacks the message and calls the matching listener method. The Handler is
 * built with no Looper argument, so it binds to the Looper of the thread that constructs this
 * object, and listener callbacks run on that thread in posting order.
 */
package com.youku.player.base.solib;

import android.os.Handler;
import android.os.Message;

import com.youku.player.YoukuLibLoadListener;

public class LibLoadNotify{

	//是否需要开始下载的询问
	public static final int MSG_ASK_FOR_DOWNLOAD = 0x01;

	//下载完成，开始解压缩
	public static final int MSG_DOWNLOAD_COMPLETE = 0x02;

	//进位条更新
	public static final int MSG_PROGRESS_UPDATA = 0x03;

	//下载失败
	public static final int MSG_DOWNLOAD_FAILED = 0x04;

	//解压缩结果的通知
	public static final int MSG_DOWNLOAD_RESULT = 0x05;

	public static final int MSG_SOUPDATE_RESULT = 0x06;

    /**
     * May be null; every branch of handleMessage checks it, so a null listener drops each event.
     */
    private YoukuLibLoadListener mYoukuLibLoadListener;

	/**
	 * Must run on a thread that has a Looper, because mHandler's field initializer runs before
	 * this body and binds to the current thread.
	 */
	public LibLoadNotify(YoukuLibLoadListener listener){
		mYoukuLibLoadListener = listener;
	}

	/**
	 * 远端升级包回来后，通知外层是否升级或安装动态库。
	 * @param bool
	 */
	public void onAskForDownload(boolean bool) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_ASK_FOR_DOWNLOAD);
			// A Message carries plain ints in arg1, so the flag travels as 1 or 0 and
			// handleMessage turns it back into a boolean with == 1.
			msg.arg1 = bool ? 1 : 0;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 下载完成。
	 */
	public void onDownloadComplete() {
		if (mHandler != null) {

			Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_COMPLETE);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 进度条更新。
	 * @param downloadedSize
	 * @param totalSize
	 */
	public void onProgressUpdate(long downloadedSize, long totalSize) {
		if (mHandler != null) {
			// Two longs do not fit in the int fields arg1 and arg2, so the sizes travel together
			// in obj.
			Message msg = mHandler.obtainMessage(MSG_PROGRESS_UPDATA, new ProgressEntity(downloadedSize, totalSize));
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 下载失败。
	 */
	public void onFailed() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_FAILED);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 动态库unzip结果。
	 * @param success
	 */
	public void onLoadResult(boolean success) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_RESULT);
			msg.arg1 = success ? 1 : 0;
			mHandler.sendMessage(msg);
		}
	}
	
    public static class ProgressEntity {
        public ProgressEntity(long downloadedSize, long totalSize) {
            this.downloadedSize = downloadedSize;
            this.totalSize = totalSize;
        }

        public long downloadedSize = 0;
        public long totalSize = 0;
    }
    
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ASK_FOR_DOWNLOAD:
                    if(mYoukuLibLoadListener != null) {
                    	mYoukuLibLoadListener.onAskForDownload(msg.arg1 == 1 ? true : false);
                    }
                    break;
                case MSG_DOWNLOAD_COMPLETE:
                    if(mYoukuLibLoadListener != null) {
                    	mYoukuLibLoadListener.onDownloadComplete();
                    }
                    break;
                case MSG_PROGRESS_UPDATA:
                    // The cast trusts that only onProgressUpdate posts this code; a message with
                    // no obj gives null, and the check below skips it.
                    ProgressEntity pe = (ProgressEntity) msg.obj;
                    if(mYoukuLibLoadListener != null && pe != null) {
                    	mYoukuLibLoadListener.onProgressUpdate(pe.downloadedSize, pe.totalSize);
                    }
                    break;

                case MSG_DOWNLOAD_FAILED:
                    if(mYoukuLibLoadListener != null) {
                    	mYoukuLibLoadListener.onFailed();
                    }
                    break;

                case MSG_DOWNLOAD_RESULT:
                    if(mYoukuLibLoadListener != null) {
                    	mYoukuLibLoadListener.onLoadResult(msg.arg1 == 1 ? true : false);
                    }
                    break;

                default:
                    // Any other what code, including MSG_SOUPDATE_RESULT, falls through to the
                    // base Handler and reaches no listener.
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    
}

/*
 * Throttles uploads of the LG record to one per UPLOAD_INTERVAL unless the upload flag forces
 * them. The check and the saved time happen on the caller's thread. The POST runs on a worker
 * thread with a snapshot of the record.
 */
package com.youku.player.manager;

import android.content.Context;

import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.logger.LG;
import com.youku.player.setting.PlayerSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 播放异常（花屏等）记录的收集上传：每次 VV 结束时调用，距上次上传满一天才把 LG 记录上传一次，
 * 上传时间保存在 PlayerSettings。
 */
public class GleanManager {
	private static final String TAG = "GleanManager";
	/**
	 * 24 hours in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long UPLOAD_INTERVAL = 24L * 60 * 60 * 1000;
	private static volatile boolean sUploadLog;

	/**
	 * YoukuVideoPlayer.startUploadLog / stopUploadLog: while on, the records go up at once and at
	 * every VV end, not once a day.
	 */
	public static void setUploadLog(boolean isUpload) {
		sUploadLog = isUpload;
		if (isUpload) {
			sendGleanInfo();
		}
	}

	public static void sendGleanInfo() {
		if (AppContext.getInstance() == null) {
			return;
		}
		Context context = AppContext.getContext();
		long now = System.currentTimeMillis();
		if (!sUploadLog && now - PlayerSettings.getUploadGleanTime(context) < UPLOAD_INTERVAL) {
			return;
		}
		// The time is saved before the POST runs, so a failed upload still waits the full
		// interval.
		PlayerSettings.setUploadGleanTime(context, now);
		// The record is read now, so lines logged while the worker thread starts are not included.
		final String record = LG.getRecord();
		ThreadTools.getInstance().startNormalThread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(LG.UPLOAD_LOG_URL).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(record.getBytes("UTF-8"));
					out.close();
					LG.d(TAG, "sendGleanInfo response : " + conn.getResponseCode());
				} catch (Exception e) {
					LG.e(TAG, "sendGleanInfo exception : " + e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}, "sendGleanInfo");
	}
}

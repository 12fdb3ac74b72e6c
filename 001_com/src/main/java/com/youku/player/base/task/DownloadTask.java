/*
 * Downloads one URL into a file with a single HTTP GET, reporting progress after each block and
 * the outcome through the Task listener. run first calls Task.run so the thread has a Looper, then
 * load opens the connection, checks the status and content length, streams CACHE_SIZE blocks into
 * saveDir/saveName, and ends with onSuccess(0) or onFail(1). Subclasses can override onProgress,
 * and finalDownloadURL is protected so subclasses can read or set it before run.
 */
package com.youku.player.base.task;

import com.youku.player.base.logger.LG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends Task {

	public static final String TAG = "DownloadTask";
	public static final int MB = 1024 * 1024;

	/* 对sdcard大小的阈值 */
	public static final int SDCARD_SAFE_VALUE = 100;
	private String saveDir;
	private String saveName;
	
	protected String finalDownloadURL;
	
	public DownloadTask(String saveDir, String saveName, String downloadURL) {
		LG.d(TAG, "DownloadTask downloadURL : " + downloadURL + " ,saveDir : " + saveDir + " ,saveName : " + saveName);
		this.finalDownloadURL = downloadURL;
		this.saveDir = saveDir;
		this.saveName = saveName;
	}

	@Override
	public void run() {
		super.run();
		load();
	}
	
	/** Told after each block written: bytes so far and the content length. */
	protected void onProgress(long downloadedSize, long totalSize) {
	}

	/**
	 * 处理下载
	 */
	protected void load() {

		LG.d(TAG, "load");
		InputStream in = null;
		HttpURLConnection conn = null;
		FileOutputStream fout = null;
		File saveFile = null;
		try {

			/* 初始化下载目录和文件 */
			saveFile = new File(saveDir, saveName);
			// An existing file is deleted and recreated empty, so the append-mode stream opened
			// below starts at byte zero instead of extending an older download.
			if (saveFile.exists()) {
				saveFile.delete();
				saveFile.createNewFile();
			}
			URL url = new URL(finalDownloadURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// The range always starts at 0, so every call fetches the whole resource and never
			// resumes a partial file.
			conn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setUseCaches(false);
			HttpURLConnection.setFollowRedirects(true);
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.connect();

			int responseCode = conn.getResponseCode();
			// Any code below 300 counts as success, including 206 from the range request; 3xx and
			// above fall through to onFail(1).
			if (responseCode < 300) {

				// getContentLength gives -1 when the server sends no length, and this check treats
				// that as failure, so such responses are never saved.
				int contentSize = conn.getContentLength();
				/* 找不到下载内容 */
				if (contentSize <= 0) {
					this.onFail(1);
					LG.d(TAG, "load " + "onFail contentSize <= 0");
					return;
				}

				/* 开始下载 */
				in = conn.getInputStream();
				fout = new FileOutputStream(saveFile, true);
				
				byte[] buffer = new byte[CACHE_SIZE];
				int count = 0;
				long downloaded = 0;
				
				while (-1 != (count = in.read(buffer, 0, CACHE_SIZE))) {

					/* 处理 sdcard 空间不足 或者 sdcard 不可用 */
					if (saveFile == null || !saveFile.exists()) {
						this.onFail(1);
						LG.d(TAG, "load onFail saveFile is null.");
						return;
					}

					fout.write(buffer, 0, count);
					fout.flush();
					downloaded += count;
					// downloaded is a long, so sizes past 2 GB do not wrap, though contentSize
					// itself is an int.
					onProgress(downloaded, contentSize);
				}
				/* 文件下载完成 */
				this.onSuccess(0);
				LG.d(TAG, "load success");
				return;
			}
			this.onFail(1);
			LG.d(TAG, "load onFail. responseCode < 300.");
			
		} catch (Exception e) {
			// Bad URLs, timeouts and I/O errors all end as onFail(1), the same code as the other
			// failures, so the listener cannot tell causes apart.
			this.onFail(1);
			LG.d(TAG, "load exception : " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
				}
			}
		}
	}

}

/*
 * A process-wide singleton that names, downloads and deletes the single subtitle file under the
 * cache's subtitle folder. download resets state, stores the new directory and name at once, and
 * starts the task on a worker thread.
 */
package com.youku.player.manager;

import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.logger.LG;
import com.youku.player.base.task.DownloadTask;
import com.youku.player.base.task.TaskStatusListener;

import java.io.File;

/**
 * 下载当前视频的字幕文件到缓存目录，供 SubtitleParser 读取。同一时间只保留一个字幕文件。
 */
public class SubtitleManager {
	private static final String TAG = "SubtitleManager";
	private static SubtitleManager instance;

	private String subtitleDir;
	private String subtitleFileName;

	public static synchronized SubtitleManager getInstance() {
		if (instance == null) {
			instance = new SubtitleManager();
		}
		return instance;
	}

	/**
	 * 在后台线程下载字幕，完成后 listener 收到状态：0 成功，其他失败。
	 */
	public void download(String url, TaskStatusListener listener) {
		// release runs first, so the old file is deleted even if the new download later fails.
		release();
		File dir = new File(AppContext.getContext().getCacheDir(), "subtitle");
		dir.mkdirs();
		subtitleDir = dir.getPath();
		// Equal URLs give equal names; e.g. a URL whose hashCode is 255 gives subtitle_ff. url
		// must be non-null.
		subtitleFileName = "subtitle_" + Integer.toHexString(url.hashCode());
		LG.d(TAG, "download url : " + url + " ,file : " + subtitleFileName);
		DownloadTask task = new DownloadTask(subtitleDir, subtitleFileName, url);
		task.setTaskStatusListener(listener);
		// The getters return the new names immediately, before the file exists.
		ThreadTools.getInstance().startNormalThread(task, "subtitleDownload");
	}

	public String getSubtitleDir() {
		return subtitleDir;
	}

	public String getSubtitleFileName() {
		return subtitleFileName;
	}

	/**
	 * 删除已下载的字幕文件。
	 */
	public void release() {
		if (subtitleDir != null && subtitleFileName != null) {
			new File(subtitleDir, subtitleFileName).delete();
		}
		subtitleDir = null;
		subtitleFileName = null;
	}
}

/*
 * Downloads the player library zip as a DownloadTask and passes the task's progress and end status
 * on to the SoUpdateManager that owns it.
 */
package com.youku.player.base.solib;

import com.youku.player.base.task.DownloadTask;
import com.youku.player.base.task.TaskStatusListener;

import java.io.File;

/**
 * Downloads the player library zip to its save path and reports progress, failure and completion
 * to the SoUpdateManager.
 */
public class LibDownloadRunnable extends DownloadTask {

	private final SoUpdateManager mManager;

	public LibDownloadRunnable(SoUpdateManager manager, String saveFilePath, String downloadURL) {
		// DownloadTask takes a folder and a file name, so the save path is split:
		// "/data/lib/so.zip" gives "/data/lib" and "so.zip".
		super(new File(saveFilePath).getParent(), new File(saveFilePath).getName(), downloadURL);
		mManager = manager;
		setTaskStatusListener(new TaskStatusListener() {
			@Override
			public void onTaskStatus(int status) {
				// Status 0 means finished and any other value means failed, as TaskStatusListener
				// defines it.
				if (status == 0) {
					mManager.onDownloadonComplete();
				} else {
					mManager.onFailed();
				}
			}
		});
	}

	@Override
	protected void onProgress(long downloadedSize, long totalSize) {
		// A new entity is made for each call, so the manager never sees one object change under
		// it.
		SoUpdateManager.DownloadProgressEntity entity = new SoUpdateManager.DownloadProgressEntity();
		entity.setDownloadedSize(downloadedSize);
		entity.setTotalSize(totalSize);
		mManager.onProgressUpdate(entity);
	}
}

/*
 * Sends pingback URLs one after another on the background thread through the player client and
 * ignores every answer.
 */
package com.youku.player.base.task;

import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;

/**
 * Sends each URL once in the background and drops the answers; a failed URL does not stop the
 * others.
 */
public class PingbackAsyncTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "PingbackAsyncTask";
	private final String[] urls;

	public PingbackAsyncTask(String... urls) {
		this.urls = urls;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (urls == null) {
			return null;
		}
		for (String url : urls) {
			// Cancellation is checked before each URL, so a cancel stops the rest but not the
			// request already running.
			if (isCancelled()) {
				break;
			}
			// Null and empty entries are skipped.
			if (url == null || url.length() == 0) {
				continue;
			}
			try {
				AppContext.getInstance().getPlayerClient().request(url);
			} catch (Exception e) {
				LG.e(TAG, "pingback failed : " + url + " , " + e);
			}
		}
		return null;
	}
}

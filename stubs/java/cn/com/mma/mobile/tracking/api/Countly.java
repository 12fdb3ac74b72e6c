package cn.com.mma.mobile.tracking.api;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the outside advert-tracking SDK: requests each exposure URL it is handed with an
 * HTTP GET on its own worker thread. It fetches no SDK config: init takes the config URL and keeps nothing.
 */
public class Countly {
	private static final String TAG = "Countly";
	private static final Countly INSTANCE = new Countly();

	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Countly");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile boolean logState;

	public static Countly sharedInstance() {
		return INSTANCE;
	}

	public void init(Context context, String configUrl) {
	}

	public void setLogState(boolean logState) {
		this.logState = logState;
	}

	public void onExpose(final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		worker.execute(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					if (logState) {
						Log.d(TAG, "onExpose " + url + " -> " + code);
					}
				} catch (Exception e) {
					Log.w(TAG, "onExpose " + url + " failed: " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}

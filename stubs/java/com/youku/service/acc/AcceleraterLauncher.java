package com.youku.service.acc;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside P2P accelerator service launcher. There is no P2P network here:
 * startAcc only marks the accelerator as started (once) and logs it; {@link #isStarted} and
 * {@link #getVersion} report that state.
 */
public class AcceleraterLauncher {
	private static final String TAG = "AcceleraterLauncher";
	private static final String VERSION = "0.0.0-standin";
	private static volatile boolean started;

	public static synchronized void startAcc(Context context) {
		if (started) {
			return;
		}
		started = true;
		Log.d(TAG, "accelerator started, version " + VERSION + " (stand-in, no P2P)");
	}

	public static boolean isStarted() {
		return started;
	}

	public static String getVersion() {
		return started ? VERSION : "";
	}
}

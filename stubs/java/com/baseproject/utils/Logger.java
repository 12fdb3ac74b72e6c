package com.baseproject.utils;

import android.util.Log;

/**
 * Stand-in for the outside base library's Logger: writes to android.util.Log while
 * {@link Profile#LOG} is on.
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (Profile.LOG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (Profile.LOG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}

package com.ut.mini;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ut.mini.core.sign.UTBaseRequestAuthentication;

/**
 * Stand-in for the outside user-tracking library's entry point: a single instance that keeps
 * what it is set (context, channel, application, authentication) and logs each setting while
 * debug is on. It sends nothing.
 */
public class UTAnalytics {
	private static final String TAG = "UTAnalytics";
	private static final UTAnalytics INSTANCE = new UTAnalytics();

	private boolean debug;
	private Context context;
	private String channel;
	private Application application;
	private UTBaseRequestAuthentication authentication;

	public static UTAnalytics getInstance() {
		return INSTANCE;
	}

	public synchronized void turnOnDebug() {
		debug = true;
	}

	public synchronized void setContext(Context context) {
		this.context = context;
		log("setContext " + context);
	}

	public synchronized void setChannel(String channel) {
		this.channel = channel;
		log("setChannel " + channel);
	}

	public synchronized void setAppApplicationInstance(Application application) {
		this.application = application;
		log("setAppApplicationInstance " + application);
	}

	public synchronized void setRequestAuthentication(UTBaseRequestAuthentication authentication) {
		this.authentication = authentication;
		log("setRequestAuthentication appKey=" + (authentication == null ? null : authentication.getAppkey()));
	}

	private void log(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}

package com.youku.analytics;

import android.content.Context;
import android.util.Log;

import com.youku.analytics.data.Device;
import com.youku.analytics.data.PlayActionData;
import com.youku.player.base.api.URLContainer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the outside statistics agent. It keeps every event it is given in {@link #EVENTS}
 * (name plus values, in order), logs it while debug mode is on, and sends it on its own worker
 * thread as a GET to "analytics/EVENT?values" under the statistics domain that the library picked
 * for the same cibn/test choice (URLContainer.YOUKU_WIRELESS_STATIS_DOMAIN, which follows the host
 * setting). Events whose send fails are kept until onKillProcess sends them again.
 */
public class AnalyticsAgent {
	private static final String TAG = "AnalyticsAgent";

	/** The events received so far, oldest first. */
	public static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final List<Map<String, String>> UNSENT = new ArrayList<Map<String, String>>();
	private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	private static boolean cibnDomain;
	private static boolean test;
	private static boolean testHost;
	private static boolean debugMode;

	public static void init(Context context, String ua, String pid, String appName) {
		record("init", null, "ua", ua, "pid", pid, "appName", appName);
	}

	public static void setDomain(boolean isCibn) {
		cibnDomain = isCibn;
	}

	public static void setTest(boolean isTest) {
		test = isTest;
	}

	public static void setTestHost(boolean isTestHost) {
		testHost = isTestHost;
	}

	public static void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	public static void startSession(Context context, String page, String userId) {
		record("startSession", null, "page", page, "userId", userId);
	}

	public static void endSession(Context context, String userId) {
		record("endSession", null, "userId", userId);
	}

	public static void onKillProcess(Context context, String userId) {
		List<Map<String, String>> unsent;
		synchronized (UNSENT) {
			unsent = new ArrayList<Map<String, String>>(UNSENT);
			UNSENT.clear();
		}
		for (Map<String, String> event : unsent) {
			send(event);
		}
		record("onKillProcess", null, "userId", userId, "resent", String.valueOf(unsent.size()));
	}

	public static void adPlayStart(Context context, String vid, boolean complete, ArrayList<String> adUrls, String userId) {
		record("adPlayStart", null, "vid", vid, "complete", String.valueOf(complete), "adUrls", String.valueOf(adUrls), "userId", userId);
	}

	public static void adPlayEnd(Context context, String vid, boolean complete, ArrayList<String> adUrls, String userId) {
		record("adPlayEnd", null, "vid", vid, "complete", String.valueOf(complete), "adUrls", String.valueOf(adUrls), "userId", userId);
	}

	public static void playRequest(Context context, String vid, String playType, String userId) {
		record("playRequest", null, "vid", vid, "playtype", playType, "userId", userId);
	}

	public static void playStart(Context context, PlayActionData.Builder builder, String userId) {
		record("playStart", builder.build().params, "userId", userId);
	}

	public static void playHeart(Context context, PlayActionData.Builder builder, String userId) {
		record("playHeart", builder.build().params, "userId", userId);
	}

	public static void playPause(Context context, String vid, String userId) {
		record("playPause", null, "vid", vid, "userId", userId);
	}

	public static void playContinue(Context context, String vid, String playCode, String userId) {
		record("playContinue", null, "vid", vid, "playcode", playCode, "userId", userId);
	}

	public static void playEnd(Context context, PlayActionData.Builder builder, String userId) {
		record("playEnd", builder.build().params, "userId", userId);
	}

	public static void trackExtendCustomEvent(Context context, String eventName, String page, String target,
			String trackInfo, Map<String, String> extend) {
		record("custom", extend, "eventName", eventName, "page", page, "target", target, "trackInfo", trackInfo);
	}

	private static void record(String name, Map<String, String> values, String... keyValues) {
		Map<String, String> event = new LinkedHashMap<String, String>();
		event.put("event", name);
		event.put("guid", Device.guid);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			event.put(keyValues[i], keyValues[i + 1]);
		}
		if (values != null) {
			event.putAll(values);
		}
		EVENTS.add(event);
		if (debugMode) {
			Log.d(TAG, event.toString());
		}
		send(event);
	}

	private static void send(final Map<String, String> event) {
		SENDER.execute(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					StringBuilder url = new StringBuilder(URLContainer.YOUKU_WIRELESS_STATIS_DOMAIN).append("analytics/")
							.append(URLEncoder.encode(event.get("event"), "UTF-8")).append('?');
					for (Map.Entry<String, String> e : event.entrySet()) {
						String value = e.getValue() == null ? "" : e.getValue();
						url.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
					}
					conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() >= 300) {
						throw new IOException("http " + conn.getResponseCode());
					}
				} catch (Exception e) {
					Log.w(TAG, "send " + event.get("event") + " failed: " + e);
					synchronized (UNSENT) {
						UNSENT.add(event);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}

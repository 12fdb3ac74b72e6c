package com.youku.analytics;

import android.content.Context;
import android.util.Log;

import com.youku.analytics.data.Device;
import com.youku.analytics.data.PlayActionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside statistics agent. It sends nothing: it keeps every event it is given
 * in {@link #EVENTS} (name plus values, in order) and logs it while debug mode is on.
 */
public class AnalyticsAgent {
	private static final String TAG = "AnalyticsAgent";

	/** The events received so far, oldest first. */
	public static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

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
		record("onKillProcess", null, "userId", userId, "kept", String.valueOf(EVENTS.size()));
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
	}
}

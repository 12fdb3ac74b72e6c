package com.youku.analytics.data;

/**
 * Stand-in for the outside statistics library's device record: the ids the app hands it at
 * start; {@link com.youku.analytics.AnalyticsAgent} puts the guid into each event it keeps.
 */
public class Device {
	public static String imei;
	public static String mac;
	public static String guid;
}

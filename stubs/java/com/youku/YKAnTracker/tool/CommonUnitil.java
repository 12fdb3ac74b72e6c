package com.youku.YKAnTracker.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.youku.analytics.utils.Tools;

import java.util.UUID;

/**
 * Stand-in for the outside tracker library's device tools: the GUID and MAC as the statistics
 * library's {@link Tools} reads them, and a GDID (device id) made once and kept in
 * SharedPreferences.
 */
public class CommonUnitil {
	private static final String PREFS_NAME = "yk_tracker";
	private static final String KEY_GDID = "gdid";

	public static String getGUID(Context context) {
		return Tools.getGUID(context);
	}

	public static String getMAC(Context context) {
		return Tools.getMacAddress(context);
	}

	public static synchronized String getGDID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String gdid = prefs.getString(KEY_GDID, null);
		if (gdid == null) {
			gdid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_GDID, gdid).commit();
		}
		return gdid;
	}
}

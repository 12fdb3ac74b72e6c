package com.youku.analytics.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Stand-in for the outside statistics library's device-id tools: reads the ids from Android
 * (TelephonyManager IMEI, WifiManager MAC, Settings.Secure ANDROID_ID). An id that Android
 * withholds (no permission, no radio) comes back as "".
 */
public class Tools {
	private static final String TAG = "Tools";

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			Log.w(TAG, "getIMEI: " + e);
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			Log.w(TAG, "getMacAddress: " + e);
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			Log.w(TAG, "getAndroidId: " + e);
			return "";
		}
	}

	/**
	 * The device's GUID: MD5 (32 hex digits) of its IMEI, MAC and ANDROID_ID, so it stays the same
	 * for the device.
	 */
	public static String getGUID(Context context) {
		return md5(getIMEI(context) + "&" + getMacAddress(context) + "&" + getAndroidId(context));
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

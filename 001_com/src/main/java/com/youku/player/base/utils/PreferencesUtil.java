/*
 * Provides typed load and save over one SharedPreferences file, opened lazily from the first
 * non-null Context and then held in a static field for all later calls. The file name is SP_NAME
 * followed by custom_key. Every write uses commit, so it completes before returning and reports
 * success. HardwarePreferences keeps the hardware decode setting and the time it was last
 * refreshed in this same file.
 */
package com.youku.player.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	
	public static final String SP_NAME = "youku_player2.1.0.620";
	/**
	 * Takes effect only if set before the file is first opened. After sp exists, changing it does
	 * not switch files.
	 */
	public static String custom_key = "";
	
	public static void setCustom(String key) {
		custom_key = key;
	}
	
	/**
	 * With a null context nothing is opened. The callers then use sp directly, so the first call
	 * must pass a non-null context.
	 */
	private static synchronized void ensureSharedPreferences(Context ctx) {
		if (ctx == null)
			return;
		if (sp == null) {
			// Mode 0 is Context.MODE_PRIVATE.
			sp = ctx.getSharedPreferences(SP_NAME + custom_key, 0);
		}
	}

	public static SharedPreferences sp;

	public static boolean load(Context ctx, String key, boolean defaultValue) {
		ensureSharedPreferences(ctx);
		return sp.getBoolean(key, defaultValue);
	}

	public static int load(Context ctx, String key, int defaultValue) {
		ensureSharedPreferences(ctx);
		return sp.getInt(key, defaultValue);
	}

	public static long load(Context ctx, String key, long defaultValue) {
		ensureSharedPreferences(ctx);
		return sp.getLong(key, defaultValue);
	}

	public static String load(Context ctx, String key, String defaultValue) {
		ensureSharedPreferences(ctx);
		return sp.getString(key, defaultValue);
	}

	public static boolean save(Context ctx, String key, boolean value) {
		ensureSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	public static boolean save(Context ctx, String key, int value) {
		ensureSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		return edit.commit();
	}

	public static boolean save(Context ctx, String key, long value) {
		ensureSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	public static boolean save(Context ctx, String key, String value) {
		ensureSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		return edit.commit();
	}

	public static boolean clear(Context ctx) {
		ensureSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		return edit.commit();

	}
	
	public static class HardwarePreferences{

		public final static String LAST_HARDWARESETTING_TIME = "hardware_setting_time";
		public final static String CURRENT_HARDWARE_SETTING = "current_hardware_setting";
		public final static String CURRENT_HARDWARE_GUIDE = "current_hardware_guide";

		// 获取硬解设置时间
		public static long getHardwareSettingTime(Context c) {
			// -1L means no setting time was ever saved.
			return PreferencesUtil.load(c, LAST_HARDWARESETTING_TIME,-1L);
		}
		
		public static int getHardwareSetting(Context c){
			// -2 means no hardware setting was ever saved.
			return PreferencesUtil.load(c, CURRENT_HARDWARE_SETTING,-2);
		}
		
		/**
		 * 设置硬软解
		 * @param c Context
		 * @param value 硬解值
		 * @param refresh 是否更新时间
		 */
		public static void setHardwareSettingValue(Context c,int value ,boolean refresh){
			// The value is saved even when the time is not refreshed, so the stored time can be
			// older than the stored value.
			PreferencesUtil.save(c, CURRENT_HARDWARE_SETTING, value);
			if(refresh){
				PreferencesUtil.save(c, LAST_HARDWARESETTING_TIME, System.currentTimeMillis());
			}
		}
	}
}

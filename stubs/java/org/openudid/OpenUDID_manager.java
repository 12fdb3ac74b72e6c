package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Stand-in for the outside OpenUDID library: an open device id made once at random (16 hex
 * digits), kept in SharedPreferences, and read back by every later {@link #sync}.
 */
public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static volatile String openUDID;

	/**
	 * Here sync is finished by the time it returns, while the OpenUDID library's sync asks other
	 * apps' OpenUDID services and may finish later.
	 */
	public static synchronized void sync(Context context) {
		if (openUDID != null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}

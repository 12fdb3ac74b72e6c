/*
 * Two static helpers over a Context: one reads application meta-data and maps a missing bundle,
 * key or package lookup to null, the other delegates to NetworkHelpers.
 */
package com.youku.player.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.youku.player.utils.NetworkHelpers;

public class PlayerUtil {

	/**
	 * 读取AndroidManifest.xml中application下的meta-data "client_id"，没有配置时返回null
	 */
	public static String getClientId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// get() plus toString() also covers values the bundle holds as numbers, where
			// getString() would not.
			Object id = ai.metaData == null ? null : ai.metaData.get("client_id");
			return id == null ? null : id.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean hasInternet(Context context) {
		return NetworkHelpers.isNetworkAvailable(context);
	}
}

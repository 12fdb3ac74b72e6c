/*
 * Asks the package manager for services that answer an implicit intent with a fixed action; one
 * match from any installed app is enough.
 */
package com.youku.player.util;

import android.content.Context;
import android.content.Intent;

public class PlayerUiUtile {
	private static final String API_ACTION = "com.youku.player.api.API_SERVICE";

	/**
	 * 设备上是否装有提供API服务（登录等）的应用
	 */
	public static boolean isYoukuPlayerServiceAvailable(Context context) {
		return !context.getPackageManager().queryIntentServices(new Intent(API_ACTION), 0).isEmpty();
	}
}

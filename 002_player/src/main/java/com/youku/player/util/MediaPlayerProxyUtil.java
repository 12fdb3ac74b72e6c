/*
 * Reads the device's highest supported definition through PlayerUACheckUtils with the static
 * application context; any level at or above the HD2 constant passes.
 */
package com.youku.player.util;

import com.youku.player.YoukuPlayerApplication;
import com.youku.player.common.Constants;
import com.youku.player.base.utils.PlayerUACheckUtils;

public class MediaPlayerProxyUtil {

	/**
	 * 设备是否支持超清：播放器解码配置给出的最高清晰度不低于超清
	 */
	public static boolean isHD2Supported() {
		return PlayerUACheckUtils.isSupportMaxDefinition(YoukuPlayerApplication.context) >= Constants.DEVICE_SUPPORT_DEFINITION_TYPE_HD2;
	}
}

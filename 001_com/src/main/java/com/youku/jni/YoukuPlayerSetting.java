/*
 * Holds player settings: a render type chosen from the running Android API level, plus error and
 * video-definition codes kept as static final ints.
 */
package com.youku.jni;

import android.os.Build;

public class YoukuPlayerSetting {

	public final static int NATIVE_BUFFER = 0;
	public final static int NATIVE_SURFACE = 1;
	public final static int NATIVE_BITMAP = 2;

	/**
	 * The choice depends on the API level alone. SDK_INT 14 yields NATIVE_SURFACE (1), and 15 or
	 * higher yields NATIVE_BITMAP (2). NATIVE_BUFFER is never returned.
	 */
	public static int getRenderType() {
		int type = NATIVE_SURFACE;
		if (Build.VERSION.SDK_INT >= 15) {
			type = NATIVE_BITMAP;
		} else {
			type = NATIVE_SURFACE;
		}
		return type;
	}

	public static class Error {
		// errorno
		public static final int CODE_UNSUPPORTED_FORMAT = 0x200000;	///< 文件改后缀问题
		public static final int CODE_OPEN_MEDIA_FAILED = 0x200001;	///< 文件播放问题
		public static final int CODE_NETWORK_FAILED = 0x200002;		///< 播放过程中网络异常，对于在线视频
	}

	// video type for player
	public static class VideoType {
		/**
		 * The values are distinct from 0 to 8 but are not declared in order: 1080P and HD4 take 7
		 * and 8, while live, local and original take 4 to 6.
		 */
		public static final int FF_UNKOWN_DEF_VIDEO = 0;   ///< 未知
		public static final int FF_SMOOTH_DEF_VIDEO = 1;   ///< 流畅
		public static final int FF_HIGH_DEF_VIDEO = 2;     ///< 高清
		public static final int FF_HD2_DEF_VIDEO = 3;      ///< 超清
		public static final int FF_1080P_DEF_VIDEO = 7;    ///< 1080P
		public static final int FF_HD4_DEF_VIDEO = 8;
		public static final int FF_LIVE_DEF_VIDEO = 4;     ///< 直播
		public static final int FF_LOCAL_DEF_VIDEO = 5;    ///< 本地
		public static final int FF_ORIGINAL_DEF_VIDEO = 6; ///< 原画
	}

}

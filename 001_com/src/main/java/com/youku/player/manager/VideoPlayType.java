/*
 * Exactly one of the three cases applies to each video.
 */
package com.youku.player.manager;

/**
 * 视频播放大类：正常播放、试看、不能试看（由播放信息的 try_type 得出）。
 */
public enum VideoPlayType {
	VIDEO_NORMAL, VIDEO_TRY, VIDEO_CANNOT_TRY
}

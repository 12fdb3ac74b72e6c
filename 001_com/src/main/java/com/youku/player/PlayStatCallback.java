/*
 * Host callbacks for the start and the end of a counted play.
 */
package com.youku.player;

/**
 * VV 统计发送时通知宿主：开始时带播放码，结束时带播放时长（毫秒）。
 */
public interface PlayStatCallback {
	void onVVBegin(String vid, String playCode);

	void onVVEnd(String vid, long playTime);
}

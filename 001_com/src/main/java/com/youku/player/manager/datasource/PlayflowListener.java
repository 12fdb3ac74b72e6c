/*
 * Callbacks are typed by BizzType. onFailed adds a numeric code and a message, and onPlayflowStart
 * passes the item with an int mode.
 */
package com.youku.player.manager.datasource;

import com.youku.player.manager.datasource.PlayerDataSource.StatusListener.BizzType;

/**
 * 播放项获取播放详情过程中的回调：开始、失败、播放项开始加载。
 */
public interface PlayflowListener {
	void onStart(BizzType type);

	void onFailed(BizzType type, int errorCode, String errorMsg);

	void onPlayflowStart(PlayItem item, int mode);
}

/*
 * The reasons a load of play data can fail, one constant each.
 */
package com.youku.player;

/**
 * 播放数据加载失败的原因（见 PlayerMonitor.onLoadFail），由数据源的错误码映射而来。
 */
public enum LoadFailure {
	OTHER,
	NETWORK_FAILED,
	IP_LIMIT,
	MOBILE_LIMIT,
	UNREACHED,
	PREVIOUS_NOT_EXIST,
	NEXT_NOT_EXIST,
	PLAY_CONTROL,
	ERROR_APP_PERMISSION
}

/*
 * The broad classes that player errors are sorted into.
 */
package com.youku.player;

/**
 * 播放错误大类，由播放器错误事件映射而来（见 PlayerMonitor.onError）。
 */
public enum PlayerError {
	UNKNOWN, INTERNAL, NO_SUPPORT, FILESYSTEM, NETWORK
}

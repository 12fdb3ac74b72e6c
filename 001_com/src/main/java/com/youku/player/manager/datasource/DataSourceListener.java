/*
 * A one-constant enum; normal is its only value.
 */
package com.youku.player.manager.datasource;

/**
 * 播放列表类型：normal 时数据源在播放当前视频后自动请求所在专辑的视频列表。
 */
public enum DataSourceListener {
	normal
}

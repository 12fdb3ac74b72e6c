/*
 * Receives the new item's builder together with its index.
 */
package com.youku.player.manager.datasource;

import com.youku.player.entity.PlayItemBuilder;

/**
 * 当前播放项变化的回调。
 */
public interface PlayItemListener {
	void onPlayItemChanged(PlayItemBuilder builder, int index);
}

/*
 * Skips the detail request entirely. getPlayDetail reports start and playflow start at once, on
 * the calling thread. createPlayInfo builds the info from the item's own URI and title.
 */
package com.youku.player.manager.datasource;

import com.youku.player.PlayerDataRequest;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayInfo;

/**
 * 直接以地址（在线或本地）播放的播放项，不请求播放详情。
 */
public class UriPlayItem extends PlayItem {

	public UriPlayItem(PlayItemBuilder playItemBuilder) {
		super(playItemBuilder);
	}

	@Override
	public PlayItemBuilder toBuilder() {
		// Returns the builder the item was created with: the same object, not a copy.
		return mPlayItemBuilder;
	}

	@Override
	public void getPlayDetail(PlayflowListener listener, PlayerDataRequest requestlistener) throws Exception {
		if (null != listener) {
			listener.onStart(getBizzType());
			listener.onPlayflowStart(this, 0);
		}
	}

	@Override
	public PlayInfo createPlayInfo() {
		PlayInfo info = PlayInfo.fromUri(getUri(), getTitle());
		// fromUri may give null; in that case the vid and start position are not set.
		if (info != null) {
			info.setVid(getVid());
			info.streamCount = getStartPosition();
		}
		return info;
	}

	@Override
	public AdInfo getPlayAdImage(PlayerDataRequest requestlistener) throws Exception {
		// 地址播放没有暂停广告
		return null;
	}
}

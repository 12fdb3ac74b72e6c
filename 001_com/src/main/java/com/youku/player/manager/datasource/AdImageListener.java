/*
 * Has a single method, which takes the loaded advert info.
 */
package com.youku.player.manager.datasource;

import com.youku.player.entity.AdInfo;

/**
 * 暂停广告图片信息加载完成的回调（见 PlayerDataSource.fetchPauseAdImage）。
 */
public interface AdImageListener {
	void onComplete(AdInfo info);
}

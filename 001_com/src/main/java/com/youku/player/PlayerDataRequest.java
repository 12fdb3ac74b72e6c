/*
 * Declares fetches keyed by a video id: play details, optionally through the old API, plus pause
 * and mid adverts.
 */
package com.youku.player;

import com.youku.player.entity.AdInfo;
import com.youku.player.entity.VideoInfo;

public interface PlayerDataRequest {

	public VideoInfo fetchPlayDetail(String vid, boolean isUseOldApi);
	public AdInfo fetchPauseAdvert(String vid);
	public AdInfo fetchMidAdvert(String vid);
	
}

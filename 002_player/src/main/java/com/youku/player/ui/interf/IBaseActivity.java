/*
 * Base activity whose whole content is a player screen. It creates a YoukuVideoPlayer on that
 * screen and wraps the player in a delegate, which registers itself as the player's state listener
 * and keeps the play addresses of the current video. The player is released in onDestroy, before
 * the activity's own teardown.
 */
package com.youku.player.ui.interf;

import android.app.Activity;
import android.os.Bundle;

import com.youku.player.VideoStateListener;
import com.youku.player.YoukuVideoPlayer;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.datasource.PlayItem;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.widget.YoukuScreenView;

/**
 * 播放页面的基类：页面内容为播放画面，mediaPlayerDelegate 持有播放器。
 * 子类通过 mediaPlayerDelegate.videoPlayer 设置数据源并播放；播放器的 VideoStateListener 由 mediaPlayerDelegate 占用。
 */
public abstract class IBaseActivity extends Activity {
	public MediaPlayerDelegate mediaPlayerDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YoukuScreenView screenView = new YoukuScreenView(this);
		setContentView(screenView);
		YoukuVideoPlayer player = new YoukuVideoPlayer(this);
		player.setScreenView(screenView);
		mediaPlayerDelegate = new MediaPlayerDelegate(player);
	}

	@Override
	protected void onDestroy() {
		// Release runs before super.onDestroy, while the activity is still intact.
		mediaPlayerDelegate.videoPlayer.release();
		super.onDestroy();
	}

	public static class MediaPlayerDelegate implements VideoStateListener {
		public final YoukuVideoPlayer videoPlayer;
		/** 正在播放的视频的播放地址，视频开始播放时取自其播放信息 */
		public VideoUrlInfo videoInfo;

		public MediaPlayerDelegate(YoukuVideoPlayer videoPlayer) {
			this.videoPlayer = videoPlayer;
			videoPlayer.setVideoStateListener(this);
		}

		/**
		 * 切换清晰度
		 * 
		 * @param quality
		 *            0 超清，1 高清，2 标清，4 1080P
		 */
		public void changeVideoQuality(int quality) {
			// Maps the page's codes to the player's definitions: 0 becomes 3, 1 becomes 2, 4 stays
			// 4, and every other code, including 2, falls back to 1.
			int definition;
			switch (quality) {
			case 0:
				definition = 3;
				break;
			case 1:
				definition = 2;
				break;
			case 4:
				definition = 4;
				break;
			default:
				definition = 1;
				break;
			}
			videoPlayer.changeDefinition(definition);
		}

		@Override
		public void onPlay(PlayItem currentData) {
			VideoInfo info = currentData == null ? null : currentData.getVideoInfo();
			// When a video plays without a VideoInfo, videoInfo is cleared to null instead of
			// keeping the previous video's addresses.
			videoInfo = info == null ? null : new VideoUrlInfo(info);
		}

		@Override
		public void onListPlayOver(PlayItem currentData) {
		}

		@Override
		public void onPause(PlayItem currentData) {
		}

		@Override
		public void onStop(PlayItem currentData) {
		}

		@Override
		public void onError(PlayItem currentData) {
		}

		@Override
		public void onOver(PlayItem currentData) {
		}
	}
}

/*
 * Groups the listener contracts the player uses during playback: numeric event and error
 * notifications, buffering progress, decoder-switch results, view updates and a one-shot action.
 * Only interfaces are declared here, so all behaviour lives in the implementers. Every method
 * receives plain values that the implementer must interpret.
 */
package com.youku.player.manager;

import android.graphics.Bitmap;

import com.youku.player.entity.AdInfo;
import com.youku.player.player.BasePlayer;
import com.youku.player.widget.PauseAdvertView;
import com.youku.player.widget.VideoView;

/**
 * 播放过程中的事件回调。事件和错误以整型码传递（例如 8388869 为进度更新，8454145 为内部错误）。
 */
public class PlayEvent {

	/**
	 * 播放事件监听，由 PlayerManager2 回调，PlayEventDispatcher 转发给各个监听者。
	 */
	public interface PlaybackEventListener {
		/** 播放事件通知：type 为事件码，extra 为其参数 */
		void onNotify(int type, int extra);

		/** 播放错误：type 为错误码，arg1、arg2 为播放器给出的详情 */
		void onError(int type, int arg1, int arg2);

		/** 缓冲状态：isSystem 表示系统播放器 */
		void onBufferState(int type, boolean isSystem, int progress);

		/** 软硬解切换结果 */
		void onPlaybackResult(boolean current, int userAction, int result);

		/** 缓冲数据大小 */
		void onBufferingSize(int size);
	}

	/**
	 * 播放界面（YoukuScreenView）需响应的事件。
	 */
	public interface PlayerViewListener {
		void onBuild(VideoView videoView);

		void onScreenRange(BasePlayer basePlayer, VideoView videoView, int width, int height);

		/**
		 * onPause passes the advert info and a bitmap together with the listener for the pause
		 * advert view.
		 */
		void onPause(AdInfo adInfo, Bitmap bitmap, PauseAdvertView.PauseAdvertListener listener);

		void onPlay(PauseAdvertView.PauseAdvertListener listener);

		void waterMarkEnable(boolean enable);
	}

	/**
	 * 单一动作回调（暂停广告加载完成时）。
	 */
	public interface ActionCallback {
		void onAction();
	}
}

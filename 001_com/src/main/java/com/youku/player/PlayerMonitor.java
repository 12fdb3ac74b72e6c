/*
 * Declares the player's event callbacks, covering preparation, play, pause and stop, data loading,
 * buffering and seeking, progress, item switching, header and tail skips, definition and language
 * changes, pause and mid adverts, and decode changes. Implementers receive each event as a method
 * call, and the interface itself fixes no calling order. Errors arrive with a PlayerError, a
 * PlayerErrorInfo and an untyped response object. Load failures arrive with a LoadFailure plus a
 * map of extra values keyed by string.
 */
package com.youku.player;

import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.AdvertShow;
import com.youku.player.manager.AdvertType;
import com.youku.player.manager.VideoPlayType;

import java.util.HashMap;

public interface PlayerMonitor {
	
	/**
	 * Interface fields are implicitly public static final, so every implementer shares this
	 * constant, and getSimpleName makes its value the string PlayerMonitor.
	 */
	String TAG = PlayerMonitor.class.getSimpleName();
	
	/**开始初始化**/
	public void onPreparing();
	/**初始化完成**/
	public void onPrepared();
	/**开始播放**/
	public void onPlay();
	/**暂停**/
	public void onPause();
	/**关闭点播器**/
	public void onStop();
	/**播放错误**/
	public void onError(PlayerError error , PlayerErrorInfo errorInfo , Object responseObj);
	/**开始加载数据**/
	public void onStartLoading();
	/**加载数据成功**/
	public void onLoadSuccess();
	/**加载数据失败**/
	public void onLoadFail(LoadFailure failure ,HashMap<String, Object> extra);
	/**缓冲中，buffering:是否处于缓冲的开始结束状态 , status:缓冲进度*/
	public void onBuffering(int percentage, boolean buffering , int status);
	/**拖动定位完成**/
	public void onSeekComplete();
	/**缓冲文件的大小**/
	public void onBufferingSize(int bytes);
	/**播放完毕**/
	public void onComplete();
	/**时间播放进度**/
	public void onProgressUpdated(int position, int mSecond, int percentage);
	/**视屏切换**/
	public void onPlayItemChanged(PlayItemBuilder playItemBuilder , int type);
	/**点击屏幕**/
	@Deprecated
	public void onVideoClick();
	/**片头跳过**/
	public void onSkipHeader(int headTime);
	/**片尾跳过**/
	public void onSkipTail(int tailTime);
	/**是否有上一个视屏，是否有下一个视屏**/
	public void onPreviousNextStateChange(boolean isContainPre , boolean isContainNext);
	/**分辨率切换**/
	public void onDefinitionChanged(int definition);
	/**语言切换**/
	public void onLanguageChanged(int language);
	/**没有下一个视屏播放**/
	public void onPlayOver(PlayItemBuilder playItemBuilder);
	/**显示暂停广告**/
	public void onShowPauseAdvert();
	/**消失暂停广告**/
	public void onDismissPauseAdvert();
	/**解码变换**/
	public void onDecodeChanged(boolean usa , int error ,int code );
	/**广告**/
	public void onAdvertPlay(AdvertType advertType ,AdvertShow  advertShow);
	/**视屏播放大类**/
	public void onVideoType(VideoPlayType videoType);
	/**中插片广告开始播放**/
	public void onMidAdvertWillPlay();
	
}

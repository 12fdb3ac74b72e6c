/*
 * A single callback that asks the host to fetch the next episode's information.
 */
package com.youku.player;

/**
 * 预加载下一集的回调：正片播放到距片尾一定时间内时调用，由宿主自行获取下一集信息后调用
 * YoukuVideoPlayer.setPreloadNextInfo。未设置时播放器自己请求下一集信息。
 */
public interface PreloadCallback {
	void startPreloadNextVideo();
}

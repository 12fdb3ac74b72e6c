/*
 * A single constant, so every play item shares the same source type.
 */
package com.youku.player.manager;

/**
 * 播放项的视频来源，默认为网络视频。
 */
public enum VideoSourceType {
	VIDEO_TYPE_NET
}

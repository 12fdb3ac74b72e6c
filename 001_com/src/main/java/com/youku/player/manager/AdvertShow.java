/*
 * Marks the two points of an advert's display; start comes before complete in ordinal order.
 */
package com.youku.player.manager;

/**
 * 广告展示状态：开始播放、播放完成。
 */
public enum AdvertShow {
	AD_SHOW_START, AD_SHOW_COMPLETE
}

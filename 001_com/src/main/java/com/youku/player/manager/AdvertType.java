/*
 * Reordering the constants would change the numbers sent as event arguments.
 */
package com.youku.player.manager;

/**
 * 广告类型：ordinal 0、1、2 依次为前贴、中插、后贴，播放事件的参数按此传递。
 */
public enum AdvertType {
	ADVERT_PRE, ADVERT_MID, ADVERT_BACK
}

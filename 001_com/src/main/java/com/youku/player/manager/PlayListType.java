/*
 * Plain getter and setter pairs with no checks, so any int can reach preferDefinition. The
 * instance is mutable and unsynchronized, so callers sharing it see each other's changes
 * immediately.
 */
package com.youku.player.manager;

/**
 * 播放配置（每个合作方一份，只在内存中），由 PlayerSettings 中不带 Context 的设置项读写。
 * 默认：首选清晰度 3，播放前贴广告和暂停广告，不续播、不连播，大窗口。
 */
public class PlayListType {
	/**
	 * 3 is hd2 in QualityConvertUtil's table, which also turns any out-of-range value into 3 when
	 * it converts.
	 */
	private int preferDefinition = 3;
	private boolean needContinuePlay = false;
	private boolean needPlayAdvert = true;
	private boolean needSerial = false;
	private boolean needPlayPauseAdvert = true;
	private boolean playerSmall = false;

	public int getPreferDefinition() {
		return preferDefinition;
	}

	public void setPreferDefinition(int preferDefinition) {
		this.preferDefinition = preferDefinition;
	}

	public boolean isNeedContinuePlay() {
		return needContinuePlay;
	}

	public void setNeedContinuePlay(boolean needContinuePlay) {
		this.needContinuePlay = needContinuePlay;
	}

	public boolean isNeedPlayAdvert() {
		return needPlayAdvert;
	}

	public void setNeedPlayAdvert(boolean needPlayAdvert) {
		this.needPlayAdvert = needPlayAdvert;
	}

	public boolean isNeedSerial() {
		return needSerial;
	}

	public void setNeedSerial(boolean needSerial) {
		this.needSerial = needSerial;
	}

	public boolean isNeedPlayPauseAdvert() {
		return needPlayPauseAdvert;
	}

	public void setNeedPlayPauseAdvert(boolean needPlayPauseAdvert) {
		this.needPlayPauseAdvert = needPlayPauseAdvert;
	}

	public boolean isPlayerSmall() {
		return playerSmall;
	}

	public void setPlayerSmall(boolean playerSmall) {
		this.playerSmall = playerSmall;
	}
}

/*
 * Mutable per-definition values. The empty constructor leaves all five at 0, and new
 * PlayerTypes(1) prints as flvhd:1,hd:1,hd2:1,hd3:1,h265:1.
 */
package com.youku.player.entity;

/**
 * 各清晰度使用的解码类型（0 为系统播放器），由服务端解码配置 player_types 解析而来。
 */
public class PlayerTypes {
	public int flvhd;
	public int hd;
	public int hd2;
	public int hd3;
	public int h265;

	public PlayerTypes() {
	}

	/**
	 * 所有清晰度使用同一解码类型。
	 */
	public PlayerTypes(int type) {
		flvhd = type;
		hd = type;
		hd2 = type;
		hd3 = type;
		h265 = type;
	}

	@Override
	public String toString() {
		return "flvhd:" + flvhd + ",hd:" + hd + ",hd2:" + hd2 + ",hd3:" + hd3 + ",h265:" + h265;
	}
}

/*
 * Only nests the two enums. New constants must go at the end so that stored ordinals keep their
 * meaning.
 */
package com.youku.player.manager;

/**
 * 字幕显示设置。设置以 ordinal 保存（见 PlayerSettings），SubtitleView 按 ordinal 取字号和颜色，
 * 常量顺序不可改变。
 */
public class Subtitle {

	/** 字号：大、中、小 */
	public enum Size {
		BIG, MIDDLE, SMALL
	}

	/** 颜色：白、黄、青 */
	public enum Color {
		WHITE, YELLOW, CYAN
	}
}

/*
 * Maps a delivery type (row 0 for M3U8, row 1 for segmented) and a quality level (column 0 for SD
 * up to 3 for 1080P) to a format code and a display name. It does this through two parallel 2x4
 * tables indexed the same way.
 */
package com.youku.player.entity;

public class VideoFormat {
	public static final int VIDEO_TYPE_M3U8 = 0;
	public static final int VIDEO_TYPE_SEG = 1;
	private static final String FORMAT_M3U8 = "6";
	private static final String FORMAT_M3U8_FLV = "6-5";
	private static final String FORMAT_M3U8_MP4 = "6-1";
	private static final String FORMAT_M3U8_HD = "6-7";
	private static final String FORMAT_M3U8_1080P = "8";
	private static final String FORMAT_SEG_FLV_HD = "5";
	private static final String FORMAT_SEG_MP4 = "3";
	private static final String FORMAT_SEG_HD2 = "7";
	private static final String FORMAT_SEG_1080P = "8";
	private static final String[][] FORMATS = { { FORMAT_M3U8_FLV, FORMAT_M3U8_MP4, FORMAT_M3U8_HD, FORMAT_M3U8_1080P },
			{ FORMAT_SEG_FLV_HD, FORMAT_SEG_MP4, FORMAT_SEG_HD2, FORMAT_SEG_1080P } };
	private static final String[][] NAME = { { "M3U8_FLV", "M3U8_MP4", "M3U8_HD2", "M3U8_1080P" },
			{ "SEG_FLV_HD", "SEG_MP4", "SEG_HD2", "SEG_1080P" } };
	public static final int VIDEO_LEVEL_SD = 0;
	public static final int VIDEO_LEVEL_HD = 1;
	public static final int VIDEO_LEVEL_HD2 = 2;
	public static final int VIDEO_LEVEL_1080P = 3;

	public int videoType;
	public int videoLevel;

	/**
	 * Nothing checks the range here: videoType must be 0 or 1 and videoLevel 0 to 3, or the
	 * getters throw ArrayIndexOutOfBoundsException.
	 */
	public VideoFormat(int videoType, int videoLevel) {
		super();
		this.videoType = videoType;
		this.videoLevel = videoLevel;
	}

	public String getFormat() {
		return FORMATS[videoType][videoLevel];
	}

	/**
	 * Tests whether the code string contains "6": type 0 level 2 gives "6-7" and true, and type 1
	 * level 0 gives "5" and false.
	 */
	public boolean ism3u8() {
		if (FORMATS[videoType][videoLevel].contains(FORMAT_M3U8)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the code is "3", which is type 1 level 1.
	 */
	public boolean isSegMp4() {
		if (FORMATS[videoType][videoLevel].equals(FORMAT_SEG_MP4)) {
			return true;
		} else {
			return false;
		}
	}

	public String getName() {
		return NAME[videoType][videoLevel];
	}
}

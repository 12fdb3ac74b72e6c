/*
 * Keeps static ad state shared across the process: the pre-roll and pause AdInfo, a has-pre-roll
 * flag, a position saved on pause, and a start/end range for each pre-roll item. init should run
 * after preAD is assigned. It rebuilds the ranges from preAD, clears the sent flags in preAD's SU
 * lists, and resets the pause position to 0.
 */
package com.youku.player.entity;

import java.util.ArrayList;

public class VideoAdData {
	public static AdInfo preAD;
	public static AdInfo pauseAD;
	private static boolean hasPreAD;
	private static ArrayList<Pos> preADPosList;
	private static int adPositionOnPause = 0;

	public static boolean isHasPreAD() {
		return hasPreAD;
	}

	public static void setHasPreAD(boolean hasPreAD) {
		VideoAdData.hasPreAD = hasPreAD;
	}

	public static int getPreADSize() {
		if (VideoAdData.preAD != null && VideoAdData.preAD.VAL != null) {
			return VideoAdData.preAD.VAL.size();
		} else {
			return 0;
		}
	}

	public static void init() {
		initPreADPosList();
		initAD_SU(VideoAdData.preAD);
		adPositionOnPause = 0;
	}

	/**
	 * Ranges are cumulative sums of AL, and each start is the previous end plus one. Example: AL
	 * 15, 30, 5 give (1,15), (16,45), (46,50). Null items are skipped and add nothing to the
	 * running end.
	 */
	public static void initPreADPosList() {
		if (VideoAdData.preAD != null && VideoAdData.preAD.VAL != null && VideoAdData.preAD.VAL.size() > 0) {
			int curADStartPosition = 0;
			int curADEndPosition = 0;
			AdInfo.VAL_Item curVA;
			preADPosList = new ArrayList<Pos>();
			for (int i = 0; i < VideoAdData.preAD.VAL.size(); i++) {
				curVA = VideoAdData.preAD.VAL.get(i);
				if (curVA != null) {
					curADStartPosition = curADEndPosition + 1;
					curADEndPosition += VideoAdData.preAD.VAL.get(i).AL;
					preADPosList.add(new Pos(curADStartPosition, curADEndPosition));
				}
			}
		}
	}

	/**
	 * Only the SU lists are reset; SUS, SUE and CUM keep their isSend values.
	 */
	public static void initAD_SU(AdInfo AD) {
		if (AD != null && AD.VAL != null && AD.VAL.size() > 0) {
			AdInfo.VAL_Item curVA;
			for (int i = 0; i < AD.VAL.size(); i++) {
				curVA = AD.VAL.get(i);
				if (curVA != null && curVA.SU != null && curVA.SU.size() > 0) {
					for (int j = 0; j < curVA.SU.size(); j++) {
						if (curVA.SU.get(j) != null) {
							curVA.SU.get(j).isSend = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	public static ArrayList<Pos> getPreADPosList() {
		if (preADPosList != null && preADPosList.size() > 0) {
			return preADPosList;
		} else {
			return null;
		}
	}

	public static int getAdPositionOnPause() {
		return adPositionOnPause;
	}

	public static void setAdPositionOnPause(int adPositionOnPause) {
		VideoAdData.adPositionOnPause = adPositionOnPause;
	}

	public static class Pos {
		public int startPos;
		public int endPos;

		public Pos(int startPos, int endPos) {
			this.startPos = startPos;
			this.endPos = endPos;
		}
	}
}

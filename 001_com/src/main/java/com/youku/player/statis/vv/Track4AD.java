/*
 * Static timers that measure ad playback. Each timer records a start stamp and an end stamp, and a
 * getter turns the pair into a string. start and onFirstFrameLoaded time the span from loading to
 * the first frame of the main video. The ad pairs use flags so that only the first start call, and
 * the first end call after it, take effect. Stamps come from System.nanoTime divided by 1,000,000,
 * a monotonic millisecond count that wall-clock changes do not affect. init or clear re-arms start
 * and resets the flags.
 */
package com.youku.player.statis.vv;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告时间相关统计
 */
public class Track4AD {

	private static final String TAG = "Track4AD";
	/**
	 * true, 判断是否满足从结束广告到正片开始播放的条件
	 * */
	private static boolean trackLoadingToPlayStart, trackLoadingToPlayEnd;
	/**
	 * 调用start时记录的开始播放时间
	 * */
	private static long loadingToPlayStartTime;
	/**
	 * 记录统计前面从结束所有前贴广告，到正片开始播放的时间
	 * */
	private static String beforeDuration = "";
	/**
	 * 记录每个广告开始时间
	 * */
	private static long adStartPlaySystempTime;
	/**
	 * 记录每个广告结束时间
	 * */
	private static long adEndPlaySystemTime;
	/**
	 * 每个广告播放记录开始时间，结束时间使用的标志
	 * */
	private static AtomicBoolean adPlaySystemFlag = new AtomicBoolean(false);
	/**
	 * 广告真实播放的开始位置
	 * */
	private static long adStartPlayRealTime;
	/**
	 * 广告真实播放的结束位置
	 * */
	private static long adEndPlayRealTime;
	/**
	 * 每个广告播放记录开始时间，结束时间使用的标志
	 * */
	private static AtomicBoolean adPlayRealFlag = new AtomicBoolean(false);
	/**
	 * 记录广告总播放开始时间
	 * */
	private static long adStartPlaySystemTotalTime;
	
	/**
	 * Millisecond stamp that closes the total ad span opened by adStartPlaySystemTotalTime.
	 */
	private static long adEndPlaySystemTotalTime;
	
	/**
	 * True between a total-span start and its end. Repeated starts, or ends with no start, are
	 * ignored.
	 */
	private static AtomicBoolean adPlaySystemTotalFlag = new AtomicBoolean(
			false);


	

	


	/**
	 * Stored ad stamps are not reset here, so the getters keep returning the old differences until
	 * new stamps are recorded.
	 */
	public static void init() {
		trackLoadingToPlayStart = true;
		trackLoadingToPlayEnd = false;
		loadingToPlayStartTime = 0;
		beforeDuration = "";
		

		adPlaySystemFlag.set(false);
		adPlayRealFlag.set(false);
		adPlaySystemTotalFlag.set(false);
		
	}

	@SuppressLint("DefaultLocale")
	/**
	 * 正片第一帧缓冲完成,计算前面有广告的开始正片播放时间
	 * */
	public static void onFirstFrameLoaded() {
		// Only the first frame after start() is measured. Clearing the flag keeps that first
		// duration when later frames call this again.
		if (trackLoadingToPlayEnd) {
			// beforeDuration(前端缓冲到正片缓冲)
			trackLoadingToPlayEnd = false;
			// This is a whole number of milliseconds printed with two decimals. For example, an
			// 850 ms gap becomes "850.00", with a point in every locale.
			beforeDuration = String.format(Locale.US, "%.2f", (float) (System.nanoTime() / 1000000 - loadingToPlayStartTime));
			LG.d(TAG, "onFirstFrameLoaded beforeDuration="+beforeDuration);
		}
	}

	/**
	 * 启动播放前面广告开始，记录前面播放开始时间
	 * */
	public static void start() {
		// Only the first call after init() records a time. It also arms onFirstFrameLoaded for a
		// single measurement.
		if (trackLoadingToPlayStart) {
			//获取当前系统时间（毫秒）
			trackLoadingToPlayStart = false;
			trackLoadingToPlayEnd = true;
			loadingToPlayStartTime = System.nanoTime() / 1000000;
			LG.d(TAG, "start loadingToPlayStartTime="+loadingToPlayStartTime);
		}
	}

	/**
	 * Returns "0" when no first frame has been measured since the last init.
	 */
	public static String getBeforeDuration() {
		if (TextUtils.isEmpty(beforeDuration)) {
			return "0";
		}
		return beforeDuration;
	}

	public static void clear() {
		init();
	}

	/**
	 * 广告播放开始时间
	 * */
	public static void adStartPlaySystemTime() {
		LG.d(TAG, "adStartPlaySystemTime adPlaySystemFlag ="+adPlaySystemFlag.get());
		// A second start before an end is ignored, so the earliest start of the pair is kept.
		if (!adPlaySystemFlag.get()) {
			adPlaySystemFlag.set(true);
			//广告开始播放时间开始记录
			adStartPlaySystempTime = System.nanoTime() / 1000000;
			LG.d(TAG, "adStartPlaySystemTime adStartPlaySystempTime ="+adStartPlaySystempTime);
		}
	}

	/**
	 * 广告播放结束时间
	 * */
	public static void adEndPlaySystemTime() {
		LG.d(TAG, "adEndPlaySystemTime adPlaySystemFlag = "+adPlaySystemFlag.get());
		// An end with no pending start is ignored, and the previous end stamp stays.
		if (adPlaySystemFlag.get()) {
			adPlaySystemFlag.set(false);
			//广告结束播放时间开始记录
			adEndPlaySystemTime = System.nanoTime() / 1000000;
			LG.d(TAG, "adEndPlaySystemTime adEndPlaySystemTime = "+adEndPlaySystemTime);
		}
	}
	
	/**
	 * Stores a position supplied by the caller instead of reading a clock, with the same
	 * first-start and first-end gating as the system-time pair.
	 */
	public static void adStartPlayRealTime(int time) {
		LG.d(TAG, "adStartPlayRealTime adPlayRealFlag = "+adPlayRealFlag.get() +" ,start : "+ time);
		if (!adPlayRealFlag.get()) {
			adPlayRealFlag.set(true);
			adStartPlayRealTime = time;
		}
	}

	public static void adEndPlayRealTime(int time) {
		LG.d(TAG, "adEndPlayRealTime adPlayRealFlag = "+adPlayRealFlag.get() +" ,end : "+ time);
		if (adPlayRealFlag.get()) {
			adPlayRealFlag.set(false);
			adEndPlayRealTime = time;
		}
	}

	/**
	 * Returns the difference of the recorded positions; for example, start 2000 and end 17000 give
	 * "15000". Every call also adds that difference to Track.AdPlayTime, so two calls for the same
	 * pair add it twice.
	 */
	public static String getAdPlayRealTime() {
		long time = adEndPlayRealTime - adStartPlayRealTime;
		LG.d(TAG, "getAdPlayRealTime adPlayRealTime = "+time);
		Track.AdPlayTime += time;
		return String.valueOf(time);
	}

	/**
	 * 获取广告播放时间
	 * */
	public static String getAdPlaySystemTime() {
		// Integer division truncates milliseconds to whole seconds, so a 15,700 ms span reports
		// "15".
		long time = (adEndPlaySystemTime - adStartPlaySystempTime) / 1000;
		LG.d(TAG, "getAdPlaySystemTime adPlaySystemTime = "+time);
		return String.valueOf(time);
	}

	public static void adStartPlaySystemTotalTime() {
		LG.d(TAG, "adStartPlaySystemTotalTime adPlaySystemFlag ="+adPlaySystemTotalFlag.get());
		if (!adPlaySystemTotalFlag.get()) {
			adPlaySystemTotalFlag.set(true);
			adStartPlaySystemTotalTime = System.nanoTime() / 1000000;
			LG.d(TAG, "adStartPlaySystemTotalTime adStartPlaySystemTotalTime ="+adStartPlaySystemTotalTime);
		}
	}

	public static void adEndPlaySystemTotalTime() {
		LG.d(TAG, "adEndPlaySystemTotalTime adPlaySystemTotalFlag = "+adPlaySystemTotalFlag.get());
		if (adPlaySystemTotalFlag.get()) {
			adPlaySystemTotalFlag.set(false);
			adEndPlaySystemTotalTime = System.nanoTime() / 1000000;
			LG.d(TAG, "adEndPlaySystemTotalTime adEndPlaySystemTotalTime = "+adEndPlaySystemTotalTime);
		}
	}

	/**
	 * Same truncation as getAdPlaySystemTime, applied to the total ad span, so 59,999 ms gives
	 * "59".
	 */
	public static String getAdPlaySystemTotalTime() {
		long time = (adEndPlaySystemTotalTime - adStartPlaySystemTotalTime) / 1000;
		LG.d(TAG, "getAdPlaySystemTotalTime adPlaySystemTotalTime = "+time);
		return String.valueOf(time);
	}

	


}

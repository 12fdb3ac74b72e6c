/*
 * Collects one video's playback statistics in static fields and reports them as two URL queries.
 * The expected order is init and initAd before a video, then the play, pause, loading, quality and
 * segment hooks while it runs, then onVVBegin and onVVEnd. Those two read these fields plus
 * IGetExtraParams into '&key=value' text for URLContainer.getVVUrl. Reports go out on worker
 * threads under the StatisticsDataManager lock, each preceded by the stored failures.
 */
package com.youku.player.statis.vv;

import android.content.Context;
import android.text.TextUtils;

import com.youku.analytics.AnalyticsAgent;
import com.youku.player.PlayStatCallback;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.Util;
import com.youku.player.manager.AppContext;
import com.youku.player.statis.advert.Advert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * VV（正片播放）统计：播放计时、暂停/拖动次数、卡顿、清晰度切换、广告信息。
 * vvBegin/vvEnd 通过统计接口 (URLContainer.getVVUrl) 发送，发送失败的 URL 由 StatisticsDataManager 保存，下次发送前补发。
 */
public class Track {

	private static final String TAG = "Track";

	/**
	 * 由播放器提供的统计字段，未设置时不发送 VV。
	 */
	public interface IGetExtraParams {
		String getSidData_sid();
		String getSidData_ctype();
		String getSidData_ev();
		String getSidData_token();
		String getSidData_oip();
		String getVid();
		String getVideoSourceType();
		int getVideoFormat();
		boolean isVideoPlaying();
		int getCurPosition();
		String getFrom();
		int getFromNo();
		int getVideoDuration();
		String getSessionId();
		String getUserId();
		String getShowid();
		String getCategoryid();
		String getCategoryName();
		String getTitle();
		String getPlayLanguage();
		String getPaid();
		String getPayType();
		HashMap<String, String> getExtraParams();
	}

	/**
	 * When null, addExtraParams sends only sessionid, and the getters here fall back to 0, to -1
	 * for the format, or to the static vid.
	 */
	public static IGetExtraParams mIGetExtraParams;
	public static PlayStatCallback mPlayStatCallback;

	// 当前视频（PlayInfo 解析时写入）
	public static String vid;
	public static boolean isCompleted;
	// 1 : 当前分片走 p2p
	public static int isp2p;
	/**
	 * init does not reset this, so it keeps its last value across videos.
	 */
	public static String p2pVersion = "";
	// 正片起播位置（毫秒）
	public static int startPlayPosition;
	/**
	 * Nothing in this class increments it; init only clears it.
	 */
	public static int pauseTimes;
	private static int seekTimes;

	// 正片播放时长（毫秒），play/pause 之间累计
	public static long playTime;
	/**
	 * 0 means playback is not being timed. play sets the start, and pause folds the elapsed part
	 * into playTime.
	 */
	private static long playStartTime;

	// 从开始加载到首次缓冲完成的时长（毫秒）
	public static String beforeDuration = "";
	private static long loadingToPlayStartTime;
	// 卡顿次数、卡顿时发生的分片
	public static String playLoadingEvents = "0";
	public static String cdnLoadingEvents = "";
	private static int playLoadingCount;
	/**
	 * 0 means no stall is open; a nonzero value blocks a second start until onPlayLoadingEnd.
	 */
	private static long playLoadingStartTime;
	private static long playLoadingTotalTime;
	private static boolean trackPlayLoading;

	// 切换清晰度到标清/高清/超清的次数与加载时长（秒）
	public static int videoQualityToSDTimes;
	public static int videoQualityToHDTimes;
	public static int videoQualityToHD2Times;
	public static float videoQualityToSDLoadingTime;
	public static float videoQualityToHDLoadingTime;
	public static float videoQualityToHD2LoadingTime;
	/**
	 * 0 means no switch is pending, so an end without a start does nothing.
	 */
	private static long changeQualityStartTime;

	/**
	 * Insertion-ordered, so toString lists segments in the order first recorded; a repeated key
	 * replaces its value but keeps its place.
	 */
	private static Map<String, String> segmentMap = new LinkedHashMap<String, String>();
	private static Map<String, String> domainMap = new LinkedHashMap<String, String>();

	// 前贴广告
	public static String IE = "";
	public static int adCount;
	public static String AdDuration = "0";
	// 广告真实播放时长累计，由 Track4AD.getAdPlayRealTime 累加
	public static long AdPlayTime;

	/**
	 * Fallback id built by getSessionId; onVVBegin clears it so each VV gets its own.
	 */
	private static String vvSessionId = "";

	private static long now() {
		// Monotonic milliseconds, e.g. 5,000,000,000 ns gives 5000. Only differences mean
		// anything, because nanoTime has an arbitrary origin.
		return System.nanoTime() / 1000000;
	}

	public static void setIGetExtraParams(IGetExtraParams params) {
		mIGetExtraParams = params;
	}

	/**
	 * 开始一次新的 VV：计时与计数清零，广告信息由 initAd 单独清零。
	 */
	public static synchronized void init() {
		LG.d(TAG, "init");
		isCompleted = false;
		startPlayPosition = 0;
		pauseTimes = 0;
		seekTimes = 0;
		playTime = 0;
		playStartTime = 0;
		beforeDuration = "";
		// The load clock starts here, so beforeDuration covers the time from init to the first
		// onLoadingToPlayEnd.
		loadingToPlayStartTime = now();
		playLoadingEvents = "0";
		cdnLoadingEvents = "";
		playLoadingCount = 0;
		playLoadingStartTime = 0;
		playLoadingTotalTime = 0;
		trackPlayLoading = false;
		videoQualityToSDTimes = 0;
		videoQualityToHDTimes = 0;
		videoQualityToHD2Times = 0;
		videoQualityToSDLoadingTime = 0;
		videoQualityToHDLoadingTime = 0;
		videoQualityToHD2LoadingTime = 0;
		changeQualityStartTime = 0;
		segmentMap.clear();
		domainMap.clear();
	}

	/**
	 * The advert fields are cleared only here, never by init.
	 */
	public static synchronized void initAd() {
		IE = "";
		adCount = 0;
		AdDuration = "0";
		AdPlayTime = 0;
	}

	public static synchronized void play() {
		// A second play while timing is already running is ignored; e.g. play at 1000, play at
		// 1200, then pause at 1500 adds 500 ms.
		if (playStartTime == 0) {
			playStartTime = now();
		}
	}

	public static synchronized void pause() {
		if (playStartTime != 0) {
			playTime += now() - playStartTime;
			playStartTime = 0;
		}
	}

	public static void setSeekCount() {
		seekTimes++;
	}

	public static void onChangeVideoQualityStart() {
		changeQualityStartTime = now();
	}

	/**
	 * 按切换后的清晰度（1 标清, 2 高清, 3 超清）记次数与加载时长。
	 */
	public static void onChangVideoQualityEnd() {
		if (changeQualityStartTime == 0) {
			return;
		}
		// E.g. a start at 10,000 ms and an end at 12,500 ms give 2.5 s.
		float seconds = (now() - changeQualityStartTime) / 1000f;
		// Cleared before the format test, so an unknown format still ends the switch without
		// counting it.
		changeQualityStartTime = 0;
		// The format is read after the switch, so the new quality is counted. 4, 5, or no params
		// (-1) match no branch.
		int format = mIGetExtraParams != null ? mIGetExtraParams.getVideoFormat() : -1;
		LG.d(TAG, "onChangVideoQualityEnd format : " + format + " ,seconds : " + seconds);
		if (format == 1) {
			videoQualityToSDTimes++;
			videoQualityToSDLoadingTime += seconds;
		} else if (format == 2) {
			videoQualityToHDTimes++;
			videoQualityToHDLoadingTime += seconds;
		} else if (format == 3) {
			videoQualityToHD2Times++;
			videoQualityToHD2LoadingTime += seconds;
		}
	}

	/**
	 * 首次缓冲完成
	 */
	public static void onLoadingToPlayEnd() {
		// Only the first call per VV records a value. It stays in milliseconds with two decimals,
		// e.g. 1234 ms gives "1234.00".
		if (TextUtils.isEmpty(beforeDuration) && loadingToPlayStartTime != 0) {
			beforeDuration = String.format(Locale.US, "%.2f", (float) (now() - loadingToPlayStartTime));
		}
	}

	/**
	 * 首次缓冲完成后打开，之后的缓冲才算卡顿。
	 */
	public static void setTrackPlayLoading(boolean track) {
		trackPlayLoading = track;
	}

	public static synchronized void onPlayLoadingStart(long position) {
		// Stalls before tracking is on, or while one is already open, are not counted.
		if (!trackPlayLoading || playLoadingStartTime != 0) {
			return;
		}
		LG.d(TAG, "onPlayLoadingStart position : " + position);
		playLoadingStartTime = now();
		// The count rises when a stall begins; its time joins the total only when onPlayLoadingEnd
		// closes it.
		playLoadingCount++;
		playLoadingEvents = String.valueOf(playLoadingCount);
	}

	public static synchronized void onPlayLoadingEnd() {
		if (playLoadingStartTime != 0) {
			// E.g. a stall from 3000 to 3800 ms adds 800 to the total.
			playLoadingTotalTime += now() - playLoadingStartTime;
			playLoadingStartTime = 0;
		}
	}

	/**
	 * 记下卡顿发生时所在分片（清晰度、CDN 地址）。
	 */
	public static synchronized void setLoadingEvent(String segIndex, String segmentValue) {
		if (trackPlayLoading) {
			// Each call appends; e.g. ("2","x") twice gives "2:x|2:x|".
			cdnLoadingEvents += segIndex + ":" + segmentValue + "|";
		}
	}

	public static synchronized void setMapResult(String segIndex, String segmentValue) {
		segmentMap.put(segIndex, segmentValue);
	}

	public static synchronized void setDomainMapResult(String host, String p2pip) {
		// Empty or null hosts are dropped; a null p2pip is still stored.
		if (!TextUtils.isEmpty(host)) {
			domainMap.put(host, p2pip);
		}
	}

	public static int getVideoDuration() {
		return mIGetExtraParams != null ? mIGetExtraParams.getVideoDuration() : 0;
	}

	public static String getSessionId() {
		String sessionId = mIGetExtraParams != null ? mIGetExtraParams.getSessionId() : null;
		// An id from the player wins. Otherwise one id is derived from the static vid and reused
		// until the next onVVBegin.
		if (TextUtils.isEmpty(sessionId)) {
			if (TextUtils.isEmpty(vvSessionId)) {
				vvSessionId = YoukuPlayerClient.getSessionId(vid);
			}
			return vvSessionId;
		}
		return sessionId;
	}

	public static void onVVBegin(Context context, String vid, String playCode) {
		LG.d(TAG, "onVVBegin vid : " + vid + " ,playCode : " + playCode);
		// Cleared before addExtraParams, so the begin report gets a newly derived fallback id.
		vvSessionId = "";
		StringBuilder sb = new StringBuilder();
		add(sb, "type", "begin");
		add(sb, "vid", vid);
		add(sb, "playcode", playCode);
		addExtraParams(sb);
		add(sb, "adcount", adCount);
		add(sb, "ie", IE);
		add(sb, "adduration", AdDuration);
		sendVV(context, URLContainer.getVVUrl(sb.toString()));
		// The callback runs right after the send is queued, not after the request completes.
		if (mPlayStatCallback != null) {
			mPlayStatCallback.onVVBegin(vid, playCode);
		}
	}

	public static void onVVEnd(Context context, String vid) {
		// Closes any open play interval, so playtime includes time up to this call.
		pause();
		LG.d(TAG, "onVVEnd vid : " + vid + " ,playTime : " + playTime);
		StringBuilder sb = new StringBuilder();
		add(sb, "type", "end");
		add(sb, "vid", vid);
		addExtraParams(sb);
		// Milliseconds to seconds with two decimals, e.g. 83,456 ms gives "83.46".
		add(sb, "playtime", String.format(Locale.US, "%.2f", playTime / 1000f));
		add(sb, "duration", getVideoDuration());
		add(sb, "startpos", startPlayPosition);
		add(sb, "curpos", mIGetExtraParams != null ? mIGetExtraParams.getCurPosition() : 0);
		add(sb, "complete", isCompleted ? 1 : 0);
		add(sb, "pausetimes", pauseTimes);
		add(sb, "seektimes", seekTimes);
		add(sb, "beforeduration", beforeDuration);
		add(sb, "loadingcount", playLoadingEvents);
		// Unlike playtime, the stall total goes out as raw milliseconds.
		add(sb, "loadingtime", playLoadingTotalTime);
		add(sb, "loadingevents", cdnLoadingEvents);
		// Map toString gives text like {1=a, 2=b}, which add then URL-encodes as one value.
		add(sb, "segments", segmentMap.toString());
		add(sb, "domains", domainMap.toString());
		add(sb, "isp2p", isp2p);
		add(sb, "p2pversion", p2pVersion);
		add(sb, "sdtimes", videoQualityToSDTimes);
		add(sb, "sdtime", videoQualityToSDLoadingTime);
		add(sb, "hdtimes", videoQualityToHDTimes);
		add(sb, "hdtime", videoQualityToHDLoadingTime);
		add(sb, "hd2times", videoQualityToHD2Times);
		add(sb, "hd2time", videoQualityToHD2LoadingTime);
		add(sb, "adcount", adCount);
		add(sb, "ie", IE);
		add(sb, "adduration", AdDuration);
		add(sb, "adplaytime", AdPlayTime);
		add(sb, "adbefore", Track4AD.getBeforeDuration());
		sendVV(context, URLContainer.getVVUrl(sb.toString()));
		if (mPlayStatCallback != null) {
			mPlayStatCallback.onVVEnd(vid, playTime);
		}
	}

	/**
	 * 正片结束时的广告汇总上报
	 */
	public static void sendAliStatic(String vid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("vid", vid);
		// Here playTime goes out in raw milliseconds, not the seconds used by onVVEnd.
		map.put("playtime", String.valueOf(playTime));
		map.put("adcount", String.valueOf(adCount));
		map.put("ie", IE);
		map.put("adduration", AdDuration);
		map.put("adplaytime", String.valueOf(AdPlayTime));
		map.put("adtotaltime", Track4AD.getAdPlaySystemTotalTime());
		AnalyticsAgent.trackExtendCustomEvent(AppContext.getContext(), "vv", "播放器", null, null, map);
	}

	public static void sendAliAdStartStatic(Advert advert) {
		HashMap<String, String> map = getAdvertMap(advert);
		AnalyticsAgent.trackExtendCustomEvent(AppContext.getContext(), "adstart", "播放器", null, null, map);
	}

	/**
	 * @param type Advert.AD_PLAY_SUSPEND / AD_PLAY_COMPLETE / AD_PLAY_ERROR
	 */
	public static void sendAliAdEndStatic(Advert advert, int type) {
		HashMap<String, String> map = getAdvertMap(advert);
		map.put("endtype", String.valueOf(type));
		map.put("realtime", Track4AD.getAdPlayRealTime());
		map.put("systemtime", Track4AD.getAdPlaySystemTime());
		AnalyticsAgent.trackExtendCustomEvent(AppContext.getContext(), "adend", "播放器", null, null, map);
	}

	private static HashMap<String, String> getAdvertMap(Advert advert) {
		HashMap<String, String> map = new HashMap<String, String>();
		// advert must be non-null. The vid comes from the params when they are set, otherwise from
		// the static field.
		map.put("vid", mIGetExtraParams != null ? mIGetExtraParams.getVid() : vid);
		map.put("ie", advert.getIE());
		map.put("adtype", String.valueOf(advert.getType()));
		map.put("adlength", String.valueOf(advert.getAdLength()));
		return map;
	}

	private static void addExtraParams(StringBuilder sb) {
		IGetExtraParams p = mIGetExtraParams;
		// The session id is sent even when no params are set.
		add(sb, "sessionid", getSessionId());
		if (p == null) {
			return;
		}
		add(sb, "sid", p.getSidData_sid());
		add(sb, "ctype", p.getSidData_ctype());
		add(sb, "ev", p.getSidData_ev());
		add(sb, "token", p.getSidData_token());
		add(sb, "oip", p.getSidData_oip());
		add(sb, "playtype", p.getVideoSourceType());
		add(sb, "format", p.getVideoFormat());
		add(sb, "from", p.getFrom());
		add(sb, "fromno", p.getFromNo());
		add(sb, "uid", p.getUserId());
		add(sb, "showid", p.getShowid());
		add(sb, "catid", p.getCategoryid());
		add(sb, "catname", p.getCategoryName());
		add(sb, "title", p.getTitle());
		add(sb, "lang", p.getPlayLanguage());
		add(sb, "paid", p.getPaid());
		add(sb, "paytype", p.getPayType());
		// Extra pairs go last; a key that repeats a fixed one appears twice in the query.
		HashMap<String, String> extra = p.getExtraParams();
		if (extra != null) {
			for (Map.Entry<String, String> e : extra.entrySet()) {
				add(sb, e.getKey(), e.getValue());
			}
		}
	}

	private static void add(StringBuilder sb, String key, Object value) {
		// Every pair starts with '&', and only the value is encoded. A null value becomes empty,
		// e.g. key vid with null gives "&vid=".
		sb.append('&').append(key).append('=').append(value == null ? "" : Util.URLEncoder(String.valueOf(value)));
	}

	/**
	 * 在工作线程发送；先补发之前保存的失败记录，失败的再存回。
	 */
	private static void sendVV(final Context context, final String url) {
		ThreadTools.getInstance().startNormalThread(new Runnable() {
			public void run() {
				// The class lock makes concurrent sendVV threads take turns, so the stored backlog
				// is read and re-sent by one thread at a time.
				synchronized (StatisticsDataManager.class) {
					// Without a context, the backlog is not read, and a failed send is not written
					// back.
					ArrayList<String> pending = context != null ? StatisticsDataManager.read(context) : null;
					if (pending != null) {
						for (String u : pending) {
							send(context, u);
						}
					}
					// The new report always goes out after the backlog.
					send(context, url);
				}
			}
		}, "sendVV");
	}

	private static void send(Context context, String url) {
		try {
			// Any exception, including a null AppContext instance, is caught, and the URL is saved
			// for the next sendVV.
			AppContext.getInstance().getPlayerClient().request(url);
		} catch (Exception e) {
			LG.e(TAG, "send vv failed : " + e);
			if (context != null) {
				StatisticsDataManager.write(url, context);
			}
		}
	}
}

/*
 * Reports P2P accelerator start-up results to the analytics agent as custom events. Each public
 * method logs its inputs, puts a reason or success marker plus a p2pversion entry into a fresh
 * map, and sends one event with the app context. The three methods differ only in the map key and
 * the event names. getVersionName keeps a blank version out of the report.
 */
package com.youku.player.statis.data;

import android.text.TextUtils;

import com.youku.analytics.AnalyticsAgent;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;

import java.util.HashMap;

/**
 * 加速器对接统计数据收集
 */
public class AccStatis {
	public static final String TAG = "AccStatis";
	
	/**
	 * Reason labels; when passed as content they are sent verbatim as the restrictBy or failP2p
	 * value.
	 */
	public static final String P2P_FAIL_0 = "使用系统播放";
	public static final String P2P_FAIL_1 = "重试次数超过限定";
	public static final String P2P_FAIL_2 = "未启动";
	public static final String P2P_FAIL_3 = "CPU未满足软解要求";
	public static final String P2P_FAIL_4 = "启动后被杀掉";
	
	
	private static String getVersionName(String version) {
		String versionName = null;
		if (TextUtils.isEmpty(version)) {
			versionName = "0.0.0.0";
		} else {
			versionName = version;
		}
		return versionName;
	}
	
	public static void startP2PFailed(String content, String version) {
		LG.d(TAG, "P2P >> startP2PFailed content : " + content + " ,version : " + version);
		HashMap<String, String> extendMap = new HashMap<String, String>();
		extendMap.put("restrictBy", content);
		extendMap.put("p2pversion", getVersionName(version));
		AnalyticsAgent.trackExtendCustomEvent(AppContext.getContext(), "加速器失败", "加速器", null, null, extendMap);
	}
	
	public static void startP2PSuccess(String version) {
		LG.d(TAG, "P2P >> startP2PSuccess version : " + version);
		HashMap<String, String> extendMap = new HashMap<String, String>();
		extendMap.put("succStartP2p", "加速器启动成功");
		extendMap.put("p2pversion", getVersionName(version));
		AnalyticsAgent.trackExtendCustomEvent(AppContext.getContext(), "加速器成功", "加速器", null, null, extendMap);
	}
	
	public static void noUsedP2P(String content, String version) {
		LG.d(TAG, "P2P >> noUsedP2P content : " + content + " ,version : " + version);
		HashMap<String, String> extendMap = new HashMap<String, String>();
		extendMap.put("failP2p", content);
		extendMap.put("p2pversion", getVersionName(version));
		AnalyticsAgent.trackExtendCustomEvent(AppContext.getContext(), "播放器未采用p2p", "播放器", null, null, extendMap);
	}
}

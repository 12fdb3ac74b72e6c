/*
 * Forwards player and ad lifecycle events to the analytics agent. Every reporting method first
 * checks the shared Track.mIGetExtraParams provider; if it is null, the method logs an error and
 * returns without reporting, so that provider must be set before any event is tracked. Otherwise
 * the method reads the video id and user id from it. The heartbeat, start and end methods also
 * read the anti-link fields sid, ctype, ev, token and oip. Each method then passes everything to
 * the agent with the app context. playEnd also reads counters and timings gathered in static Track
 * and Track4AD fields.
 */
package com.youku.player.statis.data;

import com.youku.analytics.AnalyticsAgent;
import com.youku.analytics.data.PlayActionData;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.vv.Track;
import com.youku.player.statis.vv.Track4AD;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 对接新统计－统计类
 */
public class TrackYoukuStatis {

    private static final String TAG = TrackYoukuStatis.class.getSimpleName();

    /**
     * Appended directly after the method name in each error log, with no separator.
     */
    private static final String STATISDATA_IS_NULL = "Please implement the interface 'IGetStatisData' first！";


    /**
     * Always true, so the heartbeat sender never skips on this check.
     */
    public static boolean canDataStatis() {
        return true;
    }


    /**
     * Sends the current vid and user id with the caller's completion flag and ad URL list;
     * adPlayEnd does the same through the end call.
     */
    public static void adPlayStart(boolean complete, ArrayList<String> adUrls) {
        if (null == Track.mIGetExtraParams) {
            LG.e(TAG, "adPlayStart" + STATISDATA_IS_NULL);
            return;
        }

        String vid = Track.mIGetExtraParams.getVid();
        String userId = Track.mIGetExtraParams.getUserId();

        LG.d(TAG, "adPlayStart, complete=" + complete + ",vid=" + vid + ",userId=" + userId);

        AnalyticsAgent.adPlayStart(AppContext.getContext(), vid, complete, adUrls, userId);
    }

    public static void adPlayEnd(boolean complete, ArrayList<String> adUrls) {
        if (null == Track.mIGetExtraParams) {
            LG.e(TAG, "adPlayEnd" + STATISDATA_IS_NULL);
            return;
        }

        String vid = Track.mIGetExtraParams.getVid();
        String userId = Track.mIGetExtraParams.getUserId();

        LG.d(TAG, "adPlayEnd, complete=" + complete + ",vid=" + vid + ",userId=" + userId);

        AnalyticsAgent.adPlayEnd(AppContext.getContext(), vid, complete, adUrls, userId);
    }

    /**
     * currentPostion is written as its decimal string, e.g. 125 becomes "125"; PlayHeartStatis
     * passes whole seconds here.
     */
    public static  void playHeart(long currentPostion) {
        if (null == Track.mIGetExtraParams) {
            LG.e(TAG, "playHeart" + STATISDATA_IS_NULL);
            return;
        }

        String sid = Track.mIGetExtraParams.getSidData_sid();
        String vid = Track.mIGetExtraParams.getVid(); // vid
        String cType = Track.mIGetExtraParams.getSidData_ctype(); // ctype
        String ev = Track.mIGetExtraParams.getSidData_ev(); // ev
        String token = Track.mIGetExtraParams.getSidData_token(); // token
        String oip = Track.mIGetExtraParams.getSidData_oip(); // oip

        LG.d(TAG, "playHeart currentPostion=" + currentPostion + ", sid=" + sid + "," + "vid=" + vid + "," + "cType=" + cType + ",ev=" + ev + "," + "token=" + token + ",oip=" + oip);

        PlayActionData.Builder builder = new PlayActionData.Builder(vid);
        builder.setAntiLink(sid, cType, ev, token, oip);
        builder.setCurrentPlaytime(String.valueOf(currentPostion));

        AnalyticsAgent.playHeart(AppContext.getContext(), builder, Track.mIGetExtraParams.getUserId());
    }

    /**
     * Reports only the video id, source type and user id; no anti-link fields are read for a
     * request.
     */
    public static void playRequest() {
        if (null == Track.mIGetExtraParams) {
            LG.e(TAG, "playRequest" + STATISDATA_IS_NULL);
            return;
        }

        LG.d(TAG, "playRequest");

        String vid = Track.mIGetExtraParams.getVid();// vid
        String playType = Track.mIGetExtraParams.getVideoSourceType();// playtype

        PlayActionData.Builder builder = new PlayActionData.Builder(vid);
        builder.setPlaytype(playType);

        AnalyticsAgent.playRequest(AppContext.getContext(), vid, playType, Track.mIGetExtraParams.getUserId());
    }

    public static void playStart(String playcode,
                                 String definition, String currentTime) {
        if (null == Track.mIGetExtraParams) {
            LG.e(TAG, "playStart" + STATISDATA_IS_NULL);
            return;
        }

        String sid = Track.mIGetExtraParams.getSidData_sid();// sid
        String vid = Track.mIGetExtraParams.getVid();// vid
        String cType = Track.mIGetExtraParams.getSidData_ctype();// ctype
        String ev = Track.mIGetExtraParams.getSidData_ev();// ev
        String token = Track.mIGetExtraParams.getSidData_token();// token
        String oip = Track.mIGetExtraParams.getSidData_oip();// oip
        String playType = Track.mIGetExtraParams.getVideoSourceType();// playtype

        LG.d(TAG, "playStart , sid=" + sid + ",vid=" + vid + "," + "cType=" + cType
                + ",ev=" + ev + "," + "token=" + token + ",oip=" + oip);

        // Read at each start, so the continue flag reflects the setting at that moment: true is
        // sent as "1", false as "0".
        boolean autoNext = PlayerSettings.getNeedAutoNext(AppContext.getContext());

        PlayActionData.Builder builder = new PlayActionData.Builder(vid);
        builder.setPlaycode(playcode);// playcode
        builder.setPlaytype(playType);// playtype
        builder.setCurrentFormat(definition);// definition
        // Sent as the constant "1" on every start.
        builder.setFull("1");// isFull
        builder.setContinuePlay(autoNext ? "1" : "0");// isContinue
        builder.setAntiLink(sid, cType, ev, token, oip);// antilink
        // currentTime is passed through as given, with no unit conversion here.
        builder.setStartPlaytime(currentTime);// start_playtime

        AnalyticsAgent.playStart(AppContext.getContext(), builder, Track.mIGetExtraParams.getUserId());
    }

    public static void playPause() {
        if (null == Track.mIGetExtraParams) {
            LG.e(TAG, "playPause" + STATISDATA_IS_NULL);
            return;
        }

        String vid = Track.mIGetExtraParams.getVid();// vid

        LG.d(TAG, "playPause , vid=" + vid);

        AnalyticsAgent.playPause(AppContext.getContext(), vid, Track.mIGetExtraParams.getUserId());
    }

    /**
     * Unlike pause, resume also forwards the caller's playcode.
     */
    public static void playContinue(String playcode) {
        if (null == Track.mIGetExtraParams) {
            LG.e(TAG, "playContinue" + STATISDATA_IS_NULL);
            return;
        }

        String vid = Track.mIGetExtraParams.getVid();// vid

        LG.d(TAG, "playContinue , vid=" + vid);

        AnalyticsAgent.playContinue(AppContext.getContext(), vid, playcode, Track.mIGetExtraParams.getUserId());
    }



    public static void playEnd() {
        if (null == Track.mIGetExtraParams) {
            LG.e(TAG, "playEnd" + STATISDATA_IS_NULL);
            return;
        }

        String sid = Track.mIGetExtraParams.getSidData_sid();// sid
        String vid = Track.mIGetExtraParams.getVid();// vid
        String cType = Track.mIGetExtraParams.getSidData_ctype();// ctype
        String ev = Track.mIGetExtraParams.getSidData_ev();// ev
        String token = Track.mIGetExtraParams.getSidData_token();// token
        String oip = Track.mIGetExtraParams.getSidData_oip();// oip

        LG.d(TAG, "playEnd , sid=" + sid + ",vid=" + vid + "," + "cType=" + cType
                + ",ev=" + ev + "," + "token=" + token + ",oip=" + oip);

        PlayActionData.Builder builder = new PlayActionData.Builder(vid);
        // "1" when Track.isCompleted is set at the moment playEnd runs, else "0".
        builder.setComplete(Track.isCompleted ? "1" : "0");

        // Divided by 60000 and printed with two decimals, e.g. 5400000 gives "90.00". The default
        // locale chooses the decimal mark, so some devices produce "90,00".
        String videoDuration = String.format(Locale.getDefault(), "%.2f", (Track.getVideoDuration() / 1000f / 60f));
        // playTime is divided by 1000 only, e.g. 95500 gives "95.50".
        String playTime = String.format(Locale.getDefault(), "%.2f", (Track.playTime / 1000f));
        // Dividing by 1f turns the argument into a float, which %.2f needs. The loading time is
        // not rescaled, e.g. 3 gives "3.00".
        String playSDduration = String.format(Locale.getDefault(), "%.2f", (Track.videoQualityToSDLoadingTime / 1f));
        String playHDduration = String.format(Locale.getDefault(), "%.2f", (Track.videoQualityToHDLoadingTime / 1f));
        String playHD2duration = String.format(Locale.getDefault(), "%.2f", (Track.videoQualityToHD2LoadingTime / 1f));

        // Arguments are positional: the two before-durations, then total and played time, the
        // stall and CDN timeout events, then a count and a loading time for each of SD, HD and HD2
        // in turn.
        builder.setPlayEndInfo(
                Track4AD.getBeforeDuration(),       // 视频开始前广告时长
                Track.beforeDuration,              // 内容的前贴片时长
                videoDuration,
                playTime,
                Track.playLoadingEvents,            // 卡顿次数
                Track.cdnLoadingEvents,             // 加载超时事件
                String.valueOf(Track.videoQualityToSDTimes),
                playSDduration,
                String.valueOf(Track.videoQualityToHDTimes),
                playHDduration,
                String.valueOf(Track.videoQualityToHD2Times),
                playHD2duration);

        // Uses the anti-link values read at the top of the method, so they match the ones in the
        // debug log.
        builder.setAntiLink(sid, cType, ev, token, oip);

        AnalyticsAgent.playEnd(AppContext.getContext(), builder, Track.mIGetExtraParams.getUserId());
    }

}

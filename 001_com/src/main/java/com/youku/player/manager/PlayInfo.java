/*
 * Builds a playback description from one of three sources: a direct URI, a live-stream response,
 * or an on-demand video response. Candidate streams, each with a type, quality and mode, go into a
 * ResultList, and loose metadata goes into an extras Bundle. Each factory creates a PlayInfo,
 * copies the title and status data, calls addStream for every usable quality, and ends with
 * prepareStreams, which sorts the list when it has entries. For segmented on-demand results, a
 * text playlist is written into the app cache directory and its file path becomes the stream. For
 * m3u8 results, a possibly encrypted URL is added directly. A failed response leaves the streams
 * empty and records statusCode and desc instead.
 */
package com.youku.player.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.CloseUtil;
import com.youku.player.base.utils.MD5Utils;
import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.QualityConvertUtil;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.Attachment;
import com.youku.player.entity.ItemVideo;
import com.youku.player.entity.LiveInfo;
import com.youku.player.entity.SidData;
import com.youku.player.entity.VideoInfo;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.vv.Track;
import com.youku.utils.PlayHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Mutable holder whose public fields are read and written directly by callers. Nothing here is
 * synchronized except substringBetween, so one instance should be filled on one thread before it
 * is shared.
 */
public class PlayInfo {

    public static final String TAG = "PlayInfo";

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ////public fields
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public int statusCode = 200;
    /**
     * On a failed response this holds the server's description. In the live branch where live_code
     * is not 1, it holds results.broadcast_video instead.
     */
    public String desc;
    public String title = null;
    /**
     * Overwritten by every m3u8 stream added and by every segment written to a playlist file, so
     * the last one processed decides the value. In fromVideoInfo that is the last non-empty
     * quality in the order hd4, hd3, hd2, mp4, flvhd, m3u8_hd3, m3u8_hd, m3u8_mp4, m3u8_flv.
     */
    public int watermark;
    public int streamCount = 0;
    
    public int retryCount = 0;
    public int bufferCount = 0;

    /**
     * Filled only by fromVideoInfo from getHeadAndTailPoint("head") and ("tail"). Every other path
     * leaves both at 0.
     */
    public int headPoint = 0;
    public int tailPoint = 0;
    public SidData sidData;
    public ArrayList<Attachment> attachments;
    public ItemVideo nextVideo;
    /**
     * Set from the first entry's adv by each addM3u8Stream call, so the last m3u8 quality
     * processed wins. It is set even when the stream itself was not added because of the settings
     * switch.
     */
    public String systemOadAdvertUrl;//m3u8数据中的广告url
    /**
     * Set only when the ad file returned for the video exists and has a length above zero.
     * Otherwise it keeps its previous value, null on a fresh object.
     */
    public String oadAdvertUrl;//本地广告文件路径
    public boolean enabled;

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ////extras & keys
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public Bundle extras;
    /**
     * Keys into extras. The setters below write them through putInt, putString and putBoolean,
     * which create the Bundle on first use.
     */
    public static final String KEY_QUALITY = "quality";
    public static final String KEY_FRONT_ADVERT_TIME = "front_advert_time";
    public static final String KEY_SERVER_DURATION = "server_duration";
    public static final String KEY_CATECODE = "catecode";
    public static final String KEY_CHANNELED = "channeled";
    public static final String KEY_NEXT = "next";
    public static final String KEY_VID = "vid";
    public static final String KEY_CID = "cid";
    public static final String KEY_URI = "uri";
    public static final String KEY_SHOWID = "showid";
    public static final String KEY_CATS = "cats";
    public static final String KEY_PAID = "paid";
    public static final String KEY_PAY_TYPE = "pay_type";
    public static final String KEY_TRY_TYPE = "try_type";

    public static final String KEY_AD_PREVIEW_ID = "ad_previewId";//预览广告id
    public static final String KEY_FROM_RECORD = "from_record";

    public static final String KEY_VIDEO_SOURCE_TYPE = "video_source_type";
    public static final String KEY_VIDEO_TOTAL_SECOND = "video_videoinfo_total_second";
    public static final String KEY_VIDEO_IS_VR = "video_is_vr";
    public static final String KEY_IS_VIP = "is_vip";
    public static final String KEY_PK_ODSHOW = "pk_odshow";
    public static final String KEY_LIVE_BACKUP_VIDEO_ID = "live_backup_video_id";
    
    public static final String KEY_VIDEO_TITLE = "video_title";
    public static final String KEY_VIDEO_SHOW_VTHUMBURL = "video_show_vthumburl";
    public static final String KEY_VIDEO_VIP_PROMPT_REASON = "video_vip_promt_reason";
    public static final String KEY_VIDEO_VIP_PROMPT_LINK = "video_vip_promt_link";

    /**
     * Null until the first addStream call, and set back to null by clearStreams. Callers should
     * test isStreamEmpty, which treats null and empty the same way.
     */
    public ResultList streamList;

    /**
     * statusCode starts at 200, so an object from fromUri, or from a successful response that
     * yielded no streams, still reports success. Check isStreamEmpty separately before playing.
     */
    public boolean isSuccess() {
        return statusCode == 200;
    }

    public boolean isStreamEmpty() {
        return streamList == null || streamList.isEmpty();
    }

    /**
     * Returns false both when the flag was set to false and when setNext was never called, since
     * getBoolean defaults to false.
     */
    public boolean hasNext() {
        return getBoolean(KEY_NEXT);
    }

    /**
     * Stored in extras rather than a field, so it is carried along wherever the Bundle goes.
     */
    public void setNext(boolean exist) {
        LG.d(TAG, "exist:" + exist);
        putBoolean(KEY_NEXT, exist);
    }

    public void setFrontAdvertTime(int time) {
        LG.d(TAG, "time:" + time);
        putInt(KEY_FRONT_ADVERT_TIME, time);
    }

    public void setQuality(int definition) {
        putInt(KEY_QUALITY, definition);
    }

    public void setServerDuration(String duration) {
        putString(KEY_SERVER_DURATION, duration);
    }

    public void setVid(String vid) {
        putString(KEY_VID, vid);
    }

    public void setCid(int cid) {
        putInt(KEY_CID, cid);
    }

    public void setCateCode(String cateCode) {
        putString(KEY_CATECODE, cateCode);
    }

    public void setChanneled(String channeled) {
        putString(KEY_CHANNELED, channeled);
    }

    public void setVideoSourceType(String videoSourceType){
        putString(KEY_VIDEO_SOURCE_TYPE,videoSourceType);
    }

    /**
     * A null extras yields the default false without creating a Bundle, so reads never allocate.
     */
    public boolean getBoolean(String key) {
        if (extras == null) {
            return false;
        }
        return extras.getBoolean(key, false);
    }

    /**
     * Returns 0 both for a missing Bundle and for a missing key, so a stored 0 cannot be told
     * apart from an absent value.
     */
    public int getInt(String key) {
        if (extras == null) {
            return 0;
        }
        return extras.getInt(key, 0);
    }

    /**
     * Returns "" only when no Bundle exists yet. Once any value has been put, an absent key yields
     * null from Bundle.getString, so either value can mean absent.
     */
    public String getString(String key) {
        if (extras == null) {
            return "";
        }
        return extras.getString(key);
    }

    /**
     * Creates the Bundle on the first write. A second put with the same key replaces the earlier
     * value.
     */
    public void putString(String key, String value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(key, value);
    }

    public void putInt(String key, int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean(key, value);
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ////public method
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 以给定地址（本地或在线）进行播放
     *
     * @param uri   url
     * @param title 标题
     * @return play info
     */
    public static PlayInfo fromUri(String uri, String title) {
        // Null or empty input returns null rather than an empty PlayInfo, so callers must check
        // the result.
        if (TextUtils.isEmpty(uri)) return null;
        PlayInfo playInfo = new PlayInfo();
        playInfo.title = title;
        // The "http:/" and "https:/" prefixes count as online, giving type 0 and mode 0. Any other
        // uri is treated as local, with type 1 and mode 5.
        boolean isOnline = uri.startsWith("http:/") || uri.startsWith("https:/");
        // The stream quality comes from the user's preferred definition, converted by
        // QualityConvertUtil, not from anything in the uri.
        playInfo.addStream(uri, isOnline ? 0 : 1,
                QualityConvertUtil.definition2Quality(PlayerSettings.getPreferDefinition()), isOnline ? 0 : 5);
        // The original uri is also kept under KEY_URI, so it stays readable after the stream list
        // is sorted or cleared.
        playInfo.putString(PlayInfo.KEY_URI, uri);
        return playInfo;
    }

    /**
     * Returns null only for null input. Every other input gives a PlayInfo whose statusCode and
     * streams describe the outcome.
     */
    public static PlayInfo fromLiveInfo(LiveInfo liveInfo) {
        LG.d("PlayInfo", "convertLiveDetail2PlayInfo start");
        if (liveInfo == null) {
            LG.d("PlayInfo", "convertLiveDetail2PlayInfo liveInfo is null.");
            return null;
        }

        PlayInfo playInfo = new PlayInfo();
        // The stream-building path needs both status "success" and code 200. Any other combination
        // copies code and desc, so isSuccess reflects the server code.
        if ("success".equals(liveInfo.status) && liveInfo.code == 200) {
            // Only live_code 1 builds streams. Any other value becomes statusCode, so isSuccess is
            // false unless that value happens to be 200.
            if (liveInfo == null || liveInfo.live_code == 1) { //如果live_code值为1
                LG.d("PlayInfo", "test domain convertLiveDetail2PlayInfo ");
                if (liveInfo.results != null) {
                    String p2pFinalUrl;
                    // Qualities are added as hd2 with quality 3, hd with 2, and sd with 1. Each is
                    // added only when the entry is non-null and its m3u8_url is non-empty.
                    if (isUsable(liveInfo.results.hd2, 3)) {
                        if (!TextUtils.isEmpty(liveInfo.results.hd2.m3u8_url)) {
                            p2pFinalUrl = liveInfo.results.hd2.m3u8_url;
                            // When P2P live is enabled, the URL is first converted by
                            // p2pAccGetPCDNAddressLive, and the converted URL is what gets added.
                            if (PlayerUACheckUtils.isStartP2PLive()) {
                                p2pFinalUrl = P2PAcceleraterUtils.p2pAccGetPCDNAddressLive(p2pFinalUrl);
                                LG.d("PlayInfo", "live p2pFinalUrl :" + p2pFinalUrl);
                            }
                            // Type 0 and mode 0 here match what fromUri uses for http and https
                            // addresses.
                            playInfo.addStream(p2pFinalUrl, 0, 3, 0);
                        }
                    }
                    if (isUsable(liveInfo.results.hd, 2)) {
                        if (!TextUtils.isEmpty(liveInfo.results.hd.m3u8_url)) {
                            p2pFinalUrl = liveInfo.results.hd.m3u8_url;
                            if (PlayerUACheckUtils.isStartP2PLive()) {
                                p2pFinalUrl = P2PAcceleraterUtils.p2pAccGetPCDNAddressLive(p2pFinalUrl);
                                LG.d("PlayInfo", "live p2pFinalUrl :" + p2pFinalUrl);
                            }
                            playInfo.addStream(p2pFinalUrl, 0, 2, 0);
                        }
                    }
                    if (isUsable(liveInfo.results.sd, 1)) {
                        if (!TextUtils.isEmpty(liveInfo.results.sd.m3u8_url)) {
                            p2pFinalUrl = liveInfo.results.sd.m3u8_url;
                            if (PlayerUACheckUtils.isStartP2PLive()) {
                                p2pFinalUrl = P2PAcceleraterUtils.p2pAccGetPCDNAddressLive(p2pFinalUrl);
                                LG.d("PlayInfo", "live p2pFinalUrl :" + p2pFinalUrl);
                            }
                            playInfo.addStream(p2pFinalUrl, 0, 1, 0);
                        }
                    }
                }
                LG.d("PlayInfo", "convertLiveDetail2PlayInfo end");
                // Runs even when results was null. In that case nothing is sorted, and the object
                // reports success with an empty stream list.
                playInfo.prepareStreams();
            } else {
                //for live-code
                playInfo.statusCode = liveInfo.live_code;
                if (liveInfo.results != null) {
                    playInfo.putString(KEY_LIVE_BACKUP_VIDEO_ID, liveInfo.results.broadcast_video);
                    playInfo.desc = liveInfo.results.broadcast_video;
                }
            }
        } else {
            playInfo.statusCode = liveInfo.code;
            playInfo.desc = liveInfo.desc;
        }

        return playInfo;
    }

    /**
     * url前后两半分别取MD5后拼接
     *
     * @param url url
     * @return String
     */
    public static String hashUrl(String url) {
        // Null or empty input returns "". Otherwise the url is split at length / 2, and the
        // lowercase MD5 of each half is concatenated, head first. Example: "abcdefg" has length 7
        // and index 3, so the head is "abc" and the tail is "defg". For a length of 1 the head
        // part is the empty string.
        if (TextUtils.isEmpty(url)) return "";
        int index = url.length() / 2;
        String md5Head = MD5Utils.getMD5Lower(url.substring(0, index));
        String md5Tail = MD5Utils.getMD5Lower(url.substring(index, url.length()));
        return md5Head + md5Tail;
    }

    /**
     * The result depends only on whether stream is non-null. The quality argument does not change
     * it.
     */
    private static boolean isUsable(LiveInfo.LiveUrlBean stream, int quality) {
        boolean isUsable = true;
        if (stream == null) {
            isUsable = false;
        }

        return isUsable;
    }

    /**
     * Writes a playlist into the cache directory and then adds that file's path as the stream.
     * Example: type 2 gives stream type 2, and any other type gives 1. Mode is always 3.
     */
    private static void addCachedStream(PlayInfo pi, String url, String fileName, int quality, int type) {
        java.io.File tmpFile = new java.io.File(AppContext.getContext().getCacheDir(), fileName);
        writeLiveFile(tmpFile, url, quality, type);
        pi.addStream(tmpFile.getPath(),
                (type == 2) ? 2 : 1,
                quality, 3);
    }

    /**
     * Builds the playlist text in this order: a header pair chosen by type, three fixed option
     * lines, a #res line for type 2 only, an optional p2purl line, and finally the live_url line.
     */
    private static void writeLiveFile(java.io.File tmpFile, String url, int quality, int type) {
        LG.d(TAG, "packageYKLSFile start.");
        // An existing file is deleted first. The append-mode FileWriter below then recreates it,
        // so the file ends up holding only this content rather than old text followed by new.
        if (tmpFile.exists()) {
            tmpFile.delete();
        } else {// 文件不存在则先创建
            try {
                tmpFile.createNewFile();// 创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        StringBuffer strBuffer = new StringBuffer();
        if (type == 2) {
            strBuffer.append("#ykdash\n");
            strBuffer.append("#ykdash_update_timeout 1000\n");
        } else {
            strBuffer.append("#yklive\n");
            strBuffer.append("#yklive_update_timeout 1000\n");
        }
        strBuffer.append("#enable_timeout_check 1\n");
        strBuffer.append("#enable_stream_switch 1\n");
        strBuffer.append("#live_stream retrycnt=3 timeout=30\n");
        if (type == 2) {
            strBuffer.append("#res " + quality + "\n");
        }
        // When P2P live is enabled, the converted address goes on a p2purl line placed before
        // live_url, and the plain url is still written.
        if (PlayerUACheckUtils.isStartP2PLive()) {
            String p2pFinalUrl = P2PAcceleraterUtils.p2pAccGetPCDNAddressLive(url);
            strBuffer.append("p2purl " + p2pFinalUrl + "" + "\n");
        }
        strBuffer.append("live_url " + url + "\n");
        LG.d(TAG, "live_url: " + url);
        FileWriter fw = null;
        try {
            fw = new FileWriter(tmpFile, true);// 创建FileWriter对象，用来写入字符流
            BufferedWriter bw = new BufferedWriter(fw); // 将缓冲对文件的输出
            String content = new String(strBuffer.toString()
                    .getBytes(), "utf-8");
            bw.append(content);
            bw.close(); // 关闭缓冲流
            fw.close(); // 关闭 fw  FileWriter 流对象
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A PlayInfo is allocated before the null check, but null input still returns null.
     */
    public static PlayInfo fromVideoInfo(VideoInfo videoInfo) {
        final PlayInfo playInfo = new PlayInfo();
        if (videoInfo == null) {
            LG.d(TAG, "convertVideoInfo2PlayInfo videoInfo is null.");
            return null;
        }

        // Streams are built only when status is "success" and code is 200. Otherwise the error
        // branch below records code, desc and prompt data.
        if (videoInfo.status.equals("success") && videoInfo.code == 200) {
            // An empty title falls back to showname for playInfo.title. KEY_VIDEO_TITLE below
            // still stores the raw title.
            if (TextUtils.isEmpty(videoInfo.title)) {
                playInfo.title = videoInfo.showname;
            } else {
                playInfo.title = videoInfo.title;
            }

            playInfo.headPoint = videoInfo.getHeadAndTailPoint("head");
            playInfo.tailPoint = videoInfo.getHeadAndTailPoint("tail");
            playInfo.sidData = videoInfo.sid_data;
            playInfo.attachments = videoInfo.attachment;
            playInfo.nextVideo = videoInfo.next_video;
            playInfo.putString(KEY_SHOWID, videoInfo.showid);
            playInfo.putString(KEY_CATS, videoInfo.cats);
            playInfo.putString(KEY_PAID, String.valueOf(videoInfo.paid));
            playInfo.putString(KEY_PAY_TYPE, String.valueOf(videoInfo.pay_type));
            playInfo.putString(KEY_TRY_TYPE, videoInfo.try_type);
            // Stored in milliseconds. Example: totalseconds 125 is stored as 125000.
            playInfo.putInt(KEY_VIDEO_TOTAL_SECOND, videoInfo.totalseconds * 1000);
            // Only is_panorama equal to 1 maps to true. Any other value is false.
            playInfo.putBoolean(KEY_VIDEO_IS_VR, videoInfo.is_panorama == 1);
            playInfo.putInt(KEY_IS_VIP, videoInfo.vip);

            playInfo.putString(KEY_PK_ODSHOW, videoInfo.pk_odshow);

            playInfo.putString(KEY_VIDEO_TITLE,videoInfo.title);
            playInfo.putString(KEY_VIDEO_SHOW_VTHUMBURL,videoInfo.show_vthumburl);

            // Writes a static field on Track, so the most recent successful conversion decides the
            // value for all readers.
            Track.vid = videoInfo.videoid;

            LG.d(TAG, "videoInfo vip : " + videoInfo.vip);

            playInfo.clearStreams();
            if (videoInfo.results != null) {
                // Each quality sits in its own try block, so an exception while building one
                // quality is logged and the remaining qualities are still tried. Segmented
                // qualities map hd4 to 5, hd3 to 4, hd2 to 3, mp4 to 2 and flvhd to 1. Each writes
                // its own cache file named after the video id plus a suffix.
                try {
                    if (hasResults(videoInfo.results.hd4)) {
                        addFlvStream(playInfo, videoInfo.results.hd4, videoInfo.videoid, videoInfo.adv_result,
                                videoInfo.videoid + "_hd4.m3u8", 5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (hasResults(videoInfo.results.hd3)) {
                        addFlvStream(playInfo, videoInfo.results.hd3, videoInfo.videoid, videoInfo.adv_result,
                                videoInfo.videoid + "_hd3.m3u8", 4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (hasResults(videoInfo.results.hd2)) {
                        addFlvStream(playInfo, videoInfo.results.hd2, videoInfo.videoid, videoInfo.adv_result,
                                videoInfo.videoid + "_hd2.m3u8", 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (hasResults(videoInfo.results.mp4)) {
                        addFlvStream(playInfo, videoInfo.results.mp4, videoInfo.videoid, videoInfo.adv_result,
                                videoInfo.videoid + "_mp4.m3u8", 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (hasResults(videoInfo.results.flvhd)) {
                        addFlvStream(playInfo, videoInfo.results.flvhd, videoInfo.videoid, videoInfo.adv_result,
                                videoInfo.videoid + "_flvhd.m3u8", 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The m3u8 qualities map m3u8_hd3 to 4, m3u8_hd to 3, m3u8_mp4 to 2 and m3u8_flv
                // to 1. These can share a quality number with the segmented entries above. Their
                // final order is left to sortResults.
                try {
                    if (hasResults(videoInfo.results.m3u8_hd3)) {
                        addM3u8Stream(playInfo, videoInfo.results.m3u8_hd3, videoInfo, 4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (hasResults(videoInfo.results.m3u8_hd)) {
                        addM3u8Stream(playInfo, videoInfo.results.m3u8_hd, videoInfo, 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (hasResults(videoInfo.results.m3u8_mp4)) {
                        addM3u8Stream(playInfo, videoInfo.results.m3u8_mp4, videoInfo, 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (hasResults(videoInfo.results.m3u8_flv)) {
                        addM3u8Stream(playInfo, videoInfo.results.m3u8_flv, videoInfo, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sorting happens only after every quality has been tried, and only when at least one
            // stream was added.
            playInfo.prepareStreams();
        } else {
            //for code error
            playInfo.statusCode = videoInfo.code;
            playInfo.desc = videoInfo.desc;
            // pk_odshow is kept on failure as well as on success. The VIP prompt reason and link
            // are stored only when non-empty.
            playInfo.putString(KEY_PK_ODSHOW, videoInfo.pk_odshow);
            if (videoInfo.vip_prompt != null) {
                if (!TextUtils.isEmpty(videoInfo.vip_prompt.reason)) {
                    playInfo.putString(KEY_VIDEO_VIP_PROMPT_REASON, videoInfo.vip_prompt.reason);
                }
                if (!TextUtils.isEmpty(videoInfo.vip_prompt.link)) {
                    playInfo.putString(KEY_VIDEO_VIP_PROMPT_LINK, videoInfo.vip_prompt.link);
                }
            }
        }

        return playInfo;
    }

    /**
     * A null list and an empty list are both treated as having no results, so the get(0) calls in
     * the add methods only run on a non-empty list.
     */
    private static boolean hasResults(ArrayList<VideoInfo.VideoUrlResults.VideoUrlBean> results) {
        return results != null && results.size() > 0;
    }

    /**
     * 按fileid加密m3u8播放地址
     *
     * @param playUrl    播放地址
     * @param videoInfo 视频信息
     * @return 加密后的地址，无法加密时返回原地址
     */
    public static String encryptM3u8Url(String playUrl, VideoInfo videoInfo) {
        // Empty input returns "" rather than playUrl, so callers cannot tell an empty input from a
        // failed encryption by this value alone.
        if (TextUtils.isEmpty(playUrl) || videoInfo == null) {
            LG.e(TAG, "genEncyptUrl4M3U8Proxy playUrl is null.");
            return "";
        }
        SidData sidData = videoInfo.sid_data;
        // Without a token, sid and oip, the URL is returned unchanged.
        if (!isEncryptable(sidData)) {
            LG.d(TAG, "genEncyptUrl4M3U8Proxy don't ecnyp, return playUrl.");
            return playUrl;
        }

        StringBuilder sb = new StringBuilder();
        try {
            // The file id is the text between "fileid/" and the next "?". Example:
            // ".../fileid/abc?x=1" gives "abc". When "fileid/" is absent, null is passed on.
            String fileid = substringBetween(playUrl, "fileid/", "?");

            sb.append(PlayHelper.getEncryptUrl(playUrl, fileid, sidData.token, sidData.oip, sidData.sid,
                    AppContext.getInstance().playParams.GUID, 4, 30));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If getEncryptUrl throws, or returns an empty string, the builder stays empty and the
        // original URL is returned instead.
        if (sb.length() == 0) {
            sb.append(playUrl);
        }
        return sb.toString();
    }

    /**
     * 加密m3u8地址并加入播放流
     *
     * @param playInfo   播放信息
     * @param datas      地址列表，只用第一个
     * @param videoInfo 视频信息
     * @param videoType  清晰度
     */
    private static void addM3u8Stream(PlayInfo playInfo, ArrayList<VideoInfo.VideoUrlResults.VideoUrlBean> datas, VideoInfo videoInfo, int videoType) {
        String finalM3U8Url = null;
        LG.d(TAG, "sdk_time: handleM3u8Data getUrlSegs end." + System.nanoTime());
        LG.d(TAG, "sdk_time: handleM3u8Data encpyt start." + System.nanoTime());
        // The watermark is taken from the first entry, the same entry whose url and adv are used
        // below.
        playInfo.watermark = datas.get(0).watermark;
        // On builds using the non-official domain with a supported user agent, the stream is added
        // only when the m3u8 play-type setting is on. On all other builds it is always added.
        if (!ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN && PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
            LG.d("PlayInfo", "test domain handleM3U8Data ");//测试
            if (PlayerSettings.getPlayTypeM3U8(AppContext.getContext())) {
                LG.d(TAG, "handleM3U8Data switch is open.");
                finalM3U8Url = encryptUrl(datas.get(0).url, videoInfo);
                playInfo.addStream(finalM3U8Url, 0, videoType, 0);
            } else {
                LG.d(TAG, "handleM3U8Data switch is close. m3u8 data don't make.");
            }
        } else {
            LG.d("PlayInfo", "normal handleM3U8Data ");
            finalM3U8Url = encryptUrl(datas.get(0).url, videoInfo);
            playInfo.addStream(finalM3U8Url, 0, videoType, 0);
        }
        LG.d(TAG, "sdk_time: handleM3u8Data encpyt end." + System.nanoTime());

        // The advert URL is copied even when the settings switch kept the stream from being added.
        playInfo.systemOadAdvertUrl = datas.get(0).adv;
        LG.d(TAG, "handleM3u8Data mSystemOadAdvertUrl : " + playInfo.systemOadAdvertUrl);
    }



    /**
     * 生成flv p2p播放文件并加入播放流，同时查找本地广告文件
     *
     * @param playInfo  播放信息
     * @param datas     分段地址
     * @param videoId   视频id
     * @param advResult 广告信息
     * @param fileName  缓存文件名
     * @param videoType 清晰度
     */
    private static void addFlvStream(PlayInfo playInfo, ArrayList<VideoInfo.VideoUrlResults.VideoUrlBean> datas, String videoId, AdInfo advResult, String fileName, int videoType) {

        // The same gate as addM3u8Stream, checked against the FLV play-type setting. When it
        // blocks, no playlist file is written.
        if (!ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN && PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
            LG.d("PlayInfo", "test domain handleFlvData ");//测试
            if (PlayerSettings.getPlayTypeFLV(AppContext.getContext())) {
                LG.d(TAG, "handleFlvData switch is open.");
                java.io.File tmpFile = new java.io.File(AppContext.getContext().getCacheDir(), fileName);
                writeP2pFile(tmpFile, playInfo, datas, videoType);
                // The cache file path is added with type 1 and mode 0. The file is written first,
                // so its content is in place before the path is used.
                playInfo.addStream(tmpFile.getPath(), 1, videoType, 0);
            } else {
                LG.d(TAG, "handleFlvData switch is close. flv data don't make.");
            }
        } else {
            LG.d("PlayInfo", "official domain handleFlvData ");
            java.io.File tmpFile = new java.io.File(AppContext.getContext().getCacheDir(), fileName);
            writeP2pFile(tmpFile, playInfo, datas, videoType);
            playInfo.addStream(tmpFile.getPath(), 1, videoType, 0);
        }

        // The ad lookup runs whether or not a stream was added. Only an existing, non-empty file
        // replaces oadAdvertUrl.
        if (advResult != null) {
            File adFile = advResult.getADFile(videoId, playInfo.sidData);
            if (adFile != null && adFile.exists() && adFile.length() > 0L) {
                playInfo.oadAdvertUrl = adFile.getPath();
                LG.d(TAG, "handleFlvData mOadAdvertUrl : " + playInfo.oadAdvertUrl);
            }
        }

    }

    /**
     * Encryption needs a non-null sidData whose token, sid and oip are all non-empty. If any one
     * is empty, the URL is used as is.
     */
    private static boolean isEncryptable(SidData sidData) {
        boolean encryptable = true;
        if (sidData == null) {
            encryptable = false;
            LG.e(TAG, "isEncyp sidData is null, false.");
        } else {
            if (TextUtils.isEmpty(sidData.token) || TextUtils.isEmpty(sidData.sid)
                    || TextUtils.isEmpty(sidData.oip)) {
                encryptable = false;
                LG.e(TAG, "isEncyp token is null, false.");
            }
        }

        return encryptable;
    }

    /**
     * 支持HLS V3的设备把地址中的keyframe=0替换为keyframe=1
     *
     * @param playUrl 播放地址
     * @return String
     */
    private static String forceHlsV3Keyframe(String playUrl) {
        // Only applies on devices that isSupportHLS_V3_Device accepts. replace changes every
        // occurrence. Example: "a?keyframe=0&b" becomes "a?keyframe=1&b".
        if (PlayerUACheckUtils.isSupportHLS_V3_Device(AppContext.getContext())) {
            if (!TextUtils.isEmpty(playUrl) && playUrl.contains("keyframe=0")) {//如果地址里面包含有"keyframe=0"这个串，就替换
                playUrl = playUrl.replace("keyframe=0", "keyframe=1");
                LG.d(TAG, "changeHLS_V3 playUrl : " + playUrl);
            }
        }
        return playUrl;
    }

    /**
     * 按vid加密播放地址
     *
     * @param playUrl    播放地址
     * @param videoInfo 视频信息
     * @return 加密后的地址，无法加密时返回原地址
     */
    private static String encryptUrl(String playUrl, VideoInfo videoInfo) {

        // Null or empty input returns "", the same as encryptM3u8Url.
        if (TextUtils.isEmpty(playUrl) || videoInfo == null) {
            LG.e(TAG, "genEncyptUrl playUrl is null.");
            return "";
        }

        // The keyframe rewrite happens before the encryptability check, so even an unencrypted
        // result carries it.
        playUrl = forceHlsV3Keyframe(playUrl);

        SidData sidData = videoInfo.sid_data;
        if (!isEncryptable(videoInfo.sid_data)) {
            LG.d(TAG, "don't ecnyp, return playUrl.");
            return playUrl;
        }

        StringBuilder sb = new StringBuilder();
        try {
            if (videoInfo != null && videoInfo.sid_data != null && !TextUtils.isEmpty(playUrl)) {
                String vid = videoInfo.videoid_play;
                // videoid_play is used only when it is non-empty and appears in the URL. Otherwise
                // the id is the text after "vid=" up to the next "&". Example: "...?vid=XYZ&t=1"
                // gives "XYZ". With no "&", it is the rest of the URL.
                if (TextUtils.isEmpty(vid) || playUrl.indexOf(vid) == -1) {
                    vid = substringBetween(playUrl, "vid=", "&");
                }

                sb.append((PlayHelper.getEncryptUrl(playUrl, vid,
                        sidData.token, sidData.oip, sidData.sid, AppContext.getInstance().playParams.GUID,
                        4, 30)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encryption throws or produces nothing, the keyframe-adjusted URL is returned instead.
        if (sb.length() == 0) {
            sb.append(playUrl);
        }
        return sb.toString();
    }

    /**
     * 生成flv p2p播放文件，内容格式:
     * #ykp2p
     * #p2p_timeout 秒数（按videoType）
     * #p2p_retrycnt 3
     * #cdn_timeout 秒数（按videoType）
     * #cdn_retrycnt 3
     * #stream duration=... duration_milliseconds_video=... duration_milliseconds_audio=... ad=0
     * p2purl url（开启p2p点播时）
     * cdnurl url
     *
     * @param videoType 清晰度
     */
    private static void writeP2pFile(java.io.File tmpFile, PlayInfo playInfo, ArrayList<VideoInfo.VideoUrlResults.VideoUrlBean> datas, int videoType) {
        // Deletes or creates the target first, for the same reason as writeLiveFile: the
        // append-mode writer then starts from an empty file.
        LG.d(TAG, "sdk_time: packageYkP2PFile startTime." + System.nanoTime());
        if (tmpFile.exists()) {
            tmpFile.delete();
        } else {// 文件不存在则先创建
            try {
                tmpFile.createNewFile();// 创建文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LG.d(TAG, "sdk_time: packageYkP2PFile file create finish." + System.nanoTime());
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("#ykp2p" + "\n");
        // Both timeouts depend on quality: 5 gives 60, 4 gives 50, and every other value gives 30.
        // The two retry counts are fixed at 3.
        if (videoType == 5) {
            strBuffer.append("#p2p_timeout " + 60 + "\n");
        } else if (videoType == 4) {
            strBuffer.append("#p2p_timeout " + 50 + "\n");
        } else {
            strBuffer.append("#p2p_timeout " + 30 + "\n");
        }
        strBuffer.append("#p2p_retrycnt 3" + "\n");
        if (videoType == 5) {
            strBuffer.append("#cdn_timeout " + 60 + "\n");
        } else if (videoType == 4) {
            strBuffer.append("#cdn_timeout " + 50 + "\n");
        } else {
            strBuffer.append("#cdn_timeout " + 30 + "\n");
        }
        strBuffer.append("#cdn_retrycnt 3" + "\n");
        // Encryptability and the P2P on-demand flag are computed once, before the loop, so every
        // segment follows the same choice.
        boolean encyp = isEncryptable(playInfo.sidData);
        boolean isStartP2PVod = (PlayerUACheckUtils.isStartP2PVod());
        String finalUrl = null;
        // Null segments are skipped. Each remaining segment adds its #stream line, then an
        // optional p2purl line, then its cdnurl line, in list order.
        for (int i = 0; i < datas.size(); i++) {
            VideoInfo.VideoUrlResults.VideoUrlBean segInfo = datas.get(i);
            if (segInfo != null) {
                playInfo.watermark = segInfo.watermark;
                if (encyp) {
                    // Each segment is encrypted with its own file id, taken from its url between
                    // "fileid/" and "?".
                    String fileid = substringBetween(segInfo.url, "fileid/", "?");
                    LG.d(TAG, "sdk_time: packageYkP2PFile encrep start. " + System.nanoTime());
                    finalUrl = PlayHelper.getEncryptUrl(segInfo.url, fileid,
                            playInfo.sidData.token, playInfo.sidData.oip, playInfo.sidData.sid, AppContext.getInstance().playParams.GUID,
                            4, 30);
                    LG.d(TAG, "sdk_time: packageYkP2PFile encrep end. " + System.nanoTime());
                } else {
                    LG.d(TAG, "don't encyp");
                    finalUrl = segInfo.url;
                }

                // Example: a segment with seconds 10, video 10010 and audio 9980 gives "#stream
                // duration=10 duration_milliseconds_video=10010 duration_milliseconds_audio=9980
                // ad=0".
                strBuffer.append("#stream duration=" + segInfo.seconds + " duration_milliseconds_video=" + segInfo.milliseconds_video + " duration_milliseconds_audio=" + segInfo.milliseconds_audio + " ad=0" + "\n");

                LG.d(TAG, "sdk_time: packageYkP2PFile isStartP2PVod start." + System.nanoTime());
                if (isStartP2PVod) {
                    LG.d(TAG, "sdk_time: packageYkP2PFile isStartP2PVod going. " + System.nanoTime());
                    String p2pFinalUrl = getP2pFinalUrl(finalUrl);

                    // The suffix is appended after the address conversion, so it ends up on the
                    // converted URL rather than the CDN one.
                    p2pFinalUrl = p2pFinalUrl + "&ua=ott&st=vod";

                    strBuffer.append("p2purl " + p2pFinalUrl + "\n");
                    LG.d(TAG, "PlayInfo >> p2purl: " + p2pFinalUrl);

                }
                // The CDN line is always written, whether or not a p2purl line was written before
                // it.
                strBuffer.append("cdnurl " + finalUrl + "\n");
                LG.d(TAG, "PlayInfo >> cdnurl: " + finalUrl);

                LG.d(TAG, "sdk_time: packageYkP2PFile isStartP2PVod end." + System.nanoTime());
            }
        }
        LG.d(TAG, "sdk_time: packageYkP2PFile write start." + System.nanoTime());
        // The finally block closes fw through CloseUtil even when an exception skips the explicit
        // close calls.
        FileWriter fw = null;
        try {
            fw = new FileWriter(tmpFile, true);// 创建FileWriter对象，用来写入字符流
            BufferedWriter bw = new BufferedWriter(fw); // 将缓冲对文件的输出
            String content = new String(strBuffer.toString()
                    .getBytes(), "utf-8");
            bw.append(content); // 写入文件
            bw.close(); // 关闭缓冲流
            fw.close(); // 关闭 fw  FileWriter 流对象
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LG.e(TAG, "packageYkP2PFile FileWriter Exception :  " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LG.e(TAG, "packageYkP2PFile FileWriter Exception :  " + e.getMessage());
        } finally {
            CloseUtil.close(fw);
        }
        LG.d(TAG, "sdk_time: packageYkP2PFile write end." + System.nanoTime());
    }

    /**
     * 获取p2p的url
     *
     * @param p2pFinalUrl 原地址
     * @return String
     */
    public static String getP2pFinalUrl(String p2pFinalUrl) {
        // Converts an on-demand address through P2PAcceleraterUtils. The log lines only record
        // timing around the call.
        LG.d(TAG, "getP2pFinalURL start. " + System.nanoTime());
        p2pFinalUrl = P2PAcceleraterUtils.p2pAccGetPCDNAddressVod(p2pFinalUrl);
        LG.d(TAG, "getP2pFinalURL end. " + System.nanoTime());
        return p2pFinalUrl;
    }

    /**
     * Returns the text after the first open, cut at the next close, or everything after open when
     * close is absent. It returns null when open is absent, and also when url is null, because the
     * exception is caught. Example: ("a/fileid/xyz?k=1", "fileid/", "?") gives "xyz".
     */
    private synchronized static String substringBetween(String url, String open, String close) {
        String result = null;
        try {
            String tempUrl = url;
            int pos = tempUrl.indexOf(open);
            if (pos != -1) {
                tempUrl = tempUrl.substring(pos + open.length());
                pos = tempUrl.indexOf(close);
                if (pos != -1) {
                    tempUrl = tempUrl.substring(0, pos);
                }
                result = tempUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    ////stream operating
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void addStream(String uri, int type, int quality, int mode) {
        // The list is created even when uri is empty, so an object whose only URIs were empty ends
        // up with a non-null empty list. isStreamEmpty still reports it as empty.
        if (streamList == null) {
            streamList = new ResultList();
        }
        if (!TextUtils.isEmpty(uri)) {
            streamList.addUri(uri, type, quality, mode);
        }
    }

    /**
     * Clears the list and also drops the reference, so a later addStream starts with a fresh
     * ResultList.
     */
    public void clearStreams() {
        if (streamList != null) {
            streamList.clear();
            streamList = null;
        }
    }

    /**
     * Sorting is skipped for a null or empty list. The resulting order is whatever
     * ResultList.sortResults defines.
     */
    private void prepareStreams() {
        if (streamList != null && !(streamList.isEmpty())) {
            streamList.sortResults();
        }
    }

}

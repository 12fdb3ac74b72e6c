/*
 * Holds the playback data for one video as public fields suited to JSON binding, with nested types
 * for per-format stream URL lists, timeline points, audio languages and ad info. VideoUrlResults
 * uses fastjson annotations to map the key 3gphd, which cannot be a Java field name. The
 * constructor stamps a creation time. getHeadAndTailPoint looks up a point's start by its type
 * string. Both parsePreAD overloads store an AdInfo in adv_result and add up the durations of its
 * entries that have a non-empty RS.
 */
package com.youku.player.entity;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo {

    /**
     * Video url
     */
    public VideoUrlResults results;

    /**
     * ad show id for youku
     */
    public String adv_showid;
    /**
     * show id for youku
     */
    public String showid;
    /**
     * show name for youku
     */
    public String showname;
    /**
     * show seq for youku
     */
    public int show_videoseq;
    public String total_vv;

    public String cats;
    /**
     * 视频名称
     */
    public String title;

    public String img_hd;
    public String desc;

    public int itemid;

    /**
     * next video info
     */
    public ItemVideo next_video;

    public int vip;

    public int code = 200;
    public String lang;

    /**
     * try time for youku
     */
    public long try_time;
    /**
     * try type
     */
    public String try_type;

    public int has_episode;

    /**
     * is collected
     */
    public int is_favor;

    public String show_vthumburl;
    public VipPromt vip_prompt;

    /**
     * show history
     */
    public ShowHistory show_history;
    /**
     * limit play
     */
    public int limit;

    /**
     * paid
     */
    public int paid;

    /**
     * pay_mark
     */
    public int pay_type;
    public int show_paid;

    public String item_url;
    public String item_img;
    public String itemCode;

    /**
     * There may be a list of audio language if it is youku video
     */
    public ArrayList<LanguageBean> audiolang;

    public String type;

    public AdInfo adv_result;

    public long createTime;
    public String status;

    public ArrayList<Attachment> attachment;

    public ArrayList<PointBean> points;
    public int play_adv;

    public int try_episodes;

    public String pk_odshow;

    public int is_panorama;
    public int totalseconds;

    public Threed threed;

    public SidData sid_data;
    public String albumid;
    public String videoid_play;

    public String videoid;
    public String weburl;
    public String cid;
    public String mediaType;
    public String stripe_bottom;

    public VideoInfo() {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, and wall-clock
        // changes do not affect it, so createTime measures this object's age rather than a
        // calendar time.
        createTime = SystemClock.elapsedRealtime();
    }

    public static class VipPromt {
        public String reason;
        public String link;
    }

    public static class ShowHistory {
        public int point;
    }

    /**
     * These values are the strings that getHeadAndTailPoint compares against PointBean.type.
     */
    public static final String STORY_POINT = "story";
    public static final String HEAD_POINT = "head";
    public static final String TAIL_POINT = "tail";
    public static final String STANDARD_POINT = "standard";

    /**
     * Scans points in list order and returns the start of the first bean whose type equals the
     * argument. Returns 0 when points is null or empty, or when nothing matches. Example: with
     * points [head at 12.7, tail at 1300.0] and HEAD_POINT, the result is 12.
     */
    public int getHeadAndTailPoint(String type) {
        if (points != null && points.size() > 0) {
            for (PointBean bean : points) {
                if (bean.type.equals(type)) {
                    // The int cast truncates toward zero, so a start of 12.7 becomes 12.
                    return (int) bean.start;
                }
            }
        }
        return 0;
    }

    /**
     * Equality and hashing depend only on langcode, so two beans with the same langcode but
     * different langid, lang or videoid count as equal in sets and contains checks.
     */
    public static class LanguageBean {
        public String langid;
        public String lang;
        public String langcode;
        public boolean isplay;
        public String videoid;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // With one term this is 31 plus the langcode hash, or 31 when langcode is null, which
            // agrees with equals treating two null codes as equal.
            result = prime * result + ((langcode == null) ? 0 : langcode.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class comparison, so an instance of any subclass never equals a plain
            // LanguageBean.
            if (getClass() != obj.getClass())
                return false;
            LanguageBean other = (LanguageBean) obj;
            if (langcode == null) {
                if (other.langcode != null)
                    return false;
            } else if (!langcode.equals(other.langcode))
                return false;
            return true;
        }

    }

    /**
     * Each list field holds the URL beans found under the JSON key of the same name, except
     * m3gphd, which is bound to the key 3gphd by the annotations below.
     */
    public static class VideoUrlResults {
        /**
         * 3gphd
         */
        public ArrayList<VideoUrlBean> m3gphd;
        /**
         * The annotation ties this getter to the key 3gphd, because a Java identifier cannot start
         * with a digit.
         */
        @JSONField(name = "3gphd")
        public ArrayList<VideoUrlBean> getM3gphd() {
            return m3gphd;
        }

        /**
         * The setter is bound to the same key by the annotation, not by its name, so renaming it
         * would not change how fastjson binds it.
         */
        @JSONField(name = "3gphd")
        public void setId(ArrayList<VideoUrlBean> value) {
            this.m3gphd = value;
        }
        public ArrayList<VideoUrlBean> flvhd;
        public ArrayList<VideoUrlBean> hd3;
        public ArrayList<VideoUrlBean> hd2;
        public ArrayList<VideoUrlBean> mp4;
        public ArrayList<VideoUrlBean> m3u8_hd3;
        public ArrayList<VideoUrlBean> m3u8;
        public ArrayList<VideoUrlBean> hd4;
        public ArrayList<VideoUrlBean> m3u8_hd;
        public ArrayList<VideoUrlBean> m3u8_flv;
        public ArrayList<VideoUrlBean> m3u8_mp4;

        public static class VideoUrlBean {
            /**
             * fileid
             */
            public String fileid;
            public long size;
            public int milliseconds_video;
            public int milliseconds_audio;
            public int seconds;
            public int id;
            public String url;
            public String adv_url;
            public int watermark = 0;
            public String adv;
            public String channel_type;

        }
    }

    /**
     * video point bean
     */
    public static class PointBean {
        /**
         * video type
         */
        public String type;
        /**
         * start point
         */
        public float start;
        /**
         * desc point
         */
        public String desc;
        /**
         * title point
         */
        public String title;
    }

    /**
     * Adds mid-roll ad state to a point. The request and tip flags start false,
     * adPlayCompletedTime starts at 0, and the URL, id and adInfo fields stay null until something
     * sets them.
     */
    public static class MidAdvertPointBean extends PointBean {
        public boolean isShow;
        public String flvMidAdvertUrl;
        public String m3u8MidAdvertUrl;
        public String previewId;
        /**
         * 中插广告预请求：是否预请求
         */
        public boolean isSendRequesting = false;
        public boolean isSendRequest = false;
        public boolean isSendTips = false;
        public boolean setYoukuSoPath = false;
        public int duration; // 广告播放时间
        public String vid;
        public String vr;
        public int index;
        public int position;
        public long adPlayCompletedTime = 0;
        public AdInfo adInfo;


        /**
         * Copies only start, desc, type and title from the given point, so bean must not be null.
         * Every ad field keeps its default.
         */
        public MidAdvertPointBean(PointBean bean) {
            this.start = bean.start;
            this.desc = bean.desc;
            this.type = bean.type;
            this.title = bean.title;
        }
    }



    
    /**
     * Parses adinfo with org.json, reads the string stored under adv_result, then binds that
     * string to AdInfo with fastjson. Bad JSON, a missing key or a binding failure is printed and
     * leaves adinfoobject null, so adv_result ends up null.
     */
    public void parsePreAD(String adinfo) {
        JSONObject json = null;
        AdInfo adinfoobject = null;
        try {
            json = new JSONObject(adinfo);
            String adv_results = json.getString("adv_result");
            adinfoobject = JSON.parseObject(adv_results, AdInfo.class);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds AL for each entry whose RS is non-empty, on top of whatever totalAL_Seconds already
        // holds, then scales the sum to milliseconds. Example: AL values 15, 30 and 5, with an
        // empty RS on the third, give 45 and 45000.
        if (null != adinfoobject && null != adinfoobject.VAL
                && adinfoobject.VAL.size() > 0) {
            for (int i = 0; i < adinfoobject.VAL.size(); i++) {
                if (!TextUtils.isEmpty(adinfoobject.VAL.get(i).RS)) {
                    adinfoobject.totalAL_Seconds += adinfoobject.VAL.get(i).AL;
                }
            }
            adinfoobject.totalAL_MilliSeconds = adinfoobject.totalAL_Seconds * 1000;
        }
        this.adv_result = adinfoobject;
    }
    
    /**
     * Runs the same summation on an AdInfo the caller has already parsed. A null object is stored
     * as null, and a null or empty VAL is stored without any totals being touched.
     */
    public void parsePreAD(AdInfo adinfoobject) {
    	if (null != adinfoobject && null != adinfoobject.VAL
    			&& adinfoobject.VAL.size() > 0) {
    		for (int i = 0; i < adinfoobject.VAL.size(); i++) {
    			if (!TextUtils.isEmpty(adinfoobject.VAL.get(i).RS)) {
    				adinfoobject.totalAL_Seconds += adinfoobject.VAL.get(i).AL;
    			}
    		}
    		adinfoobject.totalAL_MilliSeconds = adinfoobject.totalAL_Seconds * 1000;
    	}
    	this.adv_result = adinfoobject;
    }
}

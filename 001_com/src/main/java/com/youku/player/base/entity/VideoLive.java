/*
 * Plain holder for one live channel entry, with setters and getters that store and return values
 * unchanged. It holds stream and lower stream URLs, a name, now and soon strings, a TV id, a large
 * icon, times, and m3u8 URL pairs.
 */
package com.youku.player.base.entity;

/**
 * VideoLive 直播一级列表、直播视频实体类
 *
 */
public class VideoLive {
    private String liveUrl;
    private String name;
    private String now;
    private String soon;
    /**
     * Stays 0 until setTvId is called, since it is a primitive int.
     */
    private int tvId;
    private String icoBigPic;

    private String lowerUrl;
    private String time;
    private String soonTime;

    //如下为m3u8用
    private String m3u8_liveUrl;
    /**
     * Each m3u8 field is kept apart from its counterpart in liveUrl or lowerUrl, and nothing here
     * falls back from one to the other, so callers choose which field to read.
     */
    private String m3u8_lowerUrl;

    public String getM3u8_liveUrl() {
        return m3u8_liveUrl;
    }

    public void setM3u8_liveUrl(String m3u8_liveUrl) {
        this.m3u8_liveUrl = m3u8_liveUrl;
    }

    public String getM3u8_lowerUrl() {
        return m3u8_lowerUrl;
    }

    public void setM3u8_lowerUrl(String m3u8_lowerUrl) {
        this.m3u8_lowerUrl = m3u8_lowerUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }
    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getNow() {
        return now;
    }
    public void setNow(String now) {
        this.now = now;
    }
    public String getSoon() {
        return soon;
    }
    public void setSoon(String soon) {
        this.soon = soon;
    }
    public int getTvId() {
        return tvId;
    }
    public void setTvId(int tvId) {
        this.tvId = tvId;
    }
    public String getIcoBigPic() {
        return icoBigPic;
    }
    public void setIcoBigPic(String icoBigPic) {
        this.icoBigPic = icoBigPic;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getLowerUrl() {
        return lowerUrl;
    }
    public void setLowerUrl(String lowerUrl) {
        this.lowerUrl = lowerUrl;
    }
    public String getSoonTime() {
        return soonTime;
    }
    public void setSoonTime(String soonTime) {
        this.soonTime = soonTime;
    }

}

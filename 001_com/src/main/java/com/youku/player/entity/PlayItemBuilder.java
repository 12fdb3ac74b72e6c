/*
 * Describes one item to play, built from a video id, from a live id with its name, or from a URI
 * with a source type. Each constructor sets playType to match: TYPE_YOUKU for a vid, TYPE_LIVE_URI
 * for a live id, and TYPE_LIVE_URI or TYPE_URI for a URI, depending on the flag. Resume position,
 * ad start positions, ad preview ids and display text are set afterwards through setters or the
 * public fields. equals and hashCode look only at taskInfoId, liveId, uri and vid. Two items that
 * differ only in title or position therefore count as the same item.
 */
package com.youku.player.entity;

import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.manager.VideoSourceType;

import java.io.Serializable;

/**
 * 创建PlayItem，使用vid、liveid或uri构建
 */
public class PlayItemBuilder implements Serializable {
	private static final long serialVersionUID = -8278941047078405841L;

	/**
	 * playType values; setPlayType can overwrite the value a constructor chose.
	 */
	public static final int TYPE_YOUKU = 0;
	public static final int TYPE_LIVE_URI = 1;
	public static final int TYPE_URI = 2;

	private int playType;
	private String vid;
	private String liveId;
	private String live_name;
	private String uri;
	public String title;
	public String posterImgUrl;
	private String taskAppkey;
	private long taskInfoId;
	public String summary;
	public Bundle reserved;
	public int startPosition;
	public boolean isLiveVodVideo;
	public int adStartPosition;
	public int midAdStartPostion;
	public int skipTailPreTime;
	public String preAdPreviewId;
	public String pauseAdPreviewId;
	public String midAdPreviewId;
	public boolean fromPlayRecord;

	public LiveInfo mLiveInfo;

	/**
	 * Stays null until setVideoSource or setmVideoSource writes it; getVideoSource and
	 * getmVideoSource both read this same field.
	 */
	private String mVideoSource = null;
	/**
	 * Defaults to a network source; the vid and live-id constructors set the same value again, and
	 * the URI constructor takes the caller's type.
	 */
	private VideoSourceType mVideoSourceType = VideoSourceType.VIDEO_TYPE_NET;

	public PlayItemBuilder(String vid) {
		this.playType = TYPE_YOUKU;
		this.vid = vid;
		mVideoSourceType = VideoSourceType.VIDEO_TYPE_NET;
	}

	public PlayItemBuilder(String liveid, String live_name) {
		this.playType = TYPE_LIVE_URI;
		this.liveId = liveid;
		this.live_name = live_name;
		mVideoSourceType = VideoSourceType.VIDEO_TYPE_NET;
	}

	/**
	 * liveUri chooses TYPE_LIVE_URI over TYPE_URI; vid and liveId stay null, so uri is what tells
	 * two such items apart in equals.
	 */
	public PlayItemBuilder(String uri, boolean liveUri, VideoSourceType type) {
		mVideoSourceType = type;
		this.playType = liveUri ? TYPE_LIVE_URI : TYPE_URI;
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getPosterImgUrl() {
		return posterImgUrl;
	}

	public void setPosterImgUrl(String posterImgUrl) {
		this.posterImgUrl = posterImgUrl;
	}

	public final void setVideoSource(String source) {
		mVideoSource = source;
	}

	public String getmVideoSource() {
		return mVideoSource;
	}

	public void setmVideoSource(String mVideoSource) {
		this.mVideoSource = mVideoSource;
	}

	/**
	 * Reads the same field as getVideoSourceType; the pair of setters below and near the end also
	 * share it.
	 */
	public VideoSourceType getmVideoSourceType() {
		return mVideoSourceType;
	}

	public void setmVideoSourceType(VideoSourceType mVideoSourceType) {
		this.mVideoSourceType = mVideoSourceType;
	}

	public String getSummary() {
		return summary;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setTaskAppkey(String appkey) {
		this.taskAppkey = appkey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPoster(String poster) {
		this.posterImgUrl = poster;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getAdStartPosition() {
		return adStartPosition;
	}

	public boolean isLiveVodVideo() {
		return isLiveVodVideo;
	}

	public void setLiveVodVideo(boolean isLiveVodVideo) {
		this.isLiveVodVideo = isLiveVodVideo;
	}

	public int getMidAdStartPosition() {
		return midAdStartPostion;
	}

	public int getSkipTailPreTime() {
		return skipTailPreTime;
	}

	public void setSkipTailPreTime(int skipTailPreTime) {
		this.skipTailPreTime = skipTailPreTime;
	}

	public void setAdStartPosition(int adStartPosition) {
		this.adStartPosition = adStartPosition;
	}

	public Bundle getReserved() {
		return reserved;
	}

	public void setReserved(Bundle reserved) {
		this.reserved = reserved;
	}

	public int getPlayType() {
		return playType;
	}

	public String getVid() {
		return vid;
	}

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getLive_name() {
		return live_name;
	}

	public void setLive_name(String live_name) {
		this.live_name = live_name;
	}

	public long getTaskInfoId() {
		return taskInfoId;
	}

	public String getTaskAppkey() {
		return taskAppkey;
	}

	public LiveInfo getLiveInfo() {
		return mLiveInfo;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier scheme over the four identity fields, folding the 64-bit
		// taskInfoId by XOR of its halves; null or empty liveId and vid add 0. Example: taskInfoId
		// 0, liveId null, uri null, vid "a" gives 31, 961, 29791, then 29791*31 + 97 = 923618.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (taskInfoId ^ (taskInfoId >>> 32));
		result = prime * result + ((TextUtils.isEmpty(liveId)) ? 0 : liveId.hashCode());
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		result = prime * result + ((TextUtils.isEmpty(vid)) ? 0 : vid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PlayItemBuilder other = (PlayItemBuilder) obj;
		// taskInfoId is compared first. liveId and vid use TextUtils.equals, where two nulls
		// match, and uri uses a null-aware equals, so all four fields must agree.
		if (taskInfoId != other.taskInfoId) {
			return false;
		}
		if (!TextUtils.equals(liveId, other.liveId)) {
			return false;
		}
		if (uri == null) {
			if (other.uri != null) {
				return false;
			}
		} else if (!uri.equals(other.uri)) {
			return false;
		}
		if (!TextUtils.equals(vid, other.vid)) {
			return false;
		}
		return true;
	}

	public String getPreAdPreviewId() {
		return preAdPreviewId;
	}

	public void setPreAdPreviewId(String preAdPreviewId) {
		this.preAdPreviewId = preAdPreviewId;
	}

	public String getPauseAdPreviewId() {
		return pauseAdPreviewId;
	}

	public void setPauseAdPreviewId(String pauseAdPreviewId) {
		this.pauseAdPreviewId = pauseAdPreviewId;
	}

	public String getMidAdPreviewId() {
		return midAdPreviewId;
	}

	public void setMidAdPreviewId(String midAdPreviewId) {
		this.midAdPreviewId = midAdPreviewId;
	}

	public boolean isFromPlayRecord() {
		return fromPlayRecord;
	}

	public void setFromPlayRecord(boolean fromPlayRecord) {
		this.fromPlayRecord = fromPlayRecord;
	}

	public VideoSourceType getVideoSourceType() {
		return mVideoSourceType;
	}

	public void setVideoSourceType(VideoSourceType type) {
		mVideoSourceType = type;
	}

	public final String getVideoSource() {
		return mVideoSource;
	}
}

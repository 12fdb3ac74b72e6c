/*
 * When built, copies the segment lists and the first m3u8 address of each quality out of a
 * VideoInfo's results.
 */
package com.youku.player.module;

import com.youku.player.entity.VideoInfo;
import com.youku.player.entity.VideoInfo.VideoUrlResults.VideoUrlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在播放视频的播放地址：各清晰度的分段列表和m3u8地址，取自播放器拿到的播放信息 {@link VideoInfo}
 */
public class VideoUrlInfo {
	private List<VideoUrlBean> vSegHd3;
	private List<VideoUrlBean> vSegHd2;
	private List<VideoUrlBean> vSegMp4;
	private List<VideoUrlBean> vSegFlv;
	/** 超清、高清、标清的m3u8地址，没有时为null */
	public String m3u8HD2;
	public String m3u8HD;
	public String m3u8SD;

	public VideoUrlInfo(VideoInfo videoInfo) {
		VideoInfo.VideoUrlResults r = videoInfo.results;
		if (r == null) {
			// Without results, every list and address stays null.
			return;
		}
		// The lists are shared with the VideoInfo, not copied, so later changes to them show
		// through the getters.
		vSegHd3 = r.hd3;
		vSegHd2 = r.hd2;
		vSegMp4 = r.mp4;
		vSegFlv = r.flvhd;
		// 与播放器相同：m3u8_hd为超清，m3u8_mp4为高清，m3u8_flv为标清
		m3u8HD2 = firstUrl(r.m3u8_hd);
		m3u8HD = firstUrl(r.m3u8_mp4);
		m3u8SD = firstUrl(r.m3u8_flv);
	}

	private static String firstUrl(ArrayList<VideoUrlBean> list) {
		// Only the first entry's address is kept; a null or empty list gives null.
		return list == null || list.isEmpty() ? null : list.get(0).url;
	}

	public List<VideoUrlBean> getvSegHd3() {
		return vSegHd3;
	}

	public List<VideoUrlBean> getvSegHd2() {
		return vSegHd2;
	}

	public List<VideoUrlBean> getvSegMp4() {
		return vSegMp4;
	}

	public List<VideoUrlBean> getvSegFlv() {
		return vSegFlv;
	}
}

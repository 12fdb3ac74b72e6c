package com.youku.analytics.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside statistics library's play-action record: a Builder that collects the
 * named values of one play event for {@link com.youku.analytics.AnalyticsAgent}.
 */
public class PlayActionData {
	public final Map<String, String> params;

	private PlayActionData(Map<String, String> params) {
		this.params = params;
	}

	public static class Builder {
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		public Builder(String vid) {
			params.put("vid", vid);
		}

		public Builder setAntiLink(String sid, String ctype, String ev, String token, String oip) {
			params.put("sid", sid);
			params.put("ctype", ctype);
			params.put("ev", ev);
			params.put("token", token);
			params.put("oip", oip);
			return this;
		}

		public Builder setCurrentPlaytime(String time) {
			params.put("current_playtime", time);
			return this;
		}

		public Builder setPlaytype(String playType) {
			params.put("playtype", playType);
			return this;
		}

		public Builder setPlaycode(String playCode) {
			params.put("playcode", playCode);
			return this;
		}

		public Builder setCurrentFormat(String format) {
			params.put("current_format", format);
			return this;
		}

		public Builder setFull(String full) {
			params.put("full", full);
			return this;
		}

		public Builder setContinuePlay(String continuePlay) {
			params.put("continue_play", continuePlay);
			return this;
		}

		public Builder setStartPlaytime(String time) {
			params.put("start_playtime", time);
			return this;
		}

		public Builder setComplete(String complete) {
			params.put("complete", complete);
			return this;
		}

		public Builder setPlayEndInfo(String beforeAdDuration, String beforeDuration, String videoDuration,
				String playTime, String playLoadingEvents, String cdnLoadingEvents,
				String sdTimes, String sdDuration, String hdTimes, String hdDuration,
				String hd2Times, String hd2Duration) {
			params.put("before_ad_duration", beforeAdDuration);
			params.put("before_duration", beforeDuration);
			params.put("video_duration", videoDuration);
			params.put("play_time", playTime);
			params.put("play_loading_events", playLoadingEvents);
			params.put("cdn_loading_events", cdnLoadingEvents);
			params.put("sd_times", sdTimes);
			params.put("sd_duration", sdDuration);
			params.put("hd_times", hdTimes);
			params.put("hd_duration", hdDuration);
			params.put("hd2_times", hd2Times);
			params.put("hd2_duration", hd2Duration);
			return this;
		}

		public PlayActionData build() {
			return new PlayActionData(new LinkedHashMap<String, String>(params));
		}
	}
}

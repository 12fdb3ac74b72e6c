/*
 * Holds a live stream response: result codes, a description and status, and, for each of three
 * qualities, an m3u8 and an rtmp URL.
 */
package com.youku.player.entity;

import java.io.Serializable;

public class LiveInfo implements Serializable {
	private static final long serialVersionUID = -4381706415934431081L;
	/**
	 * Defaults to 200, with live_code at 0, until a parsed value replaces them.
	 */
	public int code = 200;
	public int live_code = 0;
	public String desc;
	public String status;
	public LiveBean results;

	public static class LiveBean implements Serializable {
		public String broadcast_video;
		public LiveUrlBean hd;
		public LiveUrlBean sd;
		public LiveUrlBean hd2;
	}

	public static class LiveUrlBean implements Serializable {
		public String m3u8_url;
		public String rtmp_url;
	}
}

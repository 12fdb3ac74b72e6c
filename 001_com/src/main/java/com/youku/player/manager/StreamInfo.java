/*
 * Mutable record of one playback source. copy builds a new instance with the same four values and
 * shares the path string. release clears only path, so afterwards toString shows path:null.
 */
package com.youku.player.manager;

/**
 * 一路播放源：地址、码流类型（0 在线地址，1 本地 p2p 描述文件，2 本地 dash 描述文件）、
 * 清晰度（quality 值）、文件类型（0 在线，3 直播缓存描述文件，5 本地文件）。
 */
public class StreamInfo {
	public int streamType;
	public int definition;
	public int fileType;
	public String path;

	public StreamInfo(int streamType, int definition, int fileType, String path) {
		this.streamType = streamType;
		this.definition = definition;
		this.fileType = fileType;
		this.path = path;
	}

	public StreamInfo copy() {
		return new StreamInfo(streamType, definition, fileType, path);
	}

	public void release() {
		path = null;
	}

	@Override
	public String toString() {
		return "streamType:" + streamType + "|definition:" + definition + "|fileType:" + fileType + "|path:" + path;
	}
}

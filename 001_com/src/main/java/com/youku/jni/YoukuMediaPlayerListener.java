/*
 * Declares the callbacks a player uses to report open and preparation results, buffering, errors
 * as a type plus two arguments, position, duration, size, segment and definition changes, and
 * completion. Every method returns void, so data flows only into the listener.
 */
package com.youku.jni;

public interface YoukuMediaPlayerListener {
	void onPrepared();
	void onBufferingStart(boolean isSeek);
	void onBufferingEnd(boolean isSeek);
	void onBufferingUpdate(int percent);
	void onBufferingSize(int size);
	void onErrorReport(int type, int arg1, int arg2);
	void onComplete();
	void onUpdatePlayPosition(int pos);
	void onDecodeTypeChange(int type);
	void onVideoSizeChanged(int width, int height);
	void onUpdateSegments(int curSegIndex, int totalSegs);
	void onUpdateSegmentInfo(int segType, String ip,
			String host, String p2pIP);
	void onCatonAnalysis(String catonJson);
	void onOpenSucess();
	void onWillPlay();
	void onUpdateDuration(int duration);
	void onSwitchDefintion(boolean success, int position);
	void onPlayMidAdvert(int action, int point);
}

package com.youku.jni;

/**
 * The interface has no default methods, so every implementer must supply all eighteen callbacks.
 * Adding one here breaks each existing implementation.
 */
public interface YoukuMediaPlayerListener {
	void onPrepared();
	void onBufferingStart(boolean showLoadingUI);
	void onBufferingEnd(boolean onlyBufferUI);
	void onBufferingUpdate(int percent);
	void onBufferingSize(int size);
	void onErrorReport(int tryTimes, int errType, int arg1);
	void onComplete();
	void onUpdatePlayPosition(int pos);
	void onDecodeTypeChange(int oldType);
	void onVideoSizeChanged(int width, int height);
	void onUpdateSegments(int hasMergeSegment, int segmentIndex);
	void onUpdateSegmentInfo(int segmentFlag, String originalUrl,
			String newUrl, String drmTypeString);
	void onCatonAnalysis(String catonJson);
	void onOpenSucess();
	void onWillPlay();
	void onUpdateDuration(int duration);
	void onSwitchDefintion(boolean success, int videoType);
	void onPlayMidAdvert(int midAdId, int updateTime);
}

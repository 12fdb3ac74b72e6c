/*
 * Defines the abstract core of a media player: a play state guarded by a lock, flags for content
 * type, VR, auto-play and screen keeping, one slot per kind of listener, and the abstract playback
 * operations each implementation supplies. Every write of the state goes through setPlayState,
 * which swaps the value under mPlayStateLock and then, outside the lock, notifies the state
 * listener only when the value actually changed. The is* queries all read the state through
 * getPlayState, so they share that lock. Listener slots are filled by public setters and cleared
 * in bulk by unRegisterListeners. The static surfaceHolderCallback is one field shared by every
 * player instance, not one per player.
 */
package com.youku.player.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.youku.player.base.logger.LG;
import com.youku.player.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BasePlayer {

    private static final String TAG = "BasePlayer";

    /**
     * These are the values getType reports. mType is written only through the protected setType,
     * and an int field starts at 0, so getType returns TYPE_SYSTEM until setType is called.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_YOUKU = 1;
    public static final int TYPE_DLNA = 2;

    /**
     * Values for mMode, which setMode writes. There is no getter here, so only this class and its
     * subclasses can read the mode through the protected field.
     */
    public static final int MODE_VIDEO = 0;
    public static final int MODE_AUDIO = 1;

    protected int mMode = MODE_VIDEO;

    /**
     * play_video_type tells normal content apart from pre-, mid- and post-roll adverts. It is a
     * plain public field with no lock, unlike the play state, so it can also be written directly
     * without the setter.
     */
    public static final int VIDEO_NORMAL         = 0;
    public static final int VIDEO_AD_PRE         = 1;
    public static final int VIDEO_AD_MID         = 2;
    public static final int VIDEO_AD_BACK        = 3;
    public int play_video_type                 = VIDEO_NORMAL;

    public void setPlayVideoType(int type){
        play_video_type = type;
    }

    public int getPlayVideoType(){
        return play_video_type;
    }

    /**
     * Is Vr
     */
    public  boolean video_is_vr = false;
    public void setVideoIsVr(boolean is_vr){
        this.video_is_vr = is_vr;
    }

    public boolean getVideoIsVr(){
        return this.video_is_vr;
    }

    /**
     * isKeep has no setter in this class. It starts true and is changed only by writing the public
     * field directly.
     */
    public boolean getIsKeep() {
        return isKeep;
    }

    /**
     * 播放器状态
     */
    public static final int STATE_STOPPED = 0x00;
    /**
     * Only STATE_STOPPED, the starting value of mPlayState, precedes these. isStopped treats
     * STATE_COMPLETED as stopped too, so isComplete is the only query that tells a finished
     * playback from an explicit stop.
     */
    public static final int STATE_PREPARING = 0x01;
    public static final int STATE_PREPARED = 0x02;
    public static final int STATE_PAUSED = 0x03;
    public static final int STATE_PLAYING = 0x04;
    public static final int STATE_COMPLETED = 0x05;

    public static final String SCENE_CURRENT_POSITION = "current_position";
    /**
     * player type
     */
    private int mType;

    public boolean isKeep = true;

    public int video_total_length = 0 ;

    // Shared SurfaceHolder callback.
    public static SurfaceHolder.Callback surfaceHolderCallback = null;

    public int getType() {
        return mType;
    }

    protected void setType(int mType) {
        this.mType = mType;
    }

    /**
     * 播放器状态改变锁对象
     */
    private final Object mPlayStateLock = new Object();
    /**
     * 播放器状态
     */
    private int mPlayState = STATE_STOPPED;

    /**
     * Reads under the same lock that setPlayState writes under, so a caller on another thread sees
     * the value most recently stored.
     */
    public int getPlayState() {
        synchronized (mPlayStateLock) {
            return mPlayState;
        }
    }

    /**
     * Always notifies. Use the two-argument form with false to change the state silently.
     */
    public void setPlayState(int state) {
        setPlayState(state, true);
    }

    /**
     * 设置播放器播放状态
     *
     * @param callback 是否回调
     */
    public void setPlayState(int state, boolean callback) {

        // The initial 0 is always overwritten inside the synchronized block before it is used.
        int oldState = 0;
        // Reading the old value and storing the new one happen as one locked step. Two threads
        // setting the state at once therefore each see a distinct previous value, and at most one
        // of them can find its own value already in place.
        synchronized (mPlayStateLock) {
            oldState = mPlayState;
            mPlayState = state;
        }

        LG.d(TAG, "mPlayState will set state: " + mPlayState + " ,current save state  : " + oldState);
        // The listener fires only when callback is true and the value really changed. For example,
        // two calls of setPlayState(STATE_PLAYING) in a row fire once. setPlayState(STATE_PAUSED,
        // false) stores the state without firing, and a later setPlayState(STATE_PAUSED) then
        // fires nothing, because oldState already equals the new state.
        if (callback && oldState != state) {

            if (mOnStateChangedListener != null) {
                // This runs after the lock is released, so the listener never runs while holding
                // mPlayStateLock. It reports the state this call set.
                mOnStateChangedListener.onStateChanged(this, state);
            }
        }
    }

    /**
     * 判断播放器状态
     */
    public boolean isPlaying() {
        return (getPlayState() == STATE_PLAYING);
    }

    public boolean isPreparing() {
        return (getPlayState() == STATE_PREPARING);
    }

    public boolean isPrepared() {
        return (getPlayState() == STATE_PREPARED);
    }

    public boolean isPaused() {
        return (getPlayState() == STATE_PAUSED);
    }

    /**
     * getPlayState is called twice here, each call taking the lock on its own. The result is true
     * for both STATE_STOPPED and STATE_COMPLETED.
     */
    public boolean isStopped() {
        return (getPlayState() == STATE_STOPPED || getPlayState() == STATE_COMPLETED);
    }

    public boolean isComplete() {
        return (getPlayState() == STATE_COMPLETED);
    }

    /**
     * 自动播放标识
     */
    protected boolean mAutoPlay = true;

    /**
     * The flag starts true. Both this setter and isAutoPlay log on every call, so frequent polling
     * of isAutoPlay produces a log line each time.
     */
    public void setAutoPlay(boolean autoPlay) {
        LG.d(TAG, "setAutoPlay autoPlay :" + autoPlay);
        mAutoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        LG.d(TAG, "isAutoPlay :" + mAutoPlay);
        return mAutoPlay;
    }

    /**
     * Stored exactly as passed, with no check. It is kept apart from the abstract getDuration and
     * getVideoDuration, which implementations compute themselves.
     */
    public void setVideoTotalLength(int video_total_length){
    	this.video_total_length = video_total_length;
    }
    
    public int getVideoTotalLength(){
    	return this.video_total_length;
    }
    
    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Takes the URL, start position, video type, sync/async choice, decode type and an untyped
     * info list in one call. setDataSource, prepare and prepareAsync, declared separately, also
     * take a start position.
     */
    public abstract void play(String url, int start, int videoType, boolean isAsync, int decodeType, ArrayList<?> videoInfoList) throws IllegalArgumentException, IllegalStateException, IOException;

    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void prepare(int startPos) throws IOException, IllegalStateException;

    public abstract void prepareAsync(int startPos) throws IllegalStateException;

    public abstract void start() throws IllegalStateException;

    public abstract void stop() throws IllegalStateException;

    public abstract void pause() throws IllegalStateException;

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void seekTo(int msec) throws IllegalStateException;

    public abstract int getCurrentPosition();

    public abstract int getSecondProgress();

    public abstract int getDuration();

    public abstract int getVideoDuration();

    public abstract void release();

    public abstract void reset();

    public abstract void setAudioStreamType(int streamtype);

    /**
     * Unlike most listener fields, the slot for this interface is public, as is
     * updataPositionListener, so callers can also assign it directly without the setter.
     */
    public interface OnSegmentsChangeInfoListener {
        void onUpdateSegmentInfo(int seg_index, String seg_id, String seg_title, String seg_time_seconds);

        void onSegChanged(int seg_index, int seg_seconds);
    }

    public OnSegmentsChangeInfoListener mOnUpdateSegmentsInfoListener;

    public void setOnSegmentsChangeInfoListener(OnSegmentsChangeInfoListener onUpdateSegmentsInfoListener) {
        mOnUpdateSegmentsInfoListener = onUpdateSegmentsInfoListener;
    }

    public interface OnVideoRangeListener {
        public void onRange(BasePlayer player, VideoView videoView, int min, int max);
    }

    protected OnVideoRangeListener videoRangeListener;

    public void setOnVideoRangeListener(OnVideoRangeListener videoRangeListener) {
        this.videoRangeListener = videoRangeListener;
    }

    public interface OnUpdataPositionListener {
        public void onUpdataPosition(int pos);
    }

    public OnUpdataPositionListener updataPositionListener;

    public void setOnUpdataPositionListener(OnUpdataPositionListener updataPositionListener) {
        this.updataPositionListener = updataPositionListener;
    }


    /**
     * 播放器状态改变监听器
     */
    public interface OnStateChangedListener {
        public void onStateChanged(BasePlayer player, int state);
    }

    protected OnStateChangedListener mOnStateChangedListener;

    /**
     * Each setter holds a single listener and replaces any earlier one. Passing null turns the
     * callback off, because setPlayState checks for null before calling it.
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    /**
     * A listener of info-prepared.
     */
    public interface OnPreparedListener {
        public void onPrepared(BasePlayer player);
    }

    protected OnPreparedListener mOnPreparedListener;

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * A listener of info-completion.
     */
    public interface OnCompletionListener {
        public void onCompletion(BasePlayer player);
    }

    protected OnCompletionListener mOnCompletionListener;

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * A listener of info-buffering.
     */
    public interface OnBufferedListener {

        /**
         * Fields declared in an interface are implicitly static and final. These three values are
         * meant for the type argument of onBuffered, marking the start, progress and end of
         * buffering.
         */
        public static int TYPE_BUFFER_START = 0;
        public static int TYPE_BUFFERING    = 1;
        public static int TYPE_BUFFER_END   = 2;

        public void onBufferingSize(BasePlayer player, int size);

        public void onBuffered(BasePlayer player, int type, int percent, boolean isSeek);

    }

    protected OnBufferedListener mOnBufferedListener;

    public void setOnBufferedListener(OnBufferedListener listener) {
        mOnBufferedListener = listener;
    }

    /**
     * A listener of info-seekCompletion.
     */
    public interface OnSeekCompleteListener {
        public void onSeekComplete(BasePlayer player);
    }

    protected OnSeekCompleteListener mOnSeekCompleteListener;

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * A listener of info-videosizechanged.
     */
    public interface OnVideoSizeChangedListener {
        public void onVideoSizeChanged(BasePlayer player, int width, int height);
    }

    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * A listener of info-error.
     */
    public interface OnErrorListener {
        /**
         * Unlike the other callbacks, this one returns a boolean. How the result is used is left
         * to the code that calls it.
         */
        public boolean onError(BasePlayer player, int what, int extra, int playerType);
    }

    protected OnErrorListener mOnErrorListener;

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * A interface to listener render video-frame.
     */
    public interface OnRenderVideoFrameLisener {
        public void onRenderVideoFrame(Bitmap bitmap, Rect rect);
    }

    protected OnRenderVideoFrameLisener mOnRenderVideoFrameLisener;

    public void setOnRenderVideoFrameLisener(OnRenderVideoFrameLisener listener) {
        mOnRenderVideoFrameLisener = listener;
    }

    /**
     * A interface to listener report caton-info.
     */
    public interface OnCatonAnalysisListener {
        public void onReportCatonInfo(String catonInfo);
    }

    protected OnCatonAnalysisListener mOnCatonAnalysisListener;

    public void setOnCatonAnalysisListener(OnCatonAnalysisListener listener) {
        mOnCatonAnalysisListener = listener;
    }

    /**
     * A interface to listener decode mode change.
     */
    public interface OnDecodeTypeChangeListener {
        public void onDecodeTypeChange(int newDecodeType);
    }

    protected OnDecodeTypeChangeListener mDecodeTypeChangeListener;

    public void setOnDecodeTypeChangeListener(OnDecodeTypeChangeListener listener) {
        mDecodeTypeChangeListener = listener;
    }

    /**
     * A interface to listener videoView build.
     */
    public interface OnVideoViewBuildListener {
        public void onBuild(VideoView videoView);
    }

    protected OnVideoViewBuildListener mOnVideoViewBuildListener;

    public void setOnVideoViewBuildListener(OnVideoViewBuildListener listener) {
        mOnVideoViewBuildListener = listener;
    }

    /**
     * A listener to listener switch video definition.
     */
    public interface OnSwitchDefitionListener {
        public void switchDefition(boolean success, int status);
    }

    protected OnSwitchDefitionListener mOnSwitchDefitionListener;

    public void setOnSwitchDefitionListener(OnSwitchDefitionListener listener) {
        mOnSwitchDefitionListener = listener;
    }

    /**
     * A interface to listener play mid advert.
     */
    public interface OnPlayMidAdvertListener {
        public void onPlayAdvert(int adSize, int currentPosition);
    }

    protected OnPlayMidAdvertListener mOnPlayMidAdvertListener;

    public void setOnPlayMidAdvertListener(OnPlayMidAdvertListener listener) {
        mOnPlayMidAdvertListener = listener;
    }

    /**
     * Clears the ten slots listed here. The state, decode-type, video-view-build, video-range,
     * position and segment listeners stay registered until their own setters are called with null.
     */
    protected void unRegisterListeners() {
        mOnBufferedListener = null;
        mOnCatonAnalysisListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnPreparedListener = null;
        mOnRenderVideoFrameLisener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnSwitchDefitionListener = null;
        mOnPlayMidAdvertListener = null;
    }

    /**
     * Takes the same path, start position, video type and decode type as play, without the async
     * flag and the info list.
     */
    public abstract void setDataSource(String path, int startPos, int videoType, int decodeType) throws IOException, IllegalArgumentException, IllegalStateException;
    public abstract void setVolume(Float leftVolume, Float rightVolume);
    public abstract int getVolume();
    public abstract void setOnScreenKeep(boolean flag);
    public abstract void switchDefintionVideo(String url);
    /**
     * These VR methods move, reset or query the view of VR video. Whether a video is VR is
     * recorded separately, in video_is_vr.
     */
    public abstract void driftVrVideoOrientation(int key, float move);
    public abstract void driftVrVideoOrientationByDegree(int key, float degree);
    public abstract void resetVrVideoPositioin();
    public abstract boolean isVrReseted();
    public abstract void setVrVideoDrift(float drift);
}

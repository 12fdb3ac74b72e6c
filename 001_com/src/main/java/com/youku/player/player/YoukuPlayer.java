/*
 * Wraps the native YoukuMediaPlayer singleton behind the BasePlayer interface, turning calls such
 * as play, seekTo and pause into native calls while tracking a play state. Native events arrive
 * through an anonymous YoukuMediaPlayerListener, which mostly packs each event into a Message for
 * mListenerHandler. handleMessage then updates the state and forwards the event to registered
 * listeners on the handler's thread. A typical run is: construct (configures the native player),
 * then play, which stores its arguments, builds a YoukuVideoView and calls startPlay (data source,
 * display, prepare); MSG_PREPARED and then MSG_VIDEO_WILL_PLAY decide whether playback starts,
 * based on the auto-play flag.
 */
package com.youku.player.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.youku.jni.YoukuMediaPlayer;
import com.youku.jni.YoukuMediaPlayerListener;
import com.youku.jni.YoukuPlayerSetting;
import com.youku.player.base.logger.LG;
import com.youku.player.common.DeviceConstants;
import com.youku.player.manager.AppContext;
import com.youku.player.widget.YoukuVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements Handler.Callback so that mListenerHandler delivers queued native events to
 * handleMessage.
 */
public class YoukuPlayer extends BasePlayer implements Handler.Callback {
    private static final String TAG = "YoukuPlayer";

    /**
     * Static, so it is shared by every instance: getDuration writes it only for VIDEO_NORMAL,
     * getVideoDuration reads it, and release resets it to 0.
     */
    public static int SYSTEM_DURATION_BACKUP = 0;

    /**
     * Set to null by release; every method that uses it checks for null first, so after release
     * those calls do nothing or return 0.
     */
    private YoukuMediaPlayer mYoukuMediaPlayer = null;

    private static final String LIB_YOUKU_PLAYER_JNI_NAME = "libyoukuplayer_jni.so";

    /**
     * Message codes passed from the native listener to handleMessage; they only need to be
     * distinct from one another.
     */
    private static final int MSG_BUFFERING_UPDATE = 0x00ff0001;
    private static final int MSG_PREPARED = 0x00ff0002;
    private static final int MSG_ERROR_REPORT = 0x00ff0003;
    private static final int MSG_COMPLETE = 0x00ff0004;
    private static final int MSG_VIDEO_SIZE_CHANGED = 0x00ff0005;
    private static final int MSG_RENDER_VIDEO_FRAME = 0x00ff0006;
    private static final int MSG_CATON_ANALYSIS = 0x00ff0007;
    private static final int MSG_DECODE_TYPE_CHANGE = 0x00ff0008;
    private static final int MSG_BUFFERING_SIZE = 0x00ff0009;
    private static final int MSG_VIDEO_WILL_PLAY = 0x00ff0010;

    /**
     * init runs inside the constructor, so the native player is configured before any other method
     * can be called.
     */
    public YoukuPlayer() {
        setType(TYPE_YOUKU);
        init();
    }

    /**
     * The shared native instance gets the temp directory, this class's listener, the library root,
     * the platform API level and the configured render type, and is then initialised with the
     * device screen size.
     */
    private void init() {
        mYoukuMediaPlayer = YoukuMediaPlayer.getInstance();
        String dataDir = AppContext.getInstance().getDataDir() + File.separator;
        mYoukuMediaPlayer.setTempPath(dataDir);
        mYoukuMediaPlayer.setPlayListener(mYoukuMediaPlayerListener);

        mYoukuMediaPlayer.setPacketRoot(getPackageRoot(), Build.VERSION.SDK_INT, YoukuPlayerSetting.getRenderType());
        mYoukuMediaPlayer.init(DeviceConstants.getInstance().mScreenWidth, DeviceConstants.getInstance().mScreenHeight);
    }

    /**
     * Returns the data directory, with its trailing separator, when lib/libyoukuplayer_jni.so
     * exists under it; otherwise returns "/system/".
     */
    private String getPackageRoot() {
        String sodir = "";

        if (!TextUtils.isEmpty(sodir)) {
            File file = new File(sodir + File.separator + LIB_YOUKU_PLAYER_JNI_NAME);
            if (file.exists()) {
                String ret = file.getParent();
                LG.d(TAG, "getPackageRoot:" + ret);
                return ret;
            }
        }

        String dataDir = AppContext.getInstance().getDataDir() + File.separator;
        File so = new File(dataDir + "lib" + File.separator + LIB_YOUKU_PLAYER_JNI_NAME);
        if (so.exists()) {
            LG.d(TAG, "so file exist in dataDir's lib, so package root:" + dataDir);
            return dataDir;
        }
        // 2.以上均不成功，才回退系统加载器
        return "/system/";
    }

    public static boolean isSupported() {
        return true;
    }

    public void setDebugInfo(boolean isDetails) {
        LG.d(TAG, "setDebugInfo:" + isDetails);
        if (mYoukuMediaPlayer != null) {
            mYoukuMediaPlayer.setDebugInfo(isDetails);
        }
    }

    @Override
    public void setDataSource(String path, int startPos, int videoType, int decodeType) {
        LG.d(TAG, "setDataSource, path:" + path + ", startPos:" + startPos + ", videoType:" + videoType);
        if (mYoukuMediaPlayer != null) {
            mYoukuMediaPlayer.setDataSource(path, startPos, videoType, decodeType);
        }
    }

    /**
     * The holder is kept only for keep-screen-on handling; the native player receives the whole
     * mVideoView, so nothing reaches it while mVideoView is null.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        LG.d(TAG, "setDisplay");
        mSurfaceHolder = sh;
        if (mYoukuMediaPlayer != null && mVideoView != null) {
            mYoukuMediaPlayer.setDisplay(mVideoView);
        }
        // Applies the current keep-on flag to the newly supplied holder, which may have been
        // chosen before any holder existed.
        updateSurfaceScreenOn();
    }

    /**
     * The state becomes PREPARING before the native call so that seekTo accepts seeks while
     * preparation is running; the decode type comes from the mDecodeType stored by play, not from
     * a parameter.
     */
    @Override
    public void prepare(int sec) {
        LG.d(TAG, "prepare, sec:" + sec);
        if (mYoukuMediaPlayer != null) {
            setPlayState(STATE_PREPARING);
            mYoukuMediaPlayer.prepare(sec, mDecodeType);
        }
    }

    @Override
    public void prepareAsync(int sec) {
        LG.d(TAG, "prepareAsync, sec : " + sec);
        if (mYoukuMediaPlayer != null) {
            setPlayState(STATE_PREPARING);
            mYoukuMediaPlayer.prepareAsync(sec, mDecodeType);
        }
    }

    /**
     * Does nothing if already playing; the state becomes PLAYING only when the native play call
     * reports success.
     */
    @Override
    public void start() {
        LG.d(TAG, "start()");
        if (isPlaying()) {
            LG.d(TAG, " start isPlaying is true.");
            return;
        }
        stayAwake(true);
        if (mYoukuMediaPlayer != null && mYoukuMediaPlayer.play()) {
            setPlayState(STATE_PLAYING);
        }
    }

    @Override
    public void stop() {
        LG.d(TAG, "stop()");
        stayAwake(false);
        if (mYoukuMediaPlayer != null && mYoukuMediaPlayer.stop()) {
            setPlayState(STATE_STOPPED);
        }
    }

    /**
     * If the native pause fails, or the player has been released, auto-play is switched off so
     * that a later MSG_VIDEO_WILL_PLAY leaves playback paused instead of starting it.
     */
    @Override
    public void pause() {
        LG.d(TAG, "pause()");
        if (!isPlaying()) {
            LG.d(TAG, " pause isPlaying is true.");
            return;
        }
        stayAwake(false);
        if (mYoukuMediaPlayer != null && mYoukuMediaPlayer.pause()) {
            setPlayState(STATE_PAUSED);
        } else {
            LG.d(TAG, "pause failed, set AutoPlay false.");
            setAutoPlay(false);
        }
    }

    /**
     * The keep-screen-on flag; it is pushed to mSurfaceHolder whenever it changes or a new holder
     * arrives.
     */
    private boolean mScreenOnWhilePlaying;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Acts only when the value changes; without a holder the flag is stored anyway and applied
     * when setDisplay later supplies one.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        LG.d(TAG, "setScreenOnWhilePlaying, screenOn:" + screenOn);
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                LG.w("setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * The screen-on state applied comes from mScreenOnWhilePlaying; the awake argument only
     * appears in the log.
     */
    private void stayAwake(boolean awake) {
        LG.d(TAG, "stayAwake, awake:" + awake);
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
        LG.d(TAG, "updateSurfaceScreenOn mScreenOnWhilePlaying : " + mScreenOnWhilePlaying);
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
        }
    }

    @Override
    public int getVideoWidth() {
        int width = mYoukuMediaPlayer == null ? 0 : mYoukuMediaPlayer.getVideoWidth();
        LG.d(TAG, "getVideoWidth:" + width);
        return width;
    }

    @Override
    public int getVideoHeight() {
        int height = mYoukuMediaPlayer == null ? 0 : mYoukuMediaPlayer.getVideoHeight();
        LG.d(TAG, "getVideoHeight:" + height);
        return height;
    }

    /**
     * Relies on the numeric order of BasePlayer's state constants: a state below STATE_PREPARING,
     * or at or above STATE_COMPLETED, drops the seek.
     */
    @Override
    public void seekTo(int msec) {
        int state = getPlayState();
        LG.d(TAG, "YoukuPlayer seekTo, msec:" + msec + " ,state : " + state);
        if (state < STATE_PREPARING || state >= STATE_COMPLETED) {
            LG.d(TAG, "YoukuPlayer state error, drop seekTo");
            return;
        }
        if (mYoukuMediaPlayer != null) {
            mYoukuMediaPlayer.seekTo(msec);
            // 需要将 需要播放设置为 true
            setAutoPlay(true);
        }
    }

    /**
     * A negative native position is clamped, so -1 becomes 0; a released player also reports 0.
     */
    @Override
    public int getCurrentPosition() {
        int curPos = mYoukuMediaPlayer == null ? 0 : mYoukuMediaPlayer.getPlayPostion();
        return curPos < 0 ? 0 : curPos;
    }

    /**
     * Besides returning the clamped duration, caches it for normal videos. For example, a native
     * value of -1 stores and returns 0; for any other video type the cached value is left as it
     * was.
     */
    @Override
    public int getDuration() {
        int playVideoType = getPlayVideoType();
        int duration = mYoukuMediaPlayer == null ? 0 : mYoukuMediaPlayer.getDuration();
        if (playVideoType == VIDEO_NORMAL) {
            SYSTEM_DURATION_BACKUP = duration < 0 ? 0 : duration;
        }

        return duration < 0 ? 0 : duration;
    }

    /**
     * Does not query the native player; it returns the last normal-video duration seen by
     * getDuration, and 0 before that or after release.
     */
    @Override
    public int getVideoDuration() {
        return SYSTEM_DURATION_BACKUP;
    }

    /**
     * The keep-screen-on update runs while the holder is still referenced; the native player, view
     * and holder are then dropped, so later calls become no-ops. Clearing the static duration
     * backup affects every instance.
     */
    @Override
    public void release() {
        LG.d(TAG, "release");
        stayAwake(false);
        updateSurfaceScreenOn();
        unRegisterListeners();
        if (mYoukuMediaPlayer != null) {
            mYoukuMediaPlayer.release();
            mYoukuMediaPlayer = null;
        }
        mVideoView = null;
        mSurfaceHolder = null;
        SYSTEM_DURATION_BACKUP = 0;
        setPlayState(STATE_STOPPED, false);
    }

    /**
     * startPlay calls this first, so events still queued from the previous source are discarded
     * instead of reaching listeners for the new one, and auto-play is restored.
     */
    @Override
    public void reset() {
        LG.d(TAG, "reset()");
        setAutoPlay(true);
        mListenerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getSecondProgress() {
        if (mYoukuMediaPlayer != null) {
            return mYoukuMediaPlayer.getSecondProgress();
        } else {
            return 0;
        }
    }

    @Override
    public void setVolume(Float l, Float r) {
    }

    @Override
    public int getVolume() {
        return 0;
    }

    /**
     * Arguments saved by play so that startPlay can reuse them.
     */
    private String mUri;
    private int mStart;
    private int mVideoType;
    private int mDecodeType;
    private boolean isAsync;
    private YoukuVideoView mVideoView;

    /**
     * Returns silently once released. Only in MODE_VIDEO does it build a fresh view, report it to
     * the build listener and start playback; in other modes it just stores the arguments.
     */
    @Override
    public void play(String uri, int start, int videoType, boolean isAsync, int decodeType, ArrayList<?> list) throws IllegalArgumentException, IllegalStateException, IOException {
        if (mYoukuMediaPlayer == null) {
            return;
        }
        LG.d(TAG, "play start.");
        mUri = uri;
        mStart = start;
        mVideoType = videoType;
        mDecodeType = decodeType;
        this.isAsync = isAsync;
        if (mMode == MODE_VIDEO) {
            // The view must exist before startPlay, because setDisplay there hands it to the
            // native player.
            mVideoView = new YoukuVideoView(AppContext.getContext());
            if (mOnVideoViewBuildListener != null) {
                mOnVideoViewBuildListener.onBuild(mVideoView);
            }
            startPlay();
        }
    }

    /**
     * Order matters: reset clears stale events, the source is set before the display, and prepare
     * comes last. The two caught exception types are printed and swallowed, so a failure partway
     * through skips the remaining steps without reaching the caller.
     */
    void startPlay() {
        reset();
        try {
            setDataSource(mUri, mStart, mVideoType, mDecodeType);
            if (mMode == MODE_VIDEO) {
                if (mVideoView != null) {
                    setDisplay(mVideoView.getHolder());
                } else {
                    LG.e(TAG, "mVideoView is null.");
                }
            }
            setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Takes the keep-screen-on preference from getIsKeep, so each new source reapplies the
            // setting made through setOnScreenKeep.
            setScreenOnWhilePlaying(getIsKeep());

            LG.d(TAG, "************isAsync:" + isAsync);
            // Both paths receive mStart as the start position; the prepared result is reported
            // later through MSG_PREPARED.
            if (isAsync) {
                prepareAsync(mStart);
            } else {
                prepare(mStart);
            }
            LG.d(TAG, "************after prepare:" + isAsync);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * These static helpers forward directly to static native methods, so they work without a
     * YoukuPlayer instance.
     */
    public static void preLoadSetCurrentMovieEndPos(boolean jumpTail, int endPos) {
        YoukuMediaPlayer.preLoadSetCurrentMediaEndPos(jumpTail, endPos);
    }

    public static void preloadMoviePos(String preLoadPath, int preloadDecodeType, int preloadPos) {
        YoukuMediaPlayer.preloadMediaPos(preLoadPath, preloadDecodeType, preloadPos);
    }

    public static void setMidAdvertPreLoadPath(String path, int adStartTime, float midPoint) {
        LG.d(TAG, "setMidAdvertPreLoadPath : " + path + " ,adStartTime : " + adStartTime + " ,midPoint : " + midPoint);
        YoukuMediaPlayer.setMidAdvertPreLoadPath(path, adStartTime, midPoint);
    }

    public static void setMidAdvertPlayAction(String path, int adStartTime, float midPoint, boolean enable) {
        LG.d(TAG, "setMidAdvertPlayAction : " + path + " ,adStartTime : " + adStartTime + " ,midPoint : " + midPoint + " ,enabel : " + enable);
        YoukuMediaPlayer.setMidAdvertPlayAction(path, adStartTime, midPoint, enable);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }


    //============================== message handler ===================
    private Handler mListenerHandler = new Handler(this);

    /**
     * Returns false, so the Handler's own handleMessage also runs after this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        LG.d(TAG, "mListenerHandler,msg:" + msg.what);
        switch (msg.what) {
            // arg1 carries the percentage, arg2 the buffering type and obj the seek flag as a
            // Boolean; a null obj is read as false.
            case MSG_BUFFERING_UPDATE:
                if (mOnBufferedListener != null) {
                    LG.v(TAG, "MSG_BUFFERING_UPDATE type:" + msg.arg2 + " persent:" + msg.arg1);
                    boolean isSeek = false;
                    if (msg.obj != null) {
                        isSeek = (Boolean) msg.obj;
                    }
                    mOnBufferedListener.onBuffered(this, msg.arg2, msg.arg1, isSeek);
                }
                break;
            // Reaching PREPARED does not start playback; that is decided when MSG_VIDEO_WILL_PLAY
            // arrives.
            case MSG_PREPARED:
                setPlayState(STATE_PREPARED);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
                LG.d(TAG, "MSG_PREPARED, mAutoPlay:" + isAutoPlay());
                break;
            // The native player is stopped before the error listener runs; obj carries the error
            // type as a boxed Integer because arg1 and arg2 are already in use.
            case MSG_ERROR_REPORT:
                if (mYoukuMediaPlayer != null) {
                    mYoukuMediaPlayer.stop();
                }
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, (Integer) msg.obj, msg.arg1, msg.arg2);
                }
                break;
            // The listener runs before the state becomes COMPLETED, so during onCompletion
            // getPlayState still returns the previous state.
            case MSG_COMPLETE:
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(this);
                }
                setPlayState(STATE_COMPLETED);
                break;
            // The view adjusts to the new size before the external listener is told.
            case MSG_VIDEO_SIZE_CHANGED:
                if (mVideoView != null) {
                    mVideoView.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                }
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(this, msg.arg1, msg.arg2);
                }
                break;
            case MSG_RENDER_VIDEO_FRAME:
                break;
            case MSG_CATON_ANALYSIS:
                if (mOnCatonAnalysisListener != null) {
                    mOnCatonAnalysisListener.onReportCatonInfo((String) msg.obj);
                }
                break;
            case MSG_DECODE_TYPE_CHANGE:
                if (mDecodeTypeChangeListener != null) {
                    mDecodeTypeChangeListener.onDecodeTypeChange(msg.arg1);
                }
                break;
            // The event is reported to the seek-complete listener, then auto-play picks PLAYING or
            // PAUSED; if native play fails, the state stays unchanged.
            case MSG_VIDEO_WILL_PLAY:
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(this);
                }
                LG.d(TAG, "MSG_VIDEO_WILL_PLAY, mAutoPlay:" + isAutoPlay());
                if (isAutoPlay()) {
                    stayAwake(true);
                    if (mYoukuMediaPlayer != null && mYoukuMediaPlayer.play()) {
                        setPlayState(STATE_PLAYING);
                    }
                } else {
                    setPlayState(STATE_PAUSED);
                }
                break;
            // arg1 carries the buffered size.
            case MSG_BUFFERING_SIZE:
                if (mOnBufferedListener != null) {
                    mOnBufferedListener.onBufferingSize(this, msg.arg1);
                }
                break;
        }
        return false;
    }

    /**
     * Most callbacks only post a Message, so listener work happens on the handler's thread. The
     * frame, open, position, segment, definition and mid-advert callbacks instead call listeners
     * directly on whichever thread the native side uses.
     */
    private YoukuMediaPlayerListener mYoukuMediaPlayerListener = new YoukuMediaPlayerListener() {
        // Holds the flag from the last onBufferingStart, so later onBufferingUpdate messages are
        // tagged as seek or non-seek buffering.
        boolean isSeek;
        /*
         * 错误回报
         */
        @Override
        public void onErrorReport(int type, int arg1, int arg2) {
            LG.d(TAG, "onErrorReport, type : " + type + ", arg1 : " + arg1 + " ,arg2 : " + arg2);
            // Message.obtain with the handler sets it as the target, so sendMessage on the same
            // handler delivers it to handleMessage.
            Message msg = Message.obtain(mListenerHandler);
            msg.what = MSG_ERROR_REPORT;
            msg.obj = type;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onPrepared() {
            LG.d(TAG, "onPrepared()");
            mListenerHandler.sendEmptyMessage(MSG_PREPARED);
        }

        @Override
        public void onComplete() {
            LG.d(TAG, "onComplete()");
            mListenerHandler.sendEmptyMessage(MSG_COMPLETE);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            LG.d(TAG, "onVideoSizeChanged, width:" + width + ", height:" + height);
            mListenerHandler.sendMessage(mListenerHandler.obtainMessage(MSG_VIDEO_SIZE_CHANGED, width, height));
        }

        // Runs on the calling thread rather than through the handler; the untyped arguments are
        // cast to Bitmap and Rect for both the view and the listener.
        public void onRenderVideoFrame(Object bitmap, Object rect) {
            if (mVideoView != null) {
                mVideoView.onRenderVideoFrame((Bitmap) bitmap, (Rect) rect);
            }
            if (mOnRenderVideoFrameLisener != null) {
                mOnRenderVideoFrameLisener.onRenderVideoFrame((Bitmap) bitmap, (Rect) rect);
            }
        }

        @Override
        public void onCatonAnalysis(String info) {
            LG.d(TAG, "onCatonAnalysis, info:" + info);
            mListenerHandler.sendMessage(mListenerHandler.obtainMessage(MSG_CATON_ANALYSIS, info));
        }

        @Override
        public void onBufferingUpdate(int percent) {
            LG.d(TAG, "onBufferingUpdate, percent:" + percent);
            // Progress updates use TYPE_BUFFERING and reuse the seek flag recorded by the most
            // recent onBufferingStart.
            Message msg = mListenerHandler.obtainMessage(MSG_BUFFERING_UPDATE, percent, OnBufferedListener.TYPE_BUFFERING);
            msg.obj = isSeek;
            mListenerHandler.sendMessage(msg);
        }


        @Override
        public void onBufferingSize(int size) {
            mListenerHandler.sendMessage(mListenerHandler.obtainMessage(MSG_BUFFERING_SIZE, size, 1));
        }

        @Override
        public void onDecodeTypeChange(int type) {
            LG.d(TAG, "onDecodeTypeChange, type:" + type);
            mListenerHandler.sendMessage(mListenerHandler.obtainMessage(MSG_DECODE_TYPE_CHANGE, type, 0));
        }

        // Reads the video size from the native player synchronously and passes it, with the
        // current view, to the range listener.
        @Override
        public void onOpenSucess() {
            LG.v(TAG, "onOpenSucess ");
            if (videoRangeListener != null) {
                videoRangeListener.onRange(YoukuPlayer.this, mVideoView, getVideoWidth(), getVideoHeight());
            }
        }

        @Override
        public void onBufferingStart(boolean isSeek) {
            LG.d(TAG, "onBufferingStart");
            // A buffering start is reported as 0 percent and records its seek flag for later
            // progress updates; onBufferingEnd reports 100 percent.
            Message msg = mListenerHandler.obtainMessage(MSG_BUFFERING_UPDATE, 0, OnBufferedListener.TYPE_BUFFER_START);
            msg.obj = isSeek;
            this.isSeek = isSeek;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onBufferingEnd(boolean isSeek) {
            LG.d(TAG, "onBufferingEnd");
            Message msg = mListenerHandler.obtainMessage(MSG_BUFFERING_UPDATE, 100, OnBufferedListener.TYPE_BUFFER_END);
            msg.obj = isSeek;
            mListenerHandler.sendMessage(msg);
        }

        @Override
        public void onWillPlay() {
            mListenerHandler.sendEmptyMessage(MSG_VIDEO_WILL_PLAY);
        }

        // Forwarded on the calling thread, without going through the message queue.
        @Override
        public void onUpdatePlayPosition(int pos) {
            if (updataPositionListener != null) {
                updataPositionListener.onUpdataPosition(pos);
            }
        }

        @Override
        public void onUpdateDuration(int duration) {
            LG.v(TAG, "onUpdateDuration:" + duration);
        }

        @Override
        public void onUpdateSegments(int curSegIndex, int totalSegs) {
            if (mOnUpdateSegmentsInfoListener != null) {
                mOnUpdateSegmentsInfoListener.onSegChanged(curSegIndex, totalSegs);
            }
        }

        @Override
        public void onUpdateSegmentInfo(int segType, String ip, String host, String p2pIP) {
            if (mOnUpdateSegmentsInfoListener != null) {
                mOnUpdateSegmentsInfoListener.onUpdateSegmentInfo(segType, ip, host, p2pIP);
            }
        }

        @Override
        public void onSwitchDefintion(boolean isSuccess, int position) {
            if (mOnSwitchDefitionListener != null) {
                mOnSwitchDefitionListener.switchDefition(isSuccess, position);
            }
        }

        @Override
        public void onPlayMidAdvert(int action, int point) {
            if (mOnPlayMidAdvertListener != null) {
                mOnPlayMidAdvertListener.onPlayAdvert(action, point);
            }
        }
    };


    /**
     * Stores the preference and applies it straight away to the current holder, if there is one.
     */
    @Override
    public void setOnScreenKeep(boolean isKeep) {
        this.isKeep = isKeep;
        setScreenOnWhilePlaying(isKeep);
    }


    /**
     * The native player switches to the given path; the outcome is reported later through
     * onSwitchDefintion to mOnSwitchDefitionListener.
     */
    @Override
    public void switchDefintionVideo(String path) {
        if (mYoukuMediaPlayer != null) {
            mYoukuMediaPlayer.switchChangedVideo(path);
        }
    }

    /**
     * The VR orientation methods do nothing in this class, and isVrReseted always returns false.
     */
    @Override
    public void driftVrVideoOrientation(int key, float move) {
        //在主类不实现该方法
    }

    @Override
    public void driftVrVideoOrientationByDegree(int key, float degree) {
        //在主类不实现该方法

    }

    @Override
    public void resetVrVideoPositioin() {
        //在主类不实现该方法

    }

    @Override
    public void setVrVideoDrift(float move) {
        //在主类不实现该方法

    }

    @Override
    public boolean isVrReseted() {
        //在主类不实现该方法
        return false;
    }
}

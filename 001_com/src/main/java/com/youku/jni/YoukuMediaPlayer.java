/*
 * Wraps a native movie player in a process-wide singleton and keeps a State field that gates the
 * control calls: init, open (through prepare or prepareAsync), play, pause, seekTo, close and
 * release, in that order. Commands go straight to static native methods. Native events come back
 * as (type, arg1, arg2) through RecvMessage, are posted to an EventHandler, and are turned by
 * EventHandleMessageg into state changes and listener callbacks. A SurfaceView callback passes the
 * surface to native code, but the final ready call waits until a decoder type is known. Losing the
 * surface saves the position so that play() can reopen there, and seeks are debounced on a shared
 * Timer thread.
 */
package com.youku.jni;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.youku.jni.YoukuMediaPlayerConstants.PlayerState;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayerManager2;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class YoukuMediaPlayer {
    private static final String TAG = "YoukuMediaPlayer";
    /**
     * Created lazily by getInstance and set back to null by release(), so the next getInstance
     * after a release builds a fresh player with a new handler and default field values.
     */
    private static YoukuMediaPlayer mInstance = null;

    /**
     * True between surfaceCreated and surfaceDestroyed; play() calls PlayMovie directly only when
     * this is set and the surface was not deferred.
     */
    private boolean mPlayViewHasBeenCreated = false;
    /**
     * Set when the surface was ready before any decoder type was known, so SurfaceViewReady was
     * held back; the player-type event clears it by running OnSurfaceViewReady again.
     */
    private boolean mPlayViewHasBeenDefered = false;
    /**
     * Set by continuePlay when it reopens the stream, so the next TEA_MSG_WILL_PLAY with arg1 1
     * uses up the flag instead of calling onPrepared a second time.
     */
    private boolean mPlayerContinuePlay = false;
    /**
     * Set when a hardware decoder error with code 6 has already called SurfaceChangeEnd, so
     * continuePlay skips its own call once and clears the flag.
     */
    private boolean mHasRunSurfaceChangeEnd = false;

    /**
     * Set only by doSeek and used only to log how long buffering lasted after a seek.
     */
    private long seekStartTime = 0;
    private YoukuMediaPlayerListener mListener;
    private SurfaceView mPlayView;

    //Player status
    private int State;
    /**
     * State saved at the first seekTo of a burst; backupStateChange stops later calls in the same
     * burst from overwriting it with STATE_SEEKING. doSeek clears both once it issues the native
     * seek, or restores State from this value when a mid-roll advert drops the seek.
     */
    private int backupState;
    private boolean backupStateChange = false;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mDuration;
    /**
     * Main-content position. It is set from position events and set at once by seekTo to the
     * target, so getPlayPostion reports the target while the seek is pending. close() sets it to
     * 0, and surfaceDestroyed copies it into mStartPos.
     */
    private int mCurrentPos;
    /**
     * Position inside a mid-roll advert, kept apart from mCurrentPos so the main position is
     * unchanged while the advert plays.
     */
    private int mCurrentAdPos;
    /**
     * Last value reported by TEA_MSG_CURRENT_CACHED_POS, returned as-is by getSecondProgress.
     */
    private int mSecondPos;

    //Mid Advert
    private boolean mPlayingMidAdvert = false;

    //player type
    private int mCurrentPlayerType = PlayerType.UNKNOWN_PLAYER;

    /**
     * Values of msg.what handled in EventHandleMessageg; any other value reaches the default
     * branch and is ignored.
     */
    private static class TEA_PLAYER_MSG {
        private static final int TEA_MSG_OPEN_SUCCESS = 1;
        private static final int TEA_MSG_OPEN_ERR = 2;
        private static final int TEA_MSG_BUFFRING_START = 4;
        private static final int TEA_MSG_BUF_PERCENT = 5;
        private static final int TEA_MSG_WILL_PLAY = 6;
        private static final int TEA_MSG_PLAY_END = 8;
        private static final int TEA_MSG_CURRENT_POS = 9;
        private static final int TEA_MSG_CURRENT_CACHED_POS = 10;
        private static final int TEA_MSG_NETWORK_NOTIFICATION = 11;
        private static final int TEA_MSG_HW_DECODER_ERR = 15;
        private static final int TEA_MSG_CURRENT_PLAYER_TYPE = 16;
        private static final int TEA_MSG_QOS_ANALYSIS = 17;
        private static final int TEA_MSG_DOWNLOAD_SPEED = 18;
        private static final int TEA_MSG_SUMMARY_INFO_SLICE = 19;
        private static final int TEA_MSG_SUMMARY_INFO_NETWORK = 20;
        private static final int TEA_MSG_BUFFRING_END = 21;
        private static final int TEA_MSG_VIDEO_SIZE_CHANGE = 22;
        private static final int TEA_PLAYER_MESSAGE_MOVIE_SWITCH_DONE = 23;
        private static final int TEA_MSG_MID_AD_CURRENT_POS = 24;
        private static final int TEA_MSG_MID_AD_STATUS = 25;
    }

    /**
     * Values carried in arg1 of TEA_MSG_CURRENT_PLAYER_TYPE and kept in mCurrentPlayerType.
     * UNKNOWN_PLAYER is restored by close() and by surfaceDestroyed, which makes the next surface
     * readiness wait for a new type event.
     */
    private static class PlayerType {
        private static final int UNKNOWN_PLAYER = 0;
        private static final int HARDWARE_PLAYER = 1;
        private static final int SYSTEM_PLAYER = 2;
        private static final int SOFTWARE_PLAYER = 4;
    }

    //player msg
    static class EventHandler extends Handler {
        /**
         * Holds the player only weakly, so queued messages do not keep a released instance
         * reachable; once it has been collected, messages are dropped.
         */
        private WeakReference<YoukuMediaPlayer> ref;

        public EventHandler(YoukuMediaPlayer manager) {
            ref = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            YoukuMediaPlayer manager = ref.get();
            if (manager != null) {
                manager.EventHandleMessageg(msg);
            }
        }
    }

    /**
     * Built in the constructor; Handler's no-argument constructor binds it to the looper of the
     * thread that first called getInstance, so that thread must have a looper, and every event is
     * handled there.
     */
    private EventHandler myHandler;

    /**
     * Called only by init, which swaps the sizes first so that width is never larger than height.
     */
    private static native boolean MoviePlayerCreate(int sdk_version, int video_width, int video_height);

    private static native boolean MoviePlayerRelease();

    private static native boolean OpenMovie(String path, int decodeType);

    /**
     * Used by open and continuePlay, with the pending start position and the user cookie read from
     * player settings.
     */
    private static native boolean OpenMoviePos(String path, int decodeType, int position, String str_cookie);

    private static native boolean PreLoadMoviePos(String path, int decodeType, int position);

    private static native void SetCurrentEndPos(int isVerify, int position);

    private static native boolean StartMovie();

    private static native boolean StopMovie();

    private static native boolean PauseMovie();

    private static native boolean PlayMovie();

    /**
     * Called only from doSeek, which runs on the seek timer's thread.
     */
    private static native int SeekMovie(int msec);

    private static native boolean ReleaseMovie();

    private static native int GetMovieDuration();

    private static native int GetMovieWidth();

    private static native int GetMovieHeight();

    private static native void SetSurfaceView(Object surface);

    /**
     * Called by continuePlay before it reopens, unless a hardware decoder error with code 6 has
     * already made this call.
     */
    private static native void SurfaceChangeEnd();

    /**
     * Called from OnSurfaceViewReady only after a decoder type is known.
     */
    private static native void SurfaceViewReady();

    private static native void SelectPlayerType(int playerType);

    private static native String GetSdkVersion();

    public static native void SetVideoView(int width, int height, int xPos, int yPos);

    private static native void SetDebugLogOFF(int value);

    private static native void SetSoPath(String path);

    //value :is set preload enable. 1: preload enale; 0: preload disable;
    private static native void SetPreloadEnable(int value);

    private static native boolean SwitchMovie(String newUrl);

    private static native int GetInsertADDuration();

    private static native void SetInsertADPath(String path, int startTime, int endTime);

    private static native void SetInsertADEnable(String decodePath, int is_pre_decode_mid_ad, int ad_start_time, int is_verify);

    private static native String GetSliceDomainName();

    private YoukuMediaPlayer() {
        myHandler = new EventHandler(this);
    }

    /**
     * The class lock makes sure that two threads racing through getInstance cannot both construct
     * an instance, and the null check is repeated inside the lock for this reason.
     */
    private static synchronized void syncInit() {
        if (mInstance == null) {
            mInstance = new YoukuMediaPlayer();
        }
    }

    /**
     * The first null check runs without the lock so the common path stays cheap; syncInit checks
     * again under the lock.
     */
    public static YoukuMediaPlayer getInstance() {
        if (mInstance == null) {
            syncInit();
        }
        return mInstance;
    }

    /**
     * Runs on the handler's thread for each native event: it updates State and the cached values,
     * then notifies the listener. When no listener is set, every event is dropped before any state
     * change, so the listener must be set before open. The result is always false.
     */
    public boolean EventHandleMessageg(Message msg) {
        if (mListener == null) {
            LG.e(TAG, "mListener is null.");
            return false;
        }
        LG.v(TAG, "myhandler:" + msg.what + " ,arg1 : " + msg.arg1 + " ,arg2 : " + msg.arg2);
        switch (msg.what) {
            case TEA_PLAYER_MSG.TEA_MSG_OPEN_SUCCESS:
                LG.v(TAG, "TEA_MSG_OPEN_SUCCESS.");
                // Only the hardware and software decoders are handled here: they read the duration
                // and size, fit the surface buffer to the video, move to STATE_OPENED and start
                // the movie. The system player does this at TEA_MSG_WILL_PLAY, and the other types
                // do nothing.
                switch (mCurrentPlayerType) {
                    case PlayerType.HARDWARE_PLAYER:
                    case PlayerType.SOFTWARE_PLAYER:
                        GetMovieInfo();
                        if (mPlayView != null) {
                            mPlayView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                        }
                        State = PlayerState.STATE_OPENED;
                        mListener.onOpenSucess();
                        mListener.onUpdateDuration(mDuration);
                        // StartMovie is called only here, after the listener has heard of the open
                        // and the duration.
                        StartMovie();
                        break;
                }
                break;
            case TEA_PLAYER_MSG.TEA_MSG_OPEN_ERR:
                LG.e(TAG, "TEA_MSG_OPEN_ERR" + " arg1: " + msg.arg1 + "  arg2:" + msg.arg2);
                // An open error still sets STATE_OPENED, and the listener gets the open-error
                // category code with the native codes from arg1 and arg2.
                State = PlayerState.STATE_OPENED;
                mListener.onErrorReport(2097152, msg.arg1, msg.arg2);
                break;
            case TEA_PLAYER_MSG.TEA_MSG_BUFFRING_START:
                LG.v(TAG, "TEA_MSG_BUFFRING_START : " + msg.arg1 + " " + msg.arg2);
                State = PlayerState.STATE_BUFFERING;
                // Buffering start and buffering end both pass the test arg2 == 2 to the listener
                // as their flag.
                mListener.onBufferingStart(msg.arg2 == 2);
                break;
            case TEA_PLAYER_MSG.TEA_MSG_BUF_PERCENT:
                mListener.onBufferingUpdate(msg.arg1);
                break;
            case TEA_PLAYER_MSG.TEA_MSG_WILL_PLAY:
                LG.d(TAG, "TEA_MSG_WILL_PLAY mPlayerContinuePlay : " + mPlayerContinuePlay);
                switch (mCurrentPlayerType) {
                    case PlayerType.SYSTEM_PLAYER:
                        GetMovieInfo();
                        if (mPlayView != null) {
                            mPlayView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                        }
                        mListener.onOpenSucess();
                        break;
                }
                // Every player type reaches STATE_PLAY_WAIT here, and play() can start from that
                // state. onPrepared fires only for arg1 1, and not when this open was the reopen
                // done by continuePlay.
                State = PlayerState.STATE_PLAY_WAIT;
                if (msg.arg1 == 1) {
                    if (mPlayerContinuePlay) {
                        mPlayerContinuePlay = false;
                    } else {
                        mListener.onPrepared();
                    }
                }
                mListener.onWillPlay();
                break;
            case TEA_PLAYER_MSG.TEA_MSG_PLAY_END:
                LG.v(TAG, "TEA_MSG_PLAY_END. ");
                State = PlayerState.STATE_PLAY_COMPLETE;
                // close() runs with State already set to STATE_PLAY_COMPLETE, so it stops and
                // releases the native movie only if that state lies inside close()'s range;
                // onComplete is called in either case.
                close();
                mListener.onComplete();
                break;
            case TEA_PLAYER_MSG.TEA_MSG_CURRENT_POS:
                LG.v(TAG, "TEA_MSG_CURRENT_POS" + " state = " + State + " ,update pos =" + msg.arg1 + " ,mPlayingMidAdvert : " + mPlayingMidAdvert);
                // Position reports are ignored during a mid-roll advert, buffering or a pending
                // seek, so a stale report cannot overwrite the seek target that seekTo put in
                // mCurrentPos. Updates resume only after State moves on, for example through
                // TEA_MSG_WILL_PLAY, play() or pause(), because buffering end leaves State
                // unchanged.
                if (!(mPlayingMidAdvert || State == PlayerState.STATE_BUFFERING || State == PlayerState.STATE_SEEKING)) {
                    mCurrentPos = msg.arg1;
                    mListener.onUpdatePlayPosition(msg.arg1);
                    // A zero duration is not sent again, so the listener keeps the last duration
                    // it was given.
                    if (mDuration != 0) {
                        mListener.onUpdateDuration(mDuration);
                    }
                }
                break;
            case TEA_PLAYER_MSG.TEA_MSG_CURRENT_CACHED_POS:
                mSecondPos = msg.arg1;
                break;
            case TEA_PLAYER_MSG.TEA_MSG_NETWORK_NOTIFICATION:
                LG.e(TAG, "TEA_MSG_NETWORK_NOTIFICATION, type is : " + msg.arg1);
                // Only an HTTP error (arg1 1) reaches the listener, with its own category code.
                // TCP (0) and demuxer (4) errors are only logged, and other types are ignored.
                if (msg.arg1 == 0) {
                    LG.e(TAG, "TEA_MSG_NETWORK_NOTIFICATION, Tcp Error, Error id: " + msg.arg2);
                } else if (msg.arg1 == 1) {
                    LG.e(TAG, "TEA_MSG_NETWORK_NOTIFICATION, HTTP Error, Error id: " + msg.arg2);
                    mListener.onErrorReport(2097154, msg.arg2, 0);
                } else if (msg.arg1 == 4) {
                    LG.e(TAG, "TEA_MSG_NETWORK_NOTIFICATION, PlayerCore Demuxer Error, Error id: " + msg.arg2);
                }
                break;
            case TEA_PLAYER_MSG.TEA_MSG_HW_DECODER_ERR:
                LG.e(TAG, "TEA_MSG_HW_DECODER_ERR, error code is : " + msg.arg1);
                // Code 6 is handled here by calling SurfaceChangeEnd, and the flag records it so
                // continuePlay does not repeat the call. Every other code is reported to the
                // listener with the decoder-error category.
                if (6 == msg.arg1) {
                    SurfaceChangeEnd();
                    mHasRunSurfaceChangeEnd = true;
                    LG.e(TAG, "after SurfaceChangeEnd");
                } else {
                    LG.e(TAG, "report error. ");
                    mListener.onErrorReport(2097155, msg.arg1, msg.arg2);
                }
                break;
            case TEA_PLAYER_MSG.TEA_MSG_CURRENT_PLAYER_TYPE: {
                LG.v(TAG, "TEA_MSG_CURRENT_PLAYER_TYPE, new type is : " + msg.arg1);
                // The holder type is set before the type is recorded, and the view is made visible
                // again after close() hid it.
                OnSetSurfaceType(msg.arg1);
                setDisplayViewVisible(true);
                mCurrentPlayerType = msg.arg1;
                mListener.onDecodeTypeChange(msg.arg1);
                if (mCurrentPlayerType == PlayerType.SYSTEM_PLAYER) {
                    SystemPlayer.Uim_Set_Player_Surface(mPlayView);
                }
                // If the surface arrived before this event, its SurfaceViewReady call was held
                // back; now that mCurrentPlayerType is known, OnSurfaceViewReady makes the call
                // and clears the flag. A type outside the three known values leaves the call
                // deferred.
                if (mPlayViewHasBeenDefered) {
                    LG.v(TAG, " defered surface ready call");
                    OnSurfaceViewReady();
                }
                break;
            }
            case TEA_PLAYER_MSG.TEA_MSG_QOS_ANALYSIS:
                break;
            case TEA_PLAYER_MSG.TEA_MSG_DOWNLOAD_SPEED:
                LG.v(TAG, "TEA_MSG_DOWNLOAD_SPEED, current download speed msg.obj:" + msg.arg1);
                mListener.onBufferingSize(msg.arg1);
                break;
            case TEA_PLAYER_MSG.TEA_MSG_SUMMARY_INFO_SLICE:
                LG.v(TAG, "TEA_MSG_SUMMARY_INFO_SLICE, slice_index:" + msg.arg1 + " total_slice:" + msg.arg2);
                mListener.onUpdateSegments(msg.arg1, msg.arg2);
                break;
            case TEA_PLAYER_MSG.TEA_MSG_SUMMARY_INFO_NETWORK:
                // These defaults stay for any url_type other than 1 or 2. For type 1, arg2 is the
                // segment IP as an int and the host comes from the native domain name. For type 2,
                // arg2 gives the domain's IP and ip is set to loopback.
                String ip = "300.0.0.0";
                String host = "-1";
                String domainIP = "300.0.0.0";
                if (msg.arg1 == 1) {
                    ip = StringUtil.getIp(msg.arg2);
                    host = getIPToHost();
                } else if (msg.arg1 == 2) {
                    host = getIPToHost();
                    domainIP = StringUtil.getIp(msg.arg2);
                    ip = "127.0.0.1";
                }
                LG.v(TAG, "TEA_MSG_SUMMARY_INFO_NETWORK, url_type:" + msg.arg1 + " ip:" + ip + " int value:" + msg.arg2 + " ,host : " + host + " ,domainIP : " + domainIP);
                mListener.onUpdateSegmentInfo(msg.arg1, ip, host, domainIP);
                break;
            case TEA_PLAYER_MSG.TEA_MSG_BUFFRING_END:
                // seekStartTime is set only by doSeek, so when buffering did not come from a seek
                // this measures the time since the last seek, or since the epoch if no seek has
                // been made. The value is only logged.
                long seek_diff_time = (System.currentTimeMillis() - seekStartTime);
                LG.v(TAG, "TEA_MSG_BUFFRING_END : " + msg.arg1 + " " + msg.arg2 + " seek_diff_time(ms) : " + seek_diff_time);
                // Unlike buffering start, this event leaves State as it is.
                mListener.onBufferingEnd(msg.arg2 == 2);
                break;
            case TEA_PLAYER_MSG.TEA_MSG_VIDEO_SIZE_CHANGE: {
                LG.d(TAG, "TEA_MSG_VIDEO_SIZE_CHANGE, wx h = " + msg.arg1 + " ,x = " + msg.arg2);
                if (mPlayView != null) {
                    // arg1 and arg2 are the new width and height. mVideoWidth and mVideoHeight are
                    // not updated, so getVideoWidth and getVideoHeight keep the size read when the
                    // open completed.
                    mPlayView.getHolder().setFixedSize(msg.arg1, msg.arg2);
                }
                break;
            }
            case TEA_PLAYER_MSG.TEA_PLAYER_MESSAGE_MOVIE_SWITCH_DONE:
                LG.d(TAG, "TEA_PLAYER_MESSAGE_MOVIE_SWITCH_DONE, switch result :  " + msg.arg1 + " , switch position : " + msg.arg2);
                if (mListener != null) {
                    // arg1 1 means the switch succeeded, and arg2 is the position passed on to the
                    // listener.
                    mListener.onSwitchDefintion(msg.arg1 == 1, msg.arg2);
                }
                break;
            case TEA_PLAYER_MSG.TEA_MSG_MID_AD_CURRENT_POS:
                LG.v(TAG, "TEA_MSG_MID_AD_CURRENT_POS" + " state = " + State + "update pos =" + msg.arg1 + " ,mPlayingMidAdvert : " + mPlayingMidAdvert);
                // Mirrors the main position case but applies only during a mid-roll advert, and
                // the advert's duration is read again from native code on each report.
                if (mPlayingMidAdvert && !(State == PlayerState.STATE_BUFFERING || State == PlayerState.STATE_SEEKING)) {
                    mCurrentAdPos = msg.arg1;
                    mListener.onUpdatePlayPosition(msg.arg1);
                    mListener.onUpdateDuration(getAdDuration());
                }
                break;
            case TEA_PLAYER_MSG.TEA_MSG_MID_AD_STATUS:
                LG.d(TAG, "TEA_MSG_MID_AD_STATUS, arg1 :  " + msg.arg1 + " ,arg2 : " + msg.arg2);
                // arg1 0: the mid-roll starts, 1: it ends; arg2: its point in seconds.
                mPlayingMidAdvert = (msg.arg1 == 0);
                mListener.onPlayMidAdvert(msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Turns an event triple into a Message and posts it to the singleton's handler, so
     * EventHandleMessageg runs on the handler's looper thread and not on the caller's thread.
     * Calling this after release() creates a new instance through getInstance.
     */
    public static void RecvMessage(int type, int arg1, int arg2) {
        LG.v("YoukuMediaPlayer", "RecvMessage type :" + type + " ,arg1 : " + arg1 + " ,arg2 : " + arg2);
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if (YoukuMediaPlayer.getInstance().myHandler != null) {
            YoukuMediaPlayer.getInstance().myHandler.sendMessage(msg);
        }
    }

    public void setPlayListener(YoukuMediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Registers the callback that drives OnSurfaceViewReady and saves the resume position when the
     * surface is lost. A null view throws.
     */
    public boolean setDisplay(SurfaceView sv) {
        mPlayView = sv;
        mPlayView.getHolder().addCallback(mSurfaceCallback);
        LG.v("SDK", "surfaceView got");
        return true;
    }

    /**
     * Valid only from STATE_IDLE. It clears the surface and advert flags left from an earlier
     * session, then creates the native player with the smaller side first: init(1920, 1080) passes
     * 1080 and 1920. State moves to STATE_INITIALIZED only if creation succeeds.
     */
    public boolean init(int width, int height) {
        LG.v(TAG, "call init() State : " + State);
        if (State != PlayerState.STATE_IDLE) {
            return false;
        }
        mPlayViewHasBeenCreated = false;
        mPlayViewHasBeenDefered = false;
        mPlayerContinuePlay = false;
        mHasRunSurfaceChangeEnd = false;
        mPlayingMidAdvert = false;
        int SDK_V = Build.VERSION.SDK_INT;
        LG.v(TAG, "Set SDK version " + SDK_V);
        LG.v(TAG, "Set width, height is " + width + "," + height);
        if (width > height) {
            int temp = width;
            width = height;
            height = temp;
        }
        boolean ret = MoviePlayerCreate(SDK_V, width, height);
        if (ret) {
            State = PlayerState.STATE_INITIALIZED;
        }
        return ret;
    }

    public boolean release() {
        LG.v(TAG, "call release() State : " + State);
        if (State == PlayerState.STATE_IDLE) {
            LG.w("SDK", "No Need to call uninit()");
            return true;
        }
        // Refuses while a movie is open, from STATE_OPENED up to but not including STATE_CLOSED,
        // so close() must run first.
        if (State >= PlayerState.STATE_OPENED && State < PlayerState.STATE_CLOSED) {
            LG.e("SDK", "Need to call close() first");
            return false;
        }

        MoviePlayerRelease();
        State = PlayerState.STATE_IDLE;
        // Removing pending messages keeps queued events from reaching the listener after release.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        mPlayView = null;
        mInstance = null;
        return true;
    }

    /**
     * Static and passed straight to native preloading; State is not checked.
     */
    public static void preloadMediaPos(String preLoadPath, int preloadDecodeType, int preloadPos) {
        LG.d(TAG, "preloadMoviePos preLoadPath : " + preLoadPath + " ,preloadDecodeType : " + preloadDecodeType + " ,preloadPos : " + preloadPos);
        PreLoadMoviePos(preLoadPath, preloadDecodeType, preloadPos);
    }

    public static void preLoadSetCurrentMediaEndPos(boolean jumpTail, int endPos) {
        LG.d(TAG, "preLoadSetCurrentEndPos jumpTail : " + jumpTail + " ,endPos : " + endPos);
        // jumpTail goes to native code as 1 or 0, together with the end position.
        int valid = jumpTail ? 1 : 0;
        SetCurrentEndPos(valid, endPos);
    }

    /**
     * Accepts only STATE_INITIALIZED or STATE_CLOSED, so a second open needs close() first. It
     * uses up mStartPos: a negative value is clamped to 0, and the value is reset to 0 after the
     * call, so a stale start position cannot reach the next open.
     */
    public boolean open(String path, int decodeType) {
        LG.v(TAG, "call open()" + ", url = " + path + " ,State : " + State + " ,mStartPos : " + mStartPos);
        if ((State != PlayerState.STATE_INITIALIZED) && (State != PlayerState.STATE_CLOSED)) {
            return false;
        }
        mStartPos = (mStartPos <= 0) ? 0 : mStartPos;

        // The preload setting and the user cookie are read again on each open.
        int enable = PlayerUACheckUtils.isStartPreload() ? 1 : 0;
        SetPreloadEnable(enable);
        String cookie = PlayerSettings.getUserCookie(AppContext.getContext());
        LG.v(TAG, "SetPreloadEnable enable : " + enable + " ,hasCookie : " + !TextUtils.isEmpty(cookie));

        boolean ret = OpenMoviePos(path, decodeType,
                mStartPos, cookie);

        mStartPos = 0;

        //** debug settings
        SetDebugLogOFF(ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN ? 0 : 1);
        // State becomes STATE_OPENING even when OpenMoviePos returns false.
        State = PlayerState.STATE_OPENING;
        return ret;
    }

    /**
     * Reopens the stream at mStartPos, which surfaceDestroyed set from the last position, and does
     * nothing when mStartPos is 0. For example, a surface destroyed at position 42000 leaves
     * mStartPos at 42000; when play() later finds the new surface deferred, this reopens at 42000
     * and sets STATE_PLAYING. It uses mUrl and mDecodeType.
     */
    public void continuePlay() {
        LG.v(TAG, "call continuePlay mStartPos : " + mStartPos + " ,State : " + State + " ,mDecodeType : " + mDecodeType + " ,mHasRunSurfaceChangeEnd : " + mHasRunSurfaceChangeEnd);
        if (mStartPos > 0) {
            if (mHasRunSurfaceChangeEnd) {
                mHasRunSurfaceChangeEnd = false;
            } else {
                SurfaceChangeEnd();
            }
            String cookie = PlayerSettings.getUserCookie(AppContext.getContext());
            OpenMoviePos(mUrl, mDecodeType, mStartPos, cookie);
            // Marks the reopen so that its TEA_MSG_WILL_PLAY does not raise onPrepared again.
            mPlayerContinuePlay = true;
            mStartPos = 0;
            State = PlayerState.STATE_PLAYING;
        }
    }

    /**
     * Works only from STATE_OPENING up to but not including STATE_CLOSED; otherwise it returns
     * false without calling native code. Resetting the decoder type means a surface created after
     * this is deferred until a new type event arrives.
     */
    public boolean close() {
        LG.v(TAG, "call close() State : " + State);
        if ((State >= PlayerState.STATE_OPENING) && (State < PlayerState.STATE_CLOSED)) {
            StopMovie();
            ReleaseMovie();
            setDisplayViewVisible(false);
            mCurrentPlayerType = PlayerType.UNKNOWN_PLAYER;
            State = PlayerState.STATE_CLOSED;
            mCurrentPos = 0;
            return true;
        } else {
            return false;
        }
    }

    public boolean stop() {
        LG.v(TAG, "call stop()");
        return this.close();
    }

    /**
     * Runs on the Timer's own thread, not the handler's thread. It seeks to the last requested
     * target, then cancels and drops the shared timer so the next seekTo creates a fresh one.
     * seekTo takes the same lock, so it never schedules on a timer this task is dropping.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (YoukuMediaPlayer.class) {
                doSeek(mLastSeekMsec);
                mSeekTimer.cancel();
                mSeekTimer = null;
            }
        }
    }

    /**
     * Issues the native seek only outside a mid-roll advert and with State from STATE_SEEKING up
     * to but not including STATE_CLOSED; State then becomes STATE_BUFFERING, which keeps position
     * reports muted. A close() during the 200 ms wait therefore cancels the seek, because State is
     * STATE_CLOSED by then.
     */
    private boolean doSeek(int msec) {
        LG.v(TAG, "in doSeek() State : " + State + " ,mPlayingMidAdvert : " + mPlayingMidAdvert);
        if (!mPlayingMidAdvert) {
            if (State >= PlayerState.STATE_SEEKING && State < PlayerState.STATE_CLOSED) {
                State = PlayerState.STATE_BUFFERING;
                backupState = 0;
                backupStateChange = false;
                LG.v(TAG, "in doSeek() backupstate reset. SeekMovie msec : " + msec);

                seekStartTime = System.currentTimeMillis();
                SeekMovie(msec);
                return true;
            }
        } else {
            LG.v(TAG, "doSeek() mid advert playing, seek drop.");
            // During a mid-roll advert the seek is dropped, and the state from before the seek
            // burst comes back.
            State = backupState;
            backupState = 0;
            backupStateChange = false;
        }
        return false;

    }

    /**
     * Static and shared across instances. seekTo creates it when needed, the task cancels it after
     * each debounced seek, and both access it under the YoukuMediaPlayer.class lock.
     */
    private static Timer mSeekTimer = null;
    /**
     * The latest scheduled task; seekTo cancels it before scheduling a replacement, so only the
     * last call of a burst seeks.
     */
    private MyTimerTask mTimerTask = null;

    /**
     * Static target written by seekTo and read by the timer task, both under the class lock.
     */
    private static int mLastSeekMsec = 0;

    /**
     * Seeks are debounced. Each call cancels the pending task and schedules a new one 200 ms out.
     * Calls at 0, 100 and 250 ms give one native seek, at about 450 ms, to the last target.
     * Like close(), it accepts states 2 to 9 only: a closed or not yet opened player returns false.
     */
    public boolean seekTo(int msec) {
        LG.v(TAG, "call seekTo()" + ", msec = " + msec + " ,backupState : " + backupState + " ,backupStateChange : " + backupStateChange);
        if (State < PlayerState.STATE_OPENING || State >= PlayerState.STATE_CLOSED) {
            return false;
        }
        synchronized (YoukuMediaPlayer.class) {
            //Delay 200ms to call SeekMovie
            mLastSeekMsec = msec;
            if ((backupState != State) && (!backupStateChange)) {
                backupState = State;
                backupStateChange = true;
            }
            State = PlayerState.STATE_SEEKING;
            // The timer is kept across the calls of a burst, and cancelling a TimerTask that has
            // already run has no effect.
            if (mSeekTimer == null) {
                mSeekTimer = new Timer();
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }

            mCurrentPos = msec;
            mTimerTask = new MyTimerTask();

            try {
                if (mSeekTimer != null) {
                    mSeekTimer.schedule(mTimerTask, 200);
                }
            } catch (Exception e_sub) {
                e_sub.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Accepts STATE_PAUSED, STATE_PLAY_WAIT or STATE_BUFFERING; STATE_PLAYING returns true with no
     * native call, and any other state returns false. With a created, non-deferred surface the
     * native movie simply plays; otherwise continuePlay reopens at the saved position, or does
     * nothing if none is saved. In both cases State becomes STATE_PLAYING.
     */
    public boolean play() {
        LG.v(TAG, "call play() State : " + State + " ,mPlayViewHasBeenCreated : " + mPlayViewHasBeenCreated + " ,mPlayViewHasBeenDefered : " + mPlayViewHasBeenDefered);
        if ((State != PlayerState.STATE_PAUSED) && (State != PlayerState.STATE_PLAY_WAIT) && (State != PlayerState.STATE_BUFFERING)) {
            if (State == PlayerState.STATE_PLAYING) {
                return true; //already playing
            } else {
                return false;
            }
        }
        if (mPlayViewHasBeenCreated && (!mPlayViewHasBeenDefered)) {
            PlayMovie();
        } else {
            continuePlay();
        }

        State = PlayerState.STATE_PLAYING;
        return true;
    }

    public boolean pause() {

        // The live check is made on every call. For live content the native movie is not paused,
        // but State still becomes STATE_PAUSED, so a later play() calls PlayMovie as usual.
        boolean isLive = PlayerManager2.getInstance().isLiveType();
        LG.v(TAG, "call pause() State : " + State + " ,isLive : " + isLive);
        if ((State != PlayerState.STATE_PLAYING) && (State != PlayerState.STATE_BUFFERING)) {
            return false;
        }
        if (!isLive) {
            PauseMovie();
        }
        State = PlayerState.STATE_PAUSED;
        return true;
    }

    /**
     * Width and height are read from native code when an open completes.
     */
    public int getVideoWidth() {
        LG.v(TAG, "call getVideoWidth()" + " = " + mVideoWidth);
        return mVideoWidth;
    }

    public int getVideoHeight() {
        LG.v(TAG, "call getVideoHeight()" + " = " + mVideoHeight);
        return mVideoHeight;
    }

    /**
     * Returns the advert's duration while a mid-roll plays; getVideoDuration always returns the
     * main content's duration.
     */
    public int getDuration() {
        LG.v(TAG, "call getDuration()" + " = " + mDuration);
        if (mPlayingMidAdvert) {
            return getAdDuration();
        }
        return mDuration;
    }

    public int getVideoDuration() {
        return mDuration;
    }

    /**
     * The same switch applies to position: mCurrentAdPos during a mid-roll, mCurrentPos otherwise.
     */
    public int getPlayPostion() {
        if (mPlayingMidAdvert) {
            LG.v(TAG, "call getPlayAdPostion()" + " = " + mCurrentAdPos);
            return mCurrentAdPos;
        }
        LG.v(TAG, "call getPlayPostion()" + " = " + mCurrentPos);
        return mCurrentPos;
    }

    public SurfaceView getDisplayView() {
        LG.v(TAG, "call getDisplayView()");
        return mPlayView;
    }

    /**
     * The hardware and system decoders get a push-buffers holder and the software decoder a normal
     * one; an unknown type leaves the holder unchanged.
     */
    private void OnSetSurfaceType(int type) {
        LG.v(TAG, "OnSetSurfaceType is " + type);

        if (mPlayView == null) {
            return;
        }
        switch (type) {
            case PlayerType.HARDWARE_PLAYER:
                mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                break;
            case PlayerType.SYSTEM_PLAYER:
                mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                break;
            case PlayerType.SOFTWARE_PLAYER:
                mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                break;
            default:
                break;
        }
    }

    /**
     * Hands the current surface to native code on every call, and on API 16 and later to
     * MediaCodecPlayer as well. The final SurfaceViewReady call needs a known decoder type;
     * without one the call is deferred, and the player-type event calls this method again.
     */
    private void OnSurfaceViewReady() {
        LG.v(TAG, "OnSurfaceViewReady, current player type : " + mCurrentPlayerType);
        if (mPlayView == null) {
            return;
        }
        SetSurfaceView(mPlayView.getHolder().getSurface());
        if (Build.VERSION.SDK_INT >= 16) {
            MediaCodecPlayer.setSurface(mPlayView.getHolder().getSurface());
        }
        switch (mCurrentPlayerType) {
            case PlayerType.HARDWARE_PLAYER:
            case PlayerType.SYSTEM_PLAYER:
            case PlayerType.SOFTWARE_PLAYER:
                mPlayViewHasBeenDefered = false;
                LG.v(TAG, "Not defered surface ready call");
                SurfaceViewReady();
                break;
            default:
                mPlayViewHasBeenDefered = true;
                break;
        }
    }

    /**
     * surfaceChanged only logs; surface creation and destruction drive readiness and the saved
     * resume point.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LG.v(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LG.v(TAG, "surfaceCreated mPlayerContinuePlay : " + mPlayerContinuePlay);
            mPlayViewHasBeenCreated = true;
            OnSurfaceViewReady();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LG.v(TAG, "surfaceDestroyed mPlayViewHasBeenCreated : " + mPlayViewHasBeenCreated);

            // Only a surface that was created saves the position, so mStartPos holds the place for
            // continuePlay. Type and flags are reset, so the next surface waits for a type event
            // and play() goes through continuePlay.
            if (mPlayViewHasBeenCreated) {
                mStartPos = mCurrentPos;
            }
            mCurrentPlayerType = PlayerType.UNKNOWN_PLAYER;
            mPlayViewHasBeenCreated = false;
            mPlayViewHasBeenDefered = false;
        }
    };

    static {
        LG.d(TAG, "soload default path begin.");
        // The four libraries load in this order when the class initialises, before any native
        // method here can be called.
        try {
            System.loadLibrary("math_codecs");
            System.loadLibrary("smartlangdet");
            System.loadLibrary("stream_ghost");
            System.loadLibrary("mediacodec_hw");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LG.d(TAG, "soload default path end.");
    }

    private void setDisplayViewVisible(boolean isVisible) {
        if (mPlayView == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the view's layout space while it is hidden.
        if (isVisible) {
            mPlayView.setVisibility(View.VISIBLE);
        } else {
            mPlayView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called only when an open completes: at TEA_MSG_OPEN_SUCCESS for the hardware and software
     * decoders, or at TEA_MSG_WILL_PLAY for the system player.
     */
    private void GetMovieInfo() {
        mDuration = GetMovieDuration();
        mVideoWidth = GetMovieWidth();
        mVideoHeight = GetMovieHeight();
    }

    /**
     * mUrl and mDecodeType are kept for continuePlay's reopen, and mStartPos is a start position
     * used once by open() or continuePlay.
     */
    private String mUrl;
    private int mStartPos;
    private int mDecodeType;

    /**
     * Returns the constant 1, which does not depend on the native version string returned by
     * getDLLVersion.
     */
    public int getPlayerVersionCode() {
        LG.v(TAG, "call getYoukuPlayerVersionCode()");
        return 1;
    }

    /**
     * This method, and setPacketRoot, setTempPath and setSupportYoukuPlayer below, only log their
     * arguments and change no state.
     */
    public void setDebugInfo(boolean show) {
        LG.v(TAG, "call setDebugInfo()");

    }

    public void setPacketRoot(String packetString, int sdkVer, int RenderType) {
        LG.v(TAG, "call setPacketRoot()" + " = " + packetString);

    }

    public void setTempPath(String path) {
        LG.v(TAG, "call setTempPath()" + " = " + path);
    }

    /**
     * Stores the URL and the start position for the next prepare; the decode type that
     * continuePlay uses is stored only by prepareAsync.
     */
    public void setDataSource(String path, int startPos, int videoType, int decodeType) {
        LG.v(TAG, "call setDataSource(), path:" + path + ", startPos:" + startPos + ", videoType:" + videoType);
        mUrl = path;
        mStartPos = startPos;
    }

    /**
     * Returns open's result and relies on setDataSource having set mUrl.
     */
    public boolean prepare(int fromsec, int decodeType) {
        LG.v(TAG, "call prepare()" + " fromsec = " + fromsec);
        mStartPos = fromsec;

        return open(mUrl, decodeType);
    }

    /**
     * Stores the decode type for continuePlay and returns true whatever open() returns.
     */
    public boolean prepareAsync(int fromsec, int decodeType) {
        LG.v(TAG, "call prepareAsync()" + " fromsec = " + fromsec);
        mStartPos = fromsec;
        mDecodeType = decodeType;
        open(mUrl, decodeType);
        return true;
    }

    public void setSupportYoukuPlayer(boolean value) {
        LG.v(TAG, "call setSupportYoukuPlayer()" + " value = " + value);
    }

    public String getDLLVersion() {
        String soVersion = YoukuMediaPlayer.GetSdkVersion();
        LG.v(TAG, "call getDLLVersion : " + soVersion);
        return soVersion;
    }

    public int getSecondProgress() {
        return mSecondPos;
    }

    //switch high/low definition.
    public void switchChangedVideo(String path) {
        boolean isStartP2P = PlayerUACheckUtils.isStartP2PVod();
        LG.v(TAG, "switchChangedVideo path : " + path + " ,State : " + State + " ,p2p : " + isStartP2P);
        // Works only while a movie is open. The native switch needs a non-empty path and P2P VOD
        // turned on; otherwise the listener is told at once of a failed switch at the current
        // position. The only other call to onSwitchDefintion is from
        // TEA_PLAYER_MESSAGE_MOVIE_SWITCH_DONE.
        if (!((State >= PlayerState.STATE_OPENING) && (State < PlayerState.STATE_CLOSED))) {
            return;
        }
        if (!TextUtils.isEmpty(path) && isStartP2P) {
            SwitchMovie(path);
        } else {
            if (mListener != null) {
                mListener.onSwitchDefintion(false, mCurrentPos);
            }
        }
    }

    public static void setMidAdvertPreLoadPath(String path, int adStartTime, float midPoint) {
        // A null or empty path sends nothing to native code.
        if (!TextUtils.isEmpty(path)) {
            // The point is turned into milliseconds before the cast, so a midPoint of 12.7 is sent as 12700.
            SetInsertADPath(path, adStartTime, (int) (midPoint * 1000));
        }
    }

    public static void setMidAdvertPlayAction(String path, int adStartTime, float midPoint, boolean enable) {
        // Intentionally does nothing.
    }

    /**
     * Read from native code on every call, with no caching.
     */
    public static int getAdDuration() {
        return GetInsertADDuration();
    }

    /**
     * "-1" stands for no host, the same default the network summary event uses; any other host is
     * returned trimmed.
     */
    public static String getIPToHost() {
        String host = GetSliceDomainName();
        return TextUtils.isEmpty(host) ? "-1" : host.trim();
    }
}

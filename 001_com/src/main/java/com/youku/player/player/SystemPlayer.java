/*
 * Plays media through Android's MediaPlayer behind the BasePlayer interface and turns its
 * callbacks into the player's own listeners and play states. play() stores the request. In video
 * mode it builds a SystemVideoView whose surface callback calls startPlay() once a surface exists;
 * otherwise startPlay() runs at once. startPlay() creates a fresh MediaPlayer, sets the data
 * source (m3u8 addresses may be swapped for a P2P address and get a cookie), binds the display,
 * and prepares synchronously or asynchronously. A Handler loop ticks every 200 ms to publish
 * positions and to infer buffering from a position that stops moving. The same Handler holds the
 * prepare and buffering timeouts, which are reported through the error listener.
 */
package com.youku.player.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.Util;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayerManager2;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.vv.Track;
import com.youku.player.vr.VideoTexture;
import com.youku.player.widget.SystemVideoView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The play state set through setPlayState decides which MediaPlayer calls each public method
 * makes.
 */
public class SystemPlayer extends BasePlayer {
	private static final String TAG = "SystemPlayer";
	private MediaPlayer mMediaPlayer;
	/**
	 * 5 * 60 * 1000 = 300000 ms. Used as the buffering timeout for every video type except the ad
	 * types.
	 */
	private static final int PLAYER_BUFFERING_TIME_OUT = 5 * 60 * 1000;// 缓冲最大时间5分钟
	/**
	 * 60000 ms. If the player is still preparing when this elapses, it is reported as an error.
	 */
	private static final int PREPARE_ASYNC_TIME_OUT = 1 * 60 * 1000;// 异步准备最大时间1分钟
	private static final int MSG_PREPARE_ASYNC_TIME_OUT = 20001;
	private static final int MSG_UPDATA_POSITION = 10001;
	private static final int MSG_BUFFERING_TIME_OUT = 30001;
	
	// 点播视频时长上限
	private static final int VIDEO_DEFAULT_MAX_TIME = 100 * 60 * 60 * 1000;
	/**
	 * With POSITION_COUNT_OF_ONE_SECOND = 5, buffering is checked on every fifth tick: 5 × 200 ms
	 * = once per second.
	 */
	private static final int POSITION_DELAY = 200; // ms
	// 点播视频更新位置,1秒刷新5次.
	private static final int POSITION_COUNT_OF_ONE_SECOND = 5;
	// 播放开始点
	private int mStartPos = 0;
	
	/**
	 * Set by seekTo and forwarded with every buffering event. Cleared when buffering is seen to
	 * end.
	 */
	private boolean isSeek = false;// 是否是由seek导致的buffer事件
	/**
	 * Last duration computed by getDuration. It is returned as-is while stopped.
	 */
	private int mSystemDuration = 0;//系统内核视频时长
	/**
	 * Static, so it is shared by all instances. It is written only for VIDEO_NORMAL, and
	 * getVideoDuration returns it.
	 */
	public static int SYSTEM_DURATION_BACKUP = 0;
	// 当前视频播放位置保存
	private int currentPosition = 0;

	// 是否处于缓冲中
	private boolean buffered = false;

	private int mSegIndex;
	/**
	 * Tick counter read with getAndIncrement. prepareAsync resets it to 0, so the first tick
	 * (count 0) already runs a buffering check.
	 */
	private AtomicInteger mBufferingCount = new AtomicInteger(0);
	// 是否释放或者重置
	private boolean mIsReseted = false;

	/**
	 * mUri, mStart, mVideoType, mDecodeType, isAsync and mSegList are stored by play() so that
	 * startPlay() can run later from surfaceCreated.
	 */
	private String mUri;
	/**
	 * Overwritten with the current position in surfaceDestroyed. The next startPlay passes it to
	 * setDataSource as the start point, and onPrepared seeks there.
	 */
	private int mStart;
	private int mVideoType;
	private int mDecodeType;
	private boolean isAsync;
	/**
	 * Gate for start(). play() sets it true. stop() and surfaceDestroyed clear it, and a start()
	 * call while it is false only sets it back to true. surfaceCreated restarts playback only
	 * while it is true.
	 */
	private boolean needStart = false;
	private ArrayList<?> mSegList;
	// 是否去掉首位位置
	private boolean mDropFirstPosition = false;
	// 缓存百分比
	private int mBufferingProgress = 0;
	// 二级缓存百分比
	private int secondBufferProgress = 0;

	/**
	 * Drives the position loop and both timeouts. Each message type is removed by what value.
	 */
	private final MSGHandler mHandler = new MSGHandler(this);

	private boolean isP2P = false;
	private VideoTexture mVideoTexture;

	/**
	 * Holds the player weakly, so queued delayed messages do not keep it reachable. If it has been
	 * collected, the message is dropped.
	 */
	private static class MSGHandler extends Handler {
		private WeakReference<SystemPlayer> ref;

		public MSGHandler(SystemPlayer player) {
			ref = new WeakReference<SystemPlayer>(player);
		}

		@Override
		public void handleMessage(Message msg) {
			SystemPlayer player = ref.get();
			if (player != null) {
				switch (msg.what) {
				case MSG_BUFFERING_TIME_OUT:
					player.bufferingTimeoutError();
					break;
				// The next tick is posted before the work runs, so the loop keeps going until
				// removeMessages is called (prepare, stop, release, reset).
				case MSG_UPDATA_POSITION:
					// 循环更新位置
					sendEmptyMessageDelayed(MSG_UPDATA_POSITION,
							POSITION_DELAY);
					player.updatePositionAction();
					break;
				case MSG_PREPARE_ASYNC_TIME_OUT:
					player.prepareAsyncTimeOutMonitor();
					break;
				}
			}
		}
	};

	/**
	 * Ticks only while preparing, playing or prepared. Paused ticks do nothing. Every fifth tick
	 * compares the position with the one saved a second earlier. Example: saved 5000 and now 5000
	 * with buffered false gives BUFFER_START and arms the timeout. Each later check reports
	 * BUFFERING. When the position moves to 5400, BUFFER_END is sent and both flags clear. While
	 * preparing, getCurrentPosition returns 0, so 0 == 0 raises BUFFER_START until onPrepared ends
	 * it.
	 */
	private void updatePositionAction() {
		LG.d(TAG, "System Player state:isPreparing : " + isPreparing()
				+ " ,isPlaying : " + isPlaying() + " ,isPrepared() : "
				+ isPrepared() + " ,isPause : " + isPaused() + " ,isStopped : "
				+ isStopped() + " ,isComplete : " + isComplete());

		if (isPreparing() || isPlaying() || isPrepared()) {
			// Set by onSeekComplete while paused. It is consumed by the first tick that passes the
			// state check, and that tick publishes nothing.
			if (mDropFirstPosition) {// 过滤首位时间值
				mDropFirstPosition = false;
				return;
			}
			int position = getCurrentPosition();
			int bufferingCount = mBufferingCount.getAndIncrement();
			LG.d(TAG, "currentPosition : " + currentPosition
					+ " ,position : " + position + " ,buffered : " + buffered
					+ " ,bufferingCount : " + bufferingCount);
			// Counts 0, 5, 10, … pass this check. The other four ticks in each second only publish
			// the position.
			if ((bufferingCount % POSITION_COUNT_OF_ONE_SECOND) == 0) {// 0.2*5秒钟
				if (mOnBufferedListener != null) {
					// The listener null check is repeated inside the block, but the start and end
					// branches rely on the outer check.
					if (currentPosition == position && !buffered) {
						buffered = true;
						LG.d(TAG, "System Player onSeek start, isSeek:" + isSeek + " currentPosition :" + currentPosition);
						startBufferingTimeOutMessage();
						mOnBufferedListener.onBuffered(SystemPlayer.this,
								OnBufferedListener.TYPE_BUFFER_START, 0, isSeek);
					}
					if (mOnBufferedListener != null && buffered) {
						mOnBufferedListener.onBuffered(SystemPlayer.this,
								OnBufferedListener.TYPE_BUFFERING, mBufferingProgress,
								isSeek);
					}
					if (buffered && currentPosition != position) {
						LG.d(TAG, "System Player onSeek end, isSeek:" + isSeek + " currentPosition : " + currentPosition);
						removeBufferingTimeOutMessage();
						mOnBufferedListener.onBuffered(SystemPlayer.this,
								OnBufferedListener.TYPE_BUFFER_END, 100, isSeek);
						buffered = false;
						isSeek = false;
					}
				}

				// When a start point exists, a 0 reading is not saved. This keeps the comparison
				// baseline from falling back to 0.
				if (isValidPosition(position)) {// 有起播点时过滤掉0位置
					this.currentPosition = position;
				}
			}
			// Position listeners get every valid tick, about five per second.
			if (isValidPosition(position)) {
				if (updataPositionListener != null) {
					updataPositionListener.onUpdataPosition(position);
				}
			} else {
				LG.d(TAG, "System Player position is unvalid.");
			}

		}
	}

	/**
	 * With mStartPos > 0, only positive positions pass. With mStartPos == 0, every value passes,
	 * including 0 and negatives.
	 */
	private boolean isValidPosition(int position) {
		if (mStartPos > 0) {
			if (position > 0) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Called from onPrepared to close the BUFFER_START that the tick loop raised while preparing.
	 * It does nothing if no buffering was reported.
	 */
	private void firstBufferingEnd() {
		LG.d(TAG, "firstBufferingEnd buffered : " + buffered + " ,isSeek : " + isSeek);
		if (buffered) {
			removeBufferingTimeOutMessage();
			if (mOnBufferedListener != null) {
				mOnBufferedListener.onBuffered(SystemPlayer.this,
						OnBufferedListener.TYPE_BUFFER_END, 100, isSeek);
			}
			buffered = false;
			isSeek = false;
		}
	}

	/**
	 * Removing first leaves at most one prepare timeout pending.
	 */
	private void startPrepareAsyncTimeOutMonitor() {
		LG.d(TAG, "startPrepareAsyncTimeOutMonitor");
		removeTimeOutMessage();
		mHandler.sendEmptyMessageDelayed(MSG_PREPARE_ASYNC_TIME_OUT,
				PREPARE_ASYNC_TIME_OUT);
	}

	private void removeTimeOutMessage() {
		if (mHandler.hasMessages(MSG_PREPARE_ASYNC_TIME_OUT)) {
			LG.d(TAG, "remove MSG_PREPARE_ASYNC_TIME_OUT message");
			mHandler.removeMessages(MSG_PREPARE_ASYNC_TIME_OUT);
		}
	}

	/**
	 * Pre-roll and post-roll ads and mid ads take their timeouts from PlayerUACheckUtils. Every
	 * other type gets 5 minutes. The timeout is cancelled when the tick loop sees buffering end.
	 */
	private void startBufferingTimeOutMessage() {
		LG.d(TAG, "startBufferingTimeOutMessage");
		removeBufferingTimeOutMessage();
		//前贴
		if (getPlayVideoType() == VIDEO_AD_PRE || getPlayVideoType() == VIDEO_AD_BACK) {
			mHandler.sendEmptyMessageDelayed(MSG_BUFFERING_TIME_OUT, PlayerUACheckUtils.getAdvertTimeout(AppContext.getContext()));
		//中插
		} else if (getPlayVideoType() == VIDEO_AD_MID) {	
			mHandler.sendEmptyMessageDelayed(MSG_BUFFERING_TIME_OUT, PlayerUACheckUtils.getMidAdvertTimeout(AppContext.getContext()));
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_BUFFERING_TIME_OUT, PLAYER_BUFFERING_TIME_OUT);
		}
	}

	private void removeBufferingTimeOutMessage() {
		if (mHandler.hasMessages(MSG_BUFFERING_TIME_OUT)) {
			LG.d(TAG, "removeBufferingTimeOutMessage");
			mHandler.removeMessages(MSG_BUFFERING_TIME_OUT);
		}
	}

	/**
	 * Does nothing if the state has already moved past preparing, so a late message after
	 * onPrepared is harmless.
	 */
	private void prepareAsyncTimeOutMonitor() {
		LG.d(TAG, "prepareAsyncTimeOutMonitor :: isPreparing() : "
				+ isPreparing());
		if (isPreparing()) {
			LG.e(TAG, "prepareAsyncTimeOutMonitor, playerError! ");
			playerError();
		}
	}

	public SystemPlayer() {
		super();
		setType(TYPE_SYSTEM);
		init();
	}

	/**
	 * Field initializers, including the listener fields declared further down, run before the
	 * constructor body, so they are non-null here. Any previous MediaPlayer is released before a
	 * new one is built for each startPlay.
	 */
	private void init() {
		if (this.mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnBufferingUpdateListener(bufferUpdateListener);
		mMediaPlayer.setOnCompletionListener(completeListener);
		mMediaPlayer.setOnErrorListener(errorListener);
		mMediaPlayer.setOnPreparedListener(preparedListener);
		mMediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		mMediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
	}


	@Override
	public void setDisplay(SurfaceHolder sh) {
		boolean isVr = getVideoIsVr();
		LG.d(TAG, "SystemPlayer setDisplay, isVr:" + isVr);
		if (isVr && getPlayVideoType() == VIDEO_NORMAL) {
			mVideoTexture = mVideoView.createVideoTexture(sh.getSurface());
			try {
				mMediaPlayer.setSurface(new Surface(mVideoTexture.getSurfaceTexture()));
			} catch (InterruptedException e) {
				e.printStackTrace();
				mMediaPlayer.setDisplay(sh);
			}
		} else {
			mMediaPlayer.setDisplay(sh);
		}
	}

	@Override
	public void prepare(int sec) throws IOException, IllegalStateException {
		LG.d(TAG, "SystemPlayer Prepare, sec:" + sec + " ,onPreparing");
		setPlayState(STATE_PREPARING);
		mHandler.removeMessages(MSG_UPDATA_POSITION);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATA_POSITION, 0);
		mMediaPlayer.prepare();
	}
	
	@Override
	public void prepareAsync(int sec) throws IllegalStateException {
		LG.d(TAG, "SystemPlayer prepareAsync, sec:" + sec + " ,onPreparing");
		setPlayState(STATE_PREPARING);
		mHandler.removeMessages(MSG_UPDATA_POSITION);
    	startPrepareAsyncTimeOutMonitor();
    	mBufferingCount.set(0);
		try {
			mHandler.sendEmptyMessageDelayed(MSG_UPDATA_POSITION, 0);
			mMediaPlayer.prepareAsync();
		} catch (IllegalStateException ise) {
			LG.e(TAG, "prepareAsync IllegalStateException : " + ise.getMessage());
			ThreadTools.getInstance().startNormalThread(new Runnable() {// 启用线程进入prepareAsync
						@Override
						public void run() {
							// Reads the volatile flag that setDataSource writes on the calling
							// thread.
							while (!mIsDataSeted) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									LG.d(TAG, "sleep Interrupted " + e.getMessage());
								}
							}
							try {
								LG.e(TAG, "prepareAsync start");
								mMediaPlayer.prepareAsync();
							} catch (Throwable e) {
								e.printStackTrace();
								LG.e(TAG, "prepareAsync Throwable : "
										+ e.getMessage());
							}
						}
					}, "prepareAsync");
		} catch (Exception e) {
			LG.e(TAG, "prepareAsync exception : " + e.getMessage());
		}

	}

	@Override
	public void start() throws IllegalStateException {
		LG.d(TAG, "SystemPlayer start");
		if (isPlaying()) {
			LG.d(TAG, "SystemPlayer start isPlaying");
			return;
		}
		if (!needStart) {
			needStart = true;
			return;
		}
		mMediaPlayer.start();
		setPlayState(STATE_PLAYING);
	}

	@Override
	public void stop() {
		LG.d(TAG, "SystemPlayer stop start.");
		try {
			mMediaPlayer.stop();
			setPlayState(STATE_STOPPED);
			LG.d(TAG, "SystemPlayerreset start.");
			mMediaPlayer.reset();
			LG.d(TAG, "SystemPlayer reset end.");
			mIsReseted = true;
			needStart = false;
			preparedMsgHasSend = false;
			mHandler.removeMessages(MSG_UPDATA_POSITION);
		} catch (IllegalStateException e) {
			LG.e(TAG, e.toString());
		}
		LG.d(TAG, "SystemPlayer stop end.");
	}

	@Override
	public void pause() throws IllegalStateException {
		LG.d(TAG, "SystemPlayer pause");
		if (!isPlaying()) {
			LG.d(TAG, "SystemPlayer pause not isPlaying");
			return;
		}
		mMediaPlayer.pause();
		setPlayState(STATE_PAUSED);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		LG.d(TAG, "SystemPlayer setScreenOnWhilePlaying screenOn : " + screenOn);
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		int state = getPlayState();
		LG.d(TAG, "SystemPlayer seekTo, msec:" + msec + " ,state : " + state);
		if (state >= STATE_PREPARING && state < STATE_COMPLETED) {
			if (msec > getDuration()) {
				LG.d(TAG, "SystemPlayer seekTo msc > duration.");
				return;
			}
			isSeek = true;
			seekStartTime = System.currentTimeMillis();
			mMediaPlayer.seekTo(msec);
		} else {
			LG.d(TAG, "SystemPlayer state error, drop seekTo");
		}
	}

	@Override
	public int getCurrentPosition() {
		if (isPlaying() || isPaused() || isPrepared()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public int getSecondProgress() {// 二级缓存，实时更新，第几秒
		if (isPlaying() || isPaused() || isPrepared()) {// 已缓存的 秒数
			return secondBufferProgress;
		}
		return 0;
	}
	
	/**
	 * The upper bound is 100 h = 360,000,000 ms, which still fits in an int. Values of 0 or below
	 * fail.
	 */
	private boolean durationCheck(int duration) {
		return duration > 0 && duration < VIDEO_DEFAULT_MAX_TIME;
	}

	@Override
	public int getDuration() {
		// 获取视频时长
		int playVideoType = getPlayVideoType();
		LG.d(TAG, "SystemPlayer getDuration state : " + getPlayState() + " ,mIsReseted : " + mIsReseted + " ,playVideoType : " + playVideoType);
		if (isPlaying() || isPaused() || isPrepared()) {
			int duration = mMediaPlayer.getDuration();
			LG.d(TAG, "SystemPlayer Duration : " + duration);
			if(durationCheck(duration)) {
				LG.d(TAG, "m3u8 SystemPlayer Duration : " + duration);
			}else {// 异常得处理
				duration = getVideoTotalLength();
				LG.d(TAG, "m3u8 SystemPlayer VideoTotalLength Duration : " + duration);
			}
			this.mSystemDuration = duration;
			if(playVideoType == VIDEO_NORMAL) {
			    SYSTEM_DURATION_BACKUP = mSystemDuration;
			}
			return mIsReseted ? 0 : duration;
		} else if(isStopped()) {
			LG.d(TAG, "SystemPlayer mSystemDuration : " + mSystemDuration);
			if(playVideoType == VIDEO_NORMAL) {
			    SYSTEM_DURATION_BACKUP = mSystemDuration;
			}
			return this.mSystemDuration;
		} else if(isPreparing()) {
			int duration = getVideoTotalLength();
			LG.d(TAG, "m3u8 SystemPlayer VideoTotalLength Duration : " + duration);
			this.mSystemDuration = duration;
			return duration;
		} else {
			LG.d(TAG, "SystemPlayer Duration default : 0");
			return 0;
		}
	}

	@Override
	public int getVideoDuration() {
		return SYSTEM_DURATION_BACKUP;
	}

	@Override
	public void release() {
		LG.d(TAG, "SystemPlayer release start.");
		if(mVideoTexture != null) {
			mVideoTexture.stop();
			mVideoTexture = null;
		}
		mMediaPlayer.release();
		unRegisterListeners();
		setPlayState(STATE_STOPPED, false);
		mHandler.removeMessages(MSG_UPDATA_POSITION);
		removeTimeOutMessage();
		LG.d(TAG, "SystemPlayer release end.");
	}

	@Override
	public void reset() {
		LG.d(TAG, "SystemPlayer reset");
		try {
			mMediaPlayer.reset();
			mIsReseted = true;
		} catch (Exception e) {
			LG.d(TAG, e.getMessage());
		}
		this.setAutoPlay(true);
		setPlayState(STATE_STOPPED, false);
		mHandler.removeMessages(MSG_UPDATA_POSITION);
		removeTimeOutMessage();
	}

	/**
	 * Makes onPrepared act once per prepare. startPlay and stop clear it.
	 */
	private boolean preparedMsgHasSend = false;

	/**
	 * Order: close the preparing buffer event, set PREPARED, notify, then seek and start, or mark
	 * PAUSED.
	 */
	final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			LG.d(TAG, "onPrepared, autoPlay:" + isAutoPlay() + " ,preparedMsgHasSend : " + preparedMsgHasSend);
			if (!preparedMsgHasSend) {
				preparedMsgHasSend = true;
				firstBufferingEnd();
				setPlayState(STATE_PREPARED);
				if(mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(SystemPlayer.this);
				}
				if (isAutoPlay()) {// 器材准备好，就开始播放
					// The seek is legal because the state is now PREPARED. It runs before start(),
					// which starts for real because play() left needStart true.
					if (mStartPos > 0) {
						seekTo(mStartPos);
					}
					start();
				} else {
					setPlayState(STATE_PAUSED);
				}
			}
		}
	};

	/**
	 * The listener is called before the state becomes COMPLETED, so it still sees the previous
	 * state.
	 */
	final MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			LG.d(TAG, "onCompletion");
			if(mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(SystemPlayer.this);
			setPlayState(STATE_COMPLETED);
		}
	};

	final MediaPlayer.OnBufferingUpdateListener bufferUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			LG.d(TAG, "onBufferingUpdate, percent=" + percent);
		}
	};

	private long seekStartTime = 0; 
	final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			long seek_diff_time = System.currentTimeMillis() - seekStartTime;
			LG.d(TAG, "onSeekComplete seek_diff_time(ms) : " + seek_diff_time);
			// While paused, the next published position could be stale, so the first qualifying
			// tick is skipped.
			if(isPaused()) {
				mDropFirstPosition = true;
			}
			if(mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(SystemPlayer.this);
			}
			
		}
	};
	
	/**
	 * Notifies the range listener, then the video view, then the size listener, in that order.
	 */
	final MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			LG.d(TAG, "onVideoSizeChanged, width:" + width + ", height:" + height);
			if(videoRangeListener != null) {
				videoRangeListener.onRange(SystemPlayer.this, mVideoView, width, height);
			}
			if (mVideoView != null) {
				mVideoView.onVideoSizeChanged(SystemPlayer.this, width, height);
			}
			if(mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(SystemPlayer.this, width, height);
			}
		}
	};
	
	final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()  {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LG.e(TAG, "onError, what:" + what + ", extra:" + extra);
			errorTypeInfo(what, extra);
			reset();
			boolean ret = true;
			if (mOnErrorListener != null) {
				ret = mOnErrorListener.onError(SystemPlayer.this, what, extra, 0);
			}
			return ret;
		}
	};
	
	/**
	 * Only logs. what is matched against MediaPlayer error constants, and extra against
	 * MediaPlayer info constants.
	 */
	private void errorTypeInfo(int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	        LG.e(TAG, "errorTypeInfo MEDIA_ERROR_UNKNOWN");
			break;
	    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
	        LG.e(TAG, "errorTypeInfo MEDIA_ERROR_SERVER_DIED");
			break;
	    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
	        LG.e(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
	        LG.e(TAG, "errorTypeInfo MEDIA_ERROR_IO");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
	        LG.e(TAG, "errorTypeInfo MEDIA_ERROR_MALFORMED");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
	        LG.e(TAG, "errorTypeInfo MEDIA_ERROR_TIMED_OUT");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
	        LG.e(TAG, "errorTypeInfo MEDIA_ERROR_UNSUPPORTED");
			break;
	    default:
	    	LG.e(TAG, "errorTypeInfo MEDIA WHAT DEFAULT");
			break;
	    }
	    
		switch (extra) {
	    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
	        LG.e(TAG, "errorTypeInfo MEDIA_INFO_BAD_INTERLEAVING");
	        break;
	    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	        LG.e(TAG, "errorTypeInfo MEDIA_INFO_BUFFERING_END");
			break;
	    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
	        LG.e(TAG, "errorTypeInfo MEDIA_INFO_NOT_SEEKABLE");
			break;
	    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
	        LG.e(TAG, "errorTypeInfo MEDIA_INFO_METADATA_UPDATE");
			break;
	    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
	        LG.e(TAG, "errorTypeInfo MEDIA_INFO_VIDEO_TRACK_LAGGING");
			break;
	    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
	        LG.e(TAG, "errorTypeInfo MEDIA_INFO_VIDEO_RENDERING_START");
			break;
	    case MediaPlayer.MEDIA_INFO_UNKNOWN:
            LG.e(TAG, "errorTypeInfo MEDIA_INFO_UNKNOWN");
            break;
	    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
        	LG.e(TAG, "errorTypeInfo MEDIA_INFO_METADATA_UPDATE");
		    break;
	    default:
	    	LG.e(TAG, "errorTypeInfo MEDIA EXTRA DEFAULT");
	        break;
	    }
	}

	/**
	 * Reports a fixed what/extra pair after reset, with 0 as the last argument.
	 */
	private void playerError() {
		reset();
		if (mOnErrorListener != null) {
			LG.e(TAG, "playerError YoukuMediaPlayerConstants.Error.ERR_OPEN_TIMEOUT.");
			mOnErrorListener.onError(SystemPlayer.this, 2097156, -1004, 0);
		}
	}

	/**
	 * Unlike playerError, this does not reset. It reports a fixed code pair and leaves recovery to
	 * the listener.
	 */
	private void bufferingTimeoutError() {
		LG.e(TAG, "bufferingTimeoutError YoukuMediaPlayerConstants.Error.ERR_NETWORK_ERROR.");
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(SystemPlayer.this,
					2097154, 10000, 0);
		}
	}
	
	@Override
	public void setAudioStreamType(int streamtype) {
		mMediaPlayer.setAudioStreamType(streamtype);
	}
	
	/**
	 * Volatile because the prepareAsync retry thread polls it.
	 */
	volatile boolean mIsDataSeted = false;
	
	@Override
	public void setDataSource(String path, int startPos, int videoType, int decodeType) throws IllegalArgumentException, IllegalStateException, IOException {
		LG.d(TAG, "SystemPlayer path::: " + path + ",startPos:" + startPos + ",videoType:" + videoType + ",decodeType:" + decodeType);
		try {
			isP2P = false;
			mIsDataSeted = false;
			if(path.indexOf("m3u8") != -1) {
				LG.d(TAG, "local path:::" + path);
				AppContext.getInstance();
				String cookie = PlayerSettings.getUserCookie(AppContext.getContext());
				if (!TextUtils.isEmpty(cookie)) {
					if(cookie.endsWith(";")) {
						cookie = cookie.substring(0, cookie.length() - 1); // cookie串最后字段是";"号
					}
				}
				LG.d(TAG, "local cookie:::" + cookie);
				String p2pAddr = path; 
				// Live streams use the live P2P switch and address. Everything else uses the VOD
				// ones.
				if(PlayerManager2.getInstance().isLiveType() && !path.startsWith("http://127.0.0.1")) {
					if(PlayerUACheckUtils.isStartP2PLive()) {
						p2pAddr  = P2PAcceleraterUtils.p2pAccGetPCDNAddressLive(path);
						isP2P = true;
				        LG.d(TAG, "start p2pacclive local p2pAddr : " + p2pAddr);
				        LG.dd(TAG, true, "start p2pacc  live isP2P : " + isP2P);
					}
				} else if(PlayerUACheckUtils.isStartP2PVod() && !path.startsWith("http://127.0.0.1")) {
					p2pAddr  = P2PAcceleraterUtils.p2pAccGetPCDNAddressVod(path);
					isP2P = true;
			        LG.d(TAG, "start p2paccvod local p2pAddr : " + p2pAddr);
			        LG.dd(TAG, true, "start p2pacc  vod isP2P : " + isP2P);
				}
				if(isP2P) {
					Track.isp2p = 1;
				} else {
					Track.isp2p = 0;
				}
				// setDataSource(Context, Uri, Map) with headers exists only from API 14. Older
				// devices get the cookie appended to the address as a query field.
				if (Build.VERSION.SDK_INT < 14) {
					if (!TextUtils.isEmpty(cookie)) {
						p2pAddr += "&" + "cookie=" + Util.URLEncoder(cookie);
					}
					LG.d(TAG, "version < 14 local cookie play path:::"
							+ p2pAddr);
					mMediaPlayer.setDataSource(p2pAddr);
				} else {
					LG.d(TAG, "version >= 14 local play path:::" + p2pAddr);
					HashMap<String, String> header = new HashMap<String, String>();
					// The Cookie header is added even when the cookie is empty.
					header.put("Cookie", cookie);
					Uri uri = Uri.parse(p2pAddr);
					mMediaPlayer.setDataSource(AppContext.getContext(), uri, header);
				}
			} else {
				LG.d(TAG, "not m3u8 file, local path:" + path);
				mMediaPlayer.setDataSource(path);
			}
			// These flags are set only when no exception was thrown. On failure mIsDataSeted stays
			// false, mIsReseted keeps its old value, and the exception goes on to the caller
			// (startPlay reports it as an open error).
			mIsReseted = false;
			mIsDataSeted = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			LG.e(TAG, "IllegalArgumentException" + e.getMessage());
			throw e;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			LG.e(TAG, "IllegalStateException" + e.getMessage());
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			LG.e(TAG, "IOException" + e.getMessage());
			throw e;
		}
		mStartPos = startPos;
	}
	
	@Override
	public void setVolume(Float leftVolume, Float rightVolume) {
		mMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	@Override
	public void play(String uri, int start, int videoType, boolean isAsync,
			int decodeType, ArrayList<?> list)
			throws IllegalArgumentException, IllegalStateException, IOException {
		this.mUri = uri;
		this.mStart = start;
		this.mVideoType = videoType;
		this.mDecodeType = decodeType;
		this.isAsync = isAsync;
		this.mSegList = list;
		needStart = true;
		if (mMode == MODE_VIDEO) {
			boolean isVr = getVideoIsVr(); // 每次都需要判断
			if(isVr) {
				if(mVideoTexture != null) {
					mVideoTexture.stop();
					mVideoTexture = null;
				}
				if (this.mVideoView != null) {
					this.mVideoView.getHolder().getSurface().release();
				}
				this.mVideoView = null;
			}
			SystemVideoView sv = new SystemVideoView(AppContext.getContext());
			LG.d(TAG, "surfaceview instance : " + sv.toString());
			sv.getHolder().addCallback(mSHCallback);
			mVideoView = sv;
			if (mOnVideoViewBuildListener != null) {
				mOnVideoViewBuildListener.onBuild(sv);
			}
		} else {
			startPlay();
		}
	}

	/**
	 * Each step must succeed in order: new MediaPlayer, data source, display, stream type,
	 * screen-on, prepare. Any of the three caught exceptions leaves success false, which resets
	 * the player and reports a fixed open-error pair.
	 */
	void startPlay() {
		init();
		boolean success = false;
		preparedMsgHasSend = false;
		try {
			setDataSource(mUri, mStart, mVideoType, mDecodeType);
			if (mMode == MODE_VIDEO) {
				// Relies on play() having set mVideoView in video mode.
				setDisplay(mVideoView.getHolder());
			}
			setAudioStreamType(AudioManager.STREAM_MUSIC);
			setScreenOnWhilePlaying(getIsKeep());
			if (isAsync) {
				prepareAsync(mStart);
			} else {
				prepare(mStart);
			}
			success = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			LG.e(TAG, "startPlay IllegalArgumentException : " + e.getMessage());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			LG.e(TAG, "startPlay IllegalStateException : " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			LG.e(TAG, "startPlay IOException :  " + e.getMessage());
		}
		
		if (!success) {
			reset();
			if (mOnErrorListener != null) {
				LG.e(TAG, "startPlay YoukuMediaPlayerConstants.Error.ERR_OPEN_IO. ");
				mOnErrorListener.onError(SystemPlayer.this,
						2097155, -1, 0);
			}
		}
	}
	
	@Override
	public void driftVrVideoOrientation(int key, float move) {
		if(mVideoView != null) {
			mVideoView.changeVideoOrientation(key, move);
		}
	}
	
	@Override
	public void driftVrVideoOrientationByDegree(int key, float degree) {
		if(mVideoView != null) {
			mVideoView.changeVideoOrientationByDegree(key, degree);
		}
	}

	@Override
	public boolean isVrReseted() {
		if(mVideoView != null) {
			return mVideoView.isVrReseted();
		}
		return false;
	}

	@Override
	public void resetVrVideoPositioin() {
		if(mVideoView != null) {
			mVideoView.resetVrVideoPositioin();
		}
	}

	@Override
	public int getVolume() {
		// Always 0. The volume is never read back from MediaPlayer.
		return 0;
	}

	@Override
	public void setOnScreenKeep(boolean isKeep) {
		this.isKeep = isKeep;
		setScreenOnWhilePlaying(isKeep);
	}
	
	private SystemVideoView mVideoView;

	@Override
	public void switchDefintionVideo(String url) {
		if (mOnSwitchDefitionListener != null) {
			mOnSwitchDefitionListener.switchDefition((false), getCurrentPosition());
		}
	}

	@Override
	public void setVrVideoDrift(float offset) {
		if(mVideoView != null) {
			mVideoView.setVrVideoDrift(offset);
		}
	}
	
	/**
	 * Example: the surface is destroyed at 42000 ms, so mStart = 42000 and needStart = false. A
	 * later start() sets needStart. The next surfaceCreated runs startPlay, and onPrepared seeks
	 * to 42000.
	 */
	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LG.d(TAG, "surfaceDestroyed");
			mStart = getCurrentPosition();
			needStart = false;
			if (surfaceHolderCallback != null) {
				surfaceHolderCallback.surfaceDestroyed(holder);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LG.d(TAG, "surfaceCreated");
			if (needStart) {
				startPlay();
			}
			if (surfaceHolderCallback != null) {
				surfaceHolderCallback.surfaceCreated(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			LG.d(TAG, "surfaceChanged, width:" + width + ", height:" + height);
			// A VR video with a texture only resizes the texture. Otherwise the display is
			// re-bound, and any failure is only printed.
			if(getVideoIsVr() && mVideoTexture != null) {
				mVideoTexture.setSurfaceSize(width, height);
			} else {
				try {
					if(mMediaPlayer != null) {
						mMediaPlayer.setDisplay(holder);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (surfaceHolderCallback != null) {
				surfaceHolderCallback.surfaceChanged(holder, format, width,
						height);
			}
		}
	};

}

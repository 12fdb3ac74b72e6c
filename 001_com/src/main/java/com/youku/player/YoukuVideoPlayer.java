/*
 * Wraps the shared PlayerManager2 singleton in a facade that a host app drives with play, pause,
 * stop, seek, definition and language calls, and passes playback events, errors and data-loading
 * results on to listeners the host supplies. Dispatcher events reach a forwarder, which routes
 * state changes into playEventPEMsgChanged and routes index-stop or completion events into the
 * vvBegin/vvEnd helpers. Those helpers share mIsSendVV and the user-override flags:
 * realSendVVBeginData sends only while mIsSendVV is false and then sets it, and realSendVVEndData
 * sends only while it is true and then clears it. A data source is created lazily by
 * ensureDatasource and wired to adapters that hold this player weakly, and release clears the
 * registrations and static hooks. The static initialization methods feed AppContext.init with the
 * play parameters that init later reads.
 */
package com.youku.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.NetworkUtil;
import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.common.CrashReporter;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.Attachment;
import com.youku.player.entity.PauseAdvertShowParams;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.AdvertShow;
import com.youku.player.manager.AdvertType;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.GleanManager;
import com.youku.player.manager.MiddleAdvertManager;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.PlayEvent;
import com.youku.player.manager.PlayEventDispatcher;
import com.youku.player.manager.PlayInfo;
import com.youku.player.manager.PlayerManager;
import com.youku.player.manager.PlayerManager2;
import com.youku.player.manager.Subtitle;
import com.youku.player.manager.VideoPlayType;
import com.youku.player.manager.datasource.DataSourceListener;
import com.youku.player.manager.datasource.PlayItemConverter;
import com.youku.player.manager.datasource.PlayItemListener;
import com.youku.player.manager.datasource.PlayerDataSource;
import com.youku.player.manager.datasource.PlayerDataSource2;
import com.youku.player.manager.datasource.PlaylistListener;
import com.youku.player.player.BasePlayer;
import com.youku.player.player.SystemPlayer;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.player.statis.advert.CookieCallback;
import com.youku.player.statis.data.PlayHeartStatis;
import com.youku.player.statis.data.TrackYoukuStatis;
import com.youku.player.statis.vv.Track;
import com.youku.player.statis.vv.Track4AD;
import com.youku.player.utils.PackageUtils;
import com.youku.player.utils.ProcessUtils;
import com.youku.player.utils.SystemInfo;
import com.youku.player.widget.AdvertViewHelper;
import com.youku.player.widget.PauseAdvertView;
import com.youku.player.widget.VideoView;
import com.youku.player.widget.YoukuScreenView;
import com.youku.service.acc.AcceleraterLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Instances share the PlayerManager2 singleton and several static fields of ReleaseConfig,
 * PlayerSettings, BasePlayer and Track, so a setting changed through one instance affects every
 * other instance.
 */
public class YoukuVideoPlayer {

	private ViewGroup mScreenViewParent;

	/**
	 * WeakReference 用于防止外层持有的 Context 不能释放的问题
	 */
	private WeakReference<Context> mWeakContext;
	private static final String TAG = "YoukuVideoPlayer";
	/**
	 * Holds the PlayerManager2 singleton set in init. Many public methods, such as play, seek and
	 * getCurrentPosition, call it without a null check, so they need it non-null. release sets it
	 * to null only inside its data-source branch.
	 */
	protected PlayerManager mPlayerControl;
	private YoukuScreenView mScreenView;
	private PlayerMonitor mPlayerMonitor;
	private PlayItemListener mPlayItemListener;
	private PlayerDataRequest mPlayDataRequestLilstener;
	protected PlayerDataSource mDataSource;
	private VideoStateListener mVideoStateListener = null;
	private ExtraParamsListener mExtraParamsListener;
	private PlaylistListener playlistListener;
	/**
	 * True between a sent vvBegin and the matching vvEnd. The two override setters also write it
	 * directly: true from setVVBeginIsSendByUser clears it, and true from setVVEndIsSendByUser
	 * sets it.
	 */
	private boolean mIsSendVV;
	private String vvFrom = "";
	/**
	 * Incremented on every vvBegin that realSendVVBeginData actually sends. getFromNo returns it
	 * when the extra-params listener gives no positive number.
	 */
	private int vvFromNo = 0;
	/**
	 * Set by a successful changeDefinition so that the re-prepare caused by the switch neither
	 * resets Track nor sends a new vvBegin. It is cleared once the next prepared state has been
	 * handled.
	 */
	boolean isVideoQualityChangedByUser = false;
	/**
	 * Same role as the quality flag for a successful changeLanguage. The prepared state reports
	 * onLanguageChanged(1) before clearing it.
	 */
	boolean isVideoLanguageChangedByUser = false;
	// first play video.
	private boolean isFirstPlayVideo = true;
	// 记录vvBegin是否已经发送
	private boolean vvBeginIsSend;
	// 记录vvEnd是否已经发送
	private boolean vvEndIsSend;

	/**
	 * Stays true after the first call to setVVBeginIsSendByUser. From then on the begin helpers
	 * send only while vvBeginIsSend is true; otherwise they only call Track.play so that timing
	 * continues.
	 */
	private boolean isSendVVBeginByUser = false;
	// 是否由外部定制发送vvEnd
	private boolean isSendVVEndByUser = false;

	/**
	 * False from the ad-start event to the ad-complete event. While it is false, the preparing
	 * state does not reset and restart Track, so ad playback does not start a new content timing.
	 */
	private boolean isAdPlayComplete = true;
	/**
	 * Last countdown value received from the countdown event, zeroed at ad start and ad end.
	 * setPlayerIsSmall replays it to the screen view only when it is positive.
	 */
	private int adPlayCountDownTime = 0;

	private DataSourceListener mPlayListType = null;

	/**
	 * Set by notifyError when a load fails with code 4006, and cleared by stop and release.
	 * Without play info, realSendVVBeginBack sends its -998 begin only while this flag is true.
	 */
	private boolean vvPlayInfoIsEmpty = false;

	/**
	 * Registered with PlayEventDispatcher in init and removed in release. It is the only path by
	 * which dispatcher events reach this instance.
	 */
	private PlayEvent.PlaybackEventListener mOnEventListener;

	/**
	 * Keeps only the application context, so an Activity passed in is not retained by this player.
	 */
	public YoukuVideoPlayer(Context context) {
		mWeakContext = new WeakReference<Context>(context.getApplicationContext());
		init();
	}

	private void init() {
		LG.dd(TAG, true, "player_sdk_info|2.1.0.620|" + SystemInfo.getDeviceModel() + "|" + AppContext.getInstance().playParams.GUID);
		// The manager is a process-wide singleton, so the context set here replaces the one set by
		// any earlier instance.
		mPlayerControl = PlayerManager2.getInstance();
		mPlayerControl.setContext(getWeakContext());

		// Without this registration no monitor callbacks, state-listener callbacks or vv
		// statistics would fire for this instance.
		mOnEventListener = new PlayEventForwarder(this);
		PlayEventDispatcher.getInstance().addPlaybackListener(mOnEventListener);

		// Installs the TrackExtraParams provider that Track queries for sid, vid, position, from
		// and extra fields when it builds its statistics.
		initStatisticsParameter();

		PlayerUACheckUtils.isSupportYoukuPlayerInit = false;

		AcceleraterLauncher.startAcc(getWeakContext());
	}

	/**
	 * Falls back to AppContext's context once the weak reference has been cleared. Callers
	 * therefore get a context whenever either source has one.
	 */
	private Context getWeakContext() {
		Context c = mWeakContext.get();
		return c == null ? AppContext.getContext() : c;
	}

	/**
	 * 设置是vr播放还是普通播放
	 * @param isVr
	 */
	public void setIsVrVideo(boolean isVr) {
		// Writes a static ReleaseConfig flag, so the choice applies to every player in the
		// process, not only to this instance.
		if (isVr) {
			ReleaseConfig.PLAYER_VR_DECODE_TYPE_SYSTEM = true;
		} else {
			ReleaseConfig.PLAYER_VR_DECODE_TYPE_SYSTEM = false;
		}
	}

	/**
	 * 客户端接受的各种回调和提示
	 * 
	 * @param playerMonitor
	 */
	public void setPlayerMonitor(PlayerMonitor playerMonitor) {
		this.mPlayerMonitor = playerMonitor;
	}

	/**
	 * 设置数据请求的监听器，需要在setDataSource之前设置
	 * 
	 * @param playerDataRequest
	 */
	public void setPlayerDataRequest(PlayerDataRequest playerDataRequest) {
		this.mPlayDataRequestLilstener = playerDataRequest;
	}

	/**
	 * 监听器，请求到单个视频对象
	 */
	public void setPlayerItemListener(PlayItemListener playItemListener) {
		mPlayItemListener = playItemListener;
	}

	public void setVideoStateListener(VideoStateListener videoStateListener) {
		mVideoStateListener = videoStateListener;
	}

	public void setExtraParamsListener(ExtraParamsListener exrtraParamsListener) {
		mExtraParamsListener = exrtraParamsListener;
	}

	public void setPlayListTyep(DataSourceListener listType) {
		mPlayListType = listType;
	}

	/**
	 * The callback lives in a static field of BasePlayer, so the last caller wins for all
	 * instances. release sets it back to null.
	 */
	public void setSurfaceHolderCallback(SurfaceHolder.Callback callback) {
		if (BasePlayer.surfaceHolderCallback != null) {
			BasePlayer.surfaceHolderCallback = null;
		}
		BasePlayer.surfaceHolderCallback = callback;
	}

	public void setPreloadCallback(PreloadCallback preloadCallback) {
		PlayerManager2.getInstance().setPreloadCallback(preloadCallback);
	}

	/**
	 * Casts the screen's surface view to VideoView. Any other surface type throws
	 * ClassCastException, which is caught and printed, and the flag stays unchanged.
	 */
	public void setIgnoreDestroy(boolean ignore) {
		try {
			if (mScreenView != null) {
				LG.d(TAG, "setIgnoreDestroy ignore : " + ignore);
				((VideoView) mScreenView.getSurfaceView()).setIgnoreDestroy(ignore);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LG.e(TAG, "setIgnoreDestroy Exception : " + e.getMessage());
		}
	}

	/**
	 * Returns false when there is no screen view, and also when the cast or the call throws.
	 */
	public boolean getIgnoreDestroy() {
		try {
			if (mScreenView == null) {
				return false;
			}
			return ((VideoView) mScreenView.getSurfaceView()).getIgnoreDestroy();
		} catch (Exception e) {
			e.printStackTrace();
			LG.e(TAG, "getIgnoreDestroy Exception : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Turns numeric event codes from the dispatcher into monitor and state-listener callbacks and
	 * into vv and ad statistics steps. Codes not listed in the switch are ignored.
	 */
	static class PlayEventForwarder implements PlayEvent.PlaybackEventListener {
		private YoukuVideoPlayer player;

		public PlayEventForwarder(YoukuVideoPlayer player) {
			this.player = player;
		}

		/**
		 * The null check on player guards this method only; the other callbacks in this class are
		 * reached with the same player reference.
		 */
		@Override
		public void onNotify(int event, int extraArg) {
			LG.d(TAG, "onNotify type : " + event + " HexType : " + Integer.toHexString(event) + " ,extra : " + extraArg);
			if (player == null) {
				return;
			}
			switch (event) {
			case 8388869:
				if (player.mPlayerControl == null) {
					return;
				}
				// Each time this event arrives, the duration, position and buffer position are
				// read fresh from the manager and passed to the monitor in the order played,
				// buffered, total.
				int totalTime = player.mPlayerControl.getDuration();
				int playedTime = player.mPlayerControl.getCurrentPosition();
				int bufferPosition = player.mPlayerControl.getBufferPosition();
				if (player.mPlayerMonitor != null) {
					player.mPlayerMonitor.onProgressUpdated(playedTime, bufferPosition, totalTime);
				}
				break;
			// These three event codes all close the current view through sendVVEndOnPlayIndexStop,
			// which still respects the user-override vvEnd flags.
			case 8388615:
				player.sendVVEndOnPlayIndexStop();
				break;
			case 8388616:
				player.sendVVEndOnPlayIndexStop();
				break;
			case 8388617:
				player.sendVVEndOnPlayIndexStop();
				break;
			case 8388628:
				// Track.isCompleted is set before the vvEnd helper runs. The monitor is notified
				// next, and then the state listener with the current item; the listener call is
				// skipped when no data source exists.
				Track.isCompleted = true;
				player.sendVVEndOnComplete();
				if (player.mPlayerMonitor != null) {
					player.mPlayerMonitor.onComplete();
				}
				if (player.mVideoStateListener != null) {
					if (player.mDataSource != null) {
						player.mVideoStateListener.onListPlayOver(player.mDataSource.getCurrentPlayItem());
					}
				}
				break;
			case 8388867:
				if (player.mPlayerMonitor != null) {
					player.mPlayerMonitor.onSkipHeader(extraArg);
				}
				break;
			case 8388868:
				if (player.mPlayerMonitor != null) {
					player.mPlayerMonitor.onSkipTail(extraArg);
				}
				break;
			case 8388629:
				if (player.mPlayerMonitor != null && player.mDataSource != null) {
					// The monitor receives the current item converted to a PlayItemBuilder, while
					// the state listener receives the raw item.
					player.mPlayerMonitor.onPlayOver(PlayItemConverter.toBuilder(player.mDataSource.getCurrentPlayItem()));
				}
				if (player.mVideoStateListener != null && player.mDataSource != null) {
					player.mVideoStateListener.onOver(player.mDataSource.getCurrentPlayItem());
				}
				break;
			case 8388865:
				player.playEventPEMsgChanged();
				break;
			case 8388631:
				if (player.mPlayerMonitor != null) {
					player.mPlayerMonitor.onSeekComplete();
				}
				break;
			case 8388881:
				// extraArg is matched against VideoPlayType ordinals. Any value other than the
				// CANNOT_TRY or TRY ordinal falls back to VIDEO_NORMAL; an extraArg of -1, for
				// example, can match no ordinal and yields VIDEO_NORMAL.
				VideoPlayType playType = VideoPlayType.VIDEO_NORMAL;
				if (extraArg == VideoPlayType.VIDEO_CANNOT_TRY.ordinal()) {
					playType = VideoPlayType.VIDEO_CANNOT_TRY;
				} else if (extraArg == VideoPlayType.VIDEO_TRY.ordinal()) {
					playType = VideoPlayType.VIDEO_TRY;
				} else {
					playType = VideoPlayType.VIDEO_NORMAL;
				}

				if (player.mPlayerMonitor != null) {
					player.mPlayerMonitor.onVideoType(playType);
				}
				break;
			case 8388871:
				// Starts quality-change timing only when changeDefinition returned true. The
				// prepared state later ends this timing and clears the flag.
				if (player.isVideoQualityChangedByUser) {
					Track.onChangeVideoQualityStart();
				}
				break;
			case 8388873:
				// Ad start marks ads incomplete so that preparing skips the Track reset, zeros the
				// countdown and restarts Track4AD. extraArg 0, 1 and 2 map to pre, mid and back
				// ads for the monitor; any other value notifies nothing.
				player.isAdPlayComplete = false;
				player.adPlayCountDownTime = 0;
				Track4AD.init();
				Track4AD.start();
				if (TrackYoukuStatis.canDataStatis()) {
					TrackYoukuStatis.adPlayStart(false, (ArrayList<String>) AdvertManager.getInstance().getAdvertPlayUrls());
				}

				if (player.mPlayerMonitor != null) {
					if (extraArg == 0) {
						player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_PRE, AdvertShow.AD_SHOW_START);
					} else if (extraArg == 1) {
						player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_MID, AdvertShow.AD_SHOW_START);
					} else if (extraArg == 2) {
						player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_BACK, AdvertShow.AD_SHOW_START);
					}
				}
				break;
			case 8388627:
				// Mirrors ad start. It marks ads complete, zeros the countdown, reports ad end to
				// statistics and tells the screen view the countdown finished. The same 0, 1, 2
				// mapping is used, here with AD_SHOW_COMPLETE.
				player.isAdPlayComplete = true;
				player.adPlayCountDownTime = 0;

				if (TrackYoukuStatis.canDataStatis()) {
					TrackYoukuStatis.adPlayEnd(true, (ArrayList<String>) AdvertManager.getInstance().getAdvertPlayUrls());
				}

				if (player.mScreenView != null) {
					player.mScreenView.updateCountDownComplete();
				}

				if (player.mPlayerMonitor != null) {
					if (extraArg == 0) {
						player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_PRE, AdvertShow.AD_SHOW_COMPLETE);
					} else if (extraArg == 1) {
						player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_MID, AdvertShow.AD_SHOW_COMPLETE);
					} else if (extraArg == 2) {
						player.mPlayerMonitor.onAdvertPlay(AdvertType.ADVERT_BACK, AdvertShow.AD_SHOW_COMPLETE);
					}
				}
				break;
			case 8388640:
				if (player.mPlayerMonitor != null) {
					player.mPlayerMonitor.onMidAdvertWillPlay();
				}
				break;
			case 8388632:
				if (player.mPlayerMonitor != null) {
					player.mPlayerMonitor.onShowPauseAdvert();
				}
				break;
			case 8388633:
				if (player.mPlayerMonitor != null) {
					player.mPlayerMonitor.onDismissPauseAdvert();
				}
				break;
			case 8388872:
				// Stores the value first so that setPlayerIsSmall can redraw the countdown later
				// without waiting for another event.
				player.adPlayCountDownTime = extraArg;
				player.adUpdateCountDown(event, extraArg);
				break;
			default:
				break;
			}
		}

		/**
		 * Maps the error type to a PlayerError and, for the filesystem and network types only,
		 * maps arg1 to a PlayerErrorInfo; arg2 is only logged. An arg1 with no match keeps
		 * PE_INFO_UNKNOW: a network error with arg1 = 502, for example, reports NETWORK with
		 * PE_INFO_UNKNOW.
		 */
		@Override
		public void onError(int type, int arg1, int arg2) {
			LG.e(TAG, "onError, type : " + type + " ,arg1 : " + arg1 + " ,arg2 : " + arg2);
			PlayerError error = PlayerError.UNKNOWN;
			PlayerErrorInfo info = PlayerErrorInfo.PE_INFO_UNKNOW;

			switch (type) {
			case 8454144:
				error = PlayerError.UNKNOWN;
				break;
			case 8454145:
				error = PlayerError.INTERNAL;
				// This is the only error type that sends a vvBegin. It uses play code -996 through
				// sendVVBeginWhenOnError, which still honours the user-override flags and the
				// mIsSendVV guard.
				player.sendVVBeginWhenOnError();
				break;
			case 8454150:
				error = PlayerError.NO_SUPPORT;
				info = PlayerErrorInfo.PE_PLAYER_UNSUPPORT;
				break;
			case 8454147:
				error = PlayerError.FILESYSTEM;
				// arg1 values 0 to 5 select specific open failures, and 0 or anything else is
				// reported as unknown.
				if (arg1 == 0) {
					info = PlayerErrorInfo.PE_INFO_UNKNOW;
				} else if (arg1 == 1) {
					info = PlayerErrorInfo.PE_OPEN_VIDEO_FORMAT_ERROR;
				} else if (arg1 == 2) {
					info = PlayerErrorInfo.PE_OPEN_DATA_READ_ERROR;
				} else if (arg1 == 3) {
					info = PlayerErrorInfo.PE_OPEN_DATA_READ_TIMEOUT;
				} else if (arg1 == 4) {
					info = PlayerErrorInfo.PE_OPEN_NO_DATA;
				} else if (arg1 == 5) {
					info = PlayerErrorInfo.PE_OPEN_HARDWARE_ERROR;
				} else {
					info = PlayerErrorInfo.PE_INFO_UNKNOW;
				}
				break;
			case 8454146:
				error = PlayerError.NETWORK;
				if (arg1 == 1) {
					info = PlayerErrorInfo.PE_HTTP_1_CONNECT_RESET;
				} else if (arg1 == 2) {
					info = PlayerErrorInfo.PE_HTTP_2_CONNECT_TIMEOUT;
				} else if (arg1 == 10) {
					info = PlayerErrorInfo.PE_HTTP_10_OPEN_ERROR;
				} else if (arg1 == 20) {
					info = PlayerErrorInfo.PE_HTTP_20_DEMUXER_TIMEOUT;
				} else if (arg1 == 25) {
					info = PlayerErrorInfo.PE_HTTP_25_SLICE_READ_ERROR;
				} else if (arg1 == 30) {
					info = PlayerErrorInfo.PE_HTTP_30_IO_ERROR;
				} else if (arg1 == 100) {
					info = PlayerErrorInfo.PE_HTTP_100_CONTINUE;
				} else if (arg1 == 301) {
					info = PlayerErrorInfo.PE_HTTP_301_MOVED_PERMANENTLY;
				} else if (arg1 == 302) {
					info = PlayerErrorInfo.PE_HTTP_302_FOUND;
				} else if (arg1 == 304) {
					info = PlayerErrorInfo.PE_HTTP_304_NOT_MODIFIED;
				} else if (arg1 == 307) {
					info = PlayerErrorInfo.PE_HTTP_307_TEMPORARY_REDIRECT;
				} else if (arg1 == 400) {
					info = PlayerErrorInfo.PE_HTTP_400_BAD_REQUEST;
				} else if (arg1 == 401) {
					info = PlayerErrorInfo.PE_HTTP_401_UNAUTHORIZED;
				} else if (arg1 == 403) {
					info = PlayerErrorInfo.PE_HTTP_403_FORBIDDEN;
				} else if (arg1 == 404) {
					info = PlayerErrorInfo.PE_HTTP_404_NOT_FOUND;
				} else if (arg1 == 410) {
					info = PlayerErrorInfo.PE_HTTP_410_GONE;
				} else if (arg1 == 500) {
					info = PlayerErrorInfo.PE_HTTP_500_INTERNAL_SERVER_ERROR;
				} else if (arg1 == 501) {
					info = PlayerErrorInfo.PE_HTTP_501_NOT_IMPLEMENTED;
				} else if (arg1 == 10000) {
					info = PlayerErrorInfo.PE_HTTP_BUFFER_TIME_OUT;
				}else if(arg1 == -1004){
					info = PlayerErrorInfo.PE_HTTP_PREPAREASYNC_TIME_OUT;
				}
				break;
			default:
				error = PlayerError.UNKNOWN;
				info = PlayerErrorInfo.PE_INFO_UNKNOW;
				break;
			}

			LG.saveRecord("onError", "type:" + type + "|arg1:" + arg1 + "|arg2:" + arg2 + "|playerError:" + error.toString() + "|info:" + info.toString());

			LG.e(TAG, "onError, error : " + error + " ,info : " + info);
			if (player != null && player.mPlayerMonitor != null) {
				// The monitor always receives null as the third argument from this path.
				player.mPlayerMonitor.onError(error, info, null);
			}
			if (player != null && player.mVideoStateListener != null) {
				if (player.mDataSource != null) {
					player.mVideoStateListener.onError(player.mDataSource.getCurrentPlayItem());
				}
			}
		}

		@Override
		public void onPlaybackResult(boolean current, int userAction, int result) {
			if (player.mPlayerMonitor != null) {
				player.mPlayerMonitor.onDecodeChanged(current, userAction, result);
			}
		}

		@Override
		public void onBufferState(int type, boolean isSystem, int progress) {
			if (player != null && player.mPlayerMonitor != null) {
				player.mPlayerMonitor.onBuffering(type, isSystem, progress);
			}
		}

		@Override
		public void onBufferingSize(int size) {
			if (player != null && player.mPlayerMonitor != null) {
				player.mPlayerMonitor.onBufferingSize(size);
			}
		}
	}

	/**
	 * Passes the event code, the countdown value and the current playback position to the screen
	 * view; the position is 0 once the manager is gone. Does nothing without a screen view.
	 */
	private void adUpdateCountDown(int event, int extraArg) {
		if (mScreenView != null) {
			int playedTime = mPlayerControl != null ? mPlayerControl.getCurrentPosition() : 0;
			mScreenView.updateCountDown(event, extraArg, playedTime);
		}
	}

	/**
	 * Reads the manager's current state instead of taking it from the event. It then drives
	 * tracking, vv sends, heartbeat statistics and listener callbacks for each of five state
	 * codes; any other state is ignored.
	 */
	private void playEventPEMsgChanged() {
		if (mPlayerControl == null) {
			LG.e(TAG, "playEventPEMsgChanged PlayerControl is null.");
			return;
		}
		int state = mPlayerControl.getState();
		LG.d(TAG, "playEventPEMsgChanged, state: " + state + " HexState : " + Integer.toHexString(state));

		switch (state) {
		case 8912896:
			// Track is reset and restarted only for a fresh prepare: not while an ad is
			// unfinished, and not when a quality or language switch caused the re-prepare. A
			// switch therefore keeps the running view's timing.
			if (isAdPlayComplete && !isVideoQualityChangedByUser && !isVideoLanguageChangedByUser) {
				Track.init();
				Track.play();
			}

			if (mPlayerMonitor != null) {
				mPlayerMonitor.onPreparing();
			}
			break;
		case 8912897:

			// Heartbeat statistics start only when no pre-roll ad is showing and statistics are
			// enabled. The stop state stops the heartbeat under the same two conditions.
			if (mPlayerControl != null && !mPlayerControl.isPreAdShowing() && TrackYoukuStatis.canDataStatis()) {
				PlayHeartStatis.getInstance().setPlayerControl(mPlayerControl);
				PlayHeartStatis.getInstance().startPlayHeart();
			}
			// The P2P version recorded on Track comes from the VOD or the live accelerator, chosen
			// by the manager's live flag. When neither check applies, Track.p2pVersion keeps its
			// previous value.
			if (PlayerUACheckUtils.isStartP2PVod() && !PlayerManager2.getInstance().isLiveType()) {
				Track.p2pVersion = P2PAcceleraterUtils.p2pAccGetVersionVod();
			}
			if (PlayerUACheckUtils.isStartP2PLive() && PlayerManager2.getInstance().isLiveType()) {
				Track.p2pVersion = P2PAcceleraterUtils.p2pAccGetVersionLive();
			}

			// Reports a completed definition switch with code 1. changeDefinition already reported
			// 0 or -1 when the switch was requested, so the monitor sees two calls for one switch.
			if (isVideoQualityChangedByUser && mPlayerMonitor != null) {
				mPlayerMonitor.onDefinitionChanged(1);
			}

			((PlayerManager2) mPlayerControl).updateTrackStartPosition();
			// 改变清晰度结束
			if (isVideoQualityChangedByUser) {
				Track.onChangVideoQualityEnd();
			}

			if (mPlayerControl.isPreAdShowing()) {
				Track4AD.onFirstFrameLoaded();
			}

			// Must run before the quality and language flags are cleared below.
			// realSendVVBeginData refuses to send while either flag is set, which is what stops a
			// switch from starting a second view.
			sendVVBeginOnPrepared();

			if (isVideoQualityChangedByUser) {
				isVideoQualityChangedByUser = false;
			}
			// The language switch is reported as finished with code 1, and the flag is then
			// cleared so later prepares behave normally.
			if (isVideoLanguageChangedByUser) {
				if (mPlayerMonitor != null) {
					mPlayerMonitor.onLanguageChanged(1);
				}
				isVideoLanguageChangedByUser = false;
			}
			if (mPlayerMonitor != null) {
				mPlayerMonitor.onPrepared();
			}

			// The screen view's inner-test display is switched on only when the app-origin setting
			// read from PlayerSettings is true.
			if (mScreenView != null && PlayerSettings.getFromYOUKUCIBNAPP(NetworkUtil.context)) {
				mScreenView.setInnerTestShow();
			}
			break;
		case 8912898:
			// 广告播放中不统计正片播放
			boolean isAdvert = mPlayerControl.isAdShowing();
			if (!isAdvert) {
				Track.play();
				// Playback statistics need play info. Without it only Track.play and the listener
				// callbacks run for this state.
				PlayInfo playInfo = mPlayerControl.getPlayInfo();
				if (playInfo != null) {
					int quality = playInfo.getInt("quality");
					float streamCount = playInfo.streamCount;
					LG.d(TAG, "PE_STATE_PLAYING isFirstPlayVideo " + isFirstPlayVideo);
					// The first playing state after a start, or after the playEnd of a stop,
					// sends playStart; resumes send playContinue.
					if (isFirstPlayVideo) {
						// Formatted with a point in every locale, so a streamCount of 1.5 gives "1.50".
						TrackYoukuStatis.playStart(String.valueOf(playInfo.statusCode), String.valueOf(quality), String.format(Locale.US, "%.2f", streamCount));
						isFirstPlayVideo = false;
					} else {
						TrackYoukuStatis.playContinue(String.valueOf(playInfo.statusCode));
					}
				}
			}

			if (mPlayerMonitor != null) {
				mPlayerMonitor.onPlay();
			}
			if (mVideoStateListener != null) {
				if (mDataSource != null) {
					mVideoStateListener.onPlay(mDataSource.getCurrentPlayItem());
				}
			}
			break;
		case 8912899:
			// Pause tracking here is gated on isPreAdShowing, whereas the playing state above
			// gates on isAdShowing.
			isAdvert = mPlayerControl.isPreAdShowing();
			if (!isAdvert) {
				Track.pause();
				TrackYoukuStatis.playPause();
			}

			if (mPlayerMonitor != null) {
				mPlayerMonitor.onPause();
			}
			if (mVideoStateListener != null) {
				if (mDataSource != null) {
					mVideoStateListener.onPause(mDataSource.getCurrentPlayItem());
				}
			}
			break;
		case 8912900:
			// Ends playback statistics and re-arms isFirstPlayVideo, so the next playing state
			// sends playStart rather than playContinue.
			if (mPlayerControl != null && !mPlayerControl.isPreAdShowing() && TrackYoukuStatis.canDataStatis()) {
				TrackYoukuStatis.playEnd();
				isFirstPlayVideo = true;
				PlayHeartStatis.getInstance().stopPlayHeart();
			}

			if (mPlayerMonitor != null) {
				mPlayerMonitor.onStop();
			}
			if (mVideoStateListener != null) {
				if (mDataSource != null) {
					mVideoStateListener.onStop(mDataSource.getCurrentPlayItem());
				}
			}
			break;
		default:
			break;
		}
	}

	// 处理 vvBegin 的实际发送过程
	private void realSendVVBeginData(String defaultPlayCode) {
		// Sends a vvBegin for the current vid only when no view is open, no pre-roll ad is showing
		// and no user quality or language switch is pending. A non-empty defaultPlayCode replaces
		// the play info status code; after an internal error, for example, the code sent is
		// "-996". A missing manager or play info sends nothing and leaves the flags unchanged.
		if (mPlayerControl == null) {
			LG.e(TAG, "realSendVVBeginData don't send vv, mPlayerControl is null.");
			return;
		}
		PlayInfo playInfo = mPlayerControl.getPlayInfo();
		if (playInfo == null) {
			LG.e(TAG, "realSendVVBeginData don't send vv, playInfo is null.");
			return;
		}
		String playCode;

		if (!StringUtil.isEmpty(defaultPlayCode)) {
			playCode = defaultPlayCode;
			LG.d(TAG, "defaultPlayCode : " + playCode);
		} else {
			playCode = String.valueOf(playInfo.statusCode);
			LG.d(TAG, "playCode : " + playCode);
		}

		LG.d(TAG, "realSendVVBeginData mIsSendVV: " + mIsSendVV + " isPreAdvertInPlayback: " + mPlayerControl.isPreAdShowing() + " isVideoQualityChangedByUser : "
				+ isVideoQualityChangedByUser + " isVideoLanguageChangedByUser: " + isVideoLanguageChangedByUser);
		if (!mIsSendVV && !mPlayerControl.isPreAdShowing() && !isVideoQualityChangedByUser && !isVideoLanguageChangedByUser) {
			vvFromNo++;
			Track.onVVBegin(getWeakContext(), playInfo.getString("vid"), playCode);
			mIsSendVV = true;
			LG.d(TAG, "realSendVVBeginData finish");
		}
	}

	/**
	 * 停止时若 vvBegin 尚未发出，按当前状态补发（-998、-995 或 -997）
	 */
	private void realSendVVBeginBack() {
		// Sends a late vvBegin on stop or release when none went out. Without play info, -998 is
		// sent only if an earlier 4006 load failure set vvPlayInfoIsEmpty and a current item
		// exists. With play info and no open view or pending switch, -995 is sent while a pre-roll
		// ad shows and -997 while first buffering runs; both can fire on one stop. mIsSendVV is
		// never set here.
		if (mPlayerControl == null) {
			LG.e(TAG, "realSendVVBeginBack mPlayerControl is null.");
			return;
		}
		PlayInfo playInfo = mPlayerControl.getPlayInfo();
		if (playInfo == null) {
			LG.e(TAG, "realSendVVBeginBack playInfo is null.");

			if (mDataSource != null && mDataSource.getCurrentPlayItem() != null) {
				if (vvPlayInfoIsEmpty) {
					String vid = String.valueOf(mDataSource.getCurrentPlayItem().getVid());
					LG.e(TAG, "realSendVVBeginBack playInfo is null, user exit, Send -998.");
					Track.onVVBegin(getWeakContext(), vid, "-998");
				}
			}

			return;
		}
		LG.d(TAG, "realSendVVBeginBack mIsSendVV : " + mIsSendVV + " ,isVideoQualityChangedByUser : " + isVideoQualityChangedByUser + " ,isVideoLanguageChangedByUser : "
				+ isVideoLanguageChangedByUser);
		// The quality and language guards mean that a stop during a user-requested switch sends no
		// late begin.
		if (!mIsSendVV && !isVideoQualityChangedByUser && !isVideoLanguageChangedByUser) {
			boolean isPreAdvertInPlayback = mPlayerControl != null ? mPlayerControl.isPreAdShowing() : false;
			LG.d(TAG, "realSendVVBeginBack isPreAdvertInPlayback : " + isPreAdvertInPlayback);
			if (isPreAdvertInPlayback) {
				Track.onVVBegin(getWeakContext(), playInfo.getString("vid"), "-995");
			}

			boolean isFirstBuffering = ((PlayerManager2) mPlayerControl).isFirstBuffering();
			LG.d(TAG, "realSendVVBeginBack isFirstBuffering : " + isFirstBuffering);
			if (isFirstBuffering && (mDataSource != null && mDataSource.getCurrentPlayItem() != null)) {
				String vid = String.valueOf(mDataSource.getCurrentPlayItem().getVid());
				Track.onVVBegin(getWeakContext(), vid, "-997");
			}
		}
	}

	// 处理 vvEnd 的实际发送过程
	private void realSendVVEndData() {
		// Closes the open view. vvEnd and the static report are sent, mIsSendVV is cleared, both
		// trackers are reset and glean info is sent, but only when mIsSendVV is true and no
		// pre-roll ad is showing. A missing manager or play info leaves mIsSendVV set, so a later
		// call can still close the view.
		if (mPlayerControl == null) {
			LG.e(TAG, "realSendVVEndData don't send vv, mPlayerControl is null.");
			return;
		}
		PlayInfo playInfo = mPlayerControl.getPlayInfo();
		if (playInfo == null) {
			LG.e(TAG, "realSendVVEndData don't send vv, playInfo is null.");
			return;
		}
		LG.d(TAG, "realSendVVEndData mIsSendVV: " + mIsSendVV + " isPreAdvertInPlayback: " + mPlayerControl.isPreAdShowing() + " isVideoQualityChangedByUser : "
				+ isVideoQualityChangedByUser + " isVideoLanguageChangedByUser: " + isVideoLanguageChangedByUser);
		if (mIsSendVV && !mPlayerControl.isPreAdShowing()) {
			Track.onVVEnd(getWeakContext(), playInfo.getString("vid"));
			Track.sendAliStatic(playInfo.getString("vid"));
			mIsSendVV = false;
			Track.init();
			Track4AD.init();
			LG.d(TAG, "realSendVVEndData finish");
			GleanManager.sendGleanInfo();
		}
	}

	/**
	 * All three begin helpers share one rule. Without a user override they always attempt a send.
	 * With an override they attempt it only after setVVBeginIsSendByUser(true); otherwise
	 * Track.play keeps timing. Here the play code is -996.
	 */
	private void sendVVBeginWhenOnError() {
		LG.d(TAG, "sendVVBeginWhenOnError isSendVVBeginByUser : " + isSendVVBeginByUser + " , vvBeginIsSend: " + vvBeginIsSend);
		if (isSendVVBeginByUser) {
			if (vvBeginIsSend) {
				realSendVVBeginData("-996");
			} else {
				LG.d(TAG, "onError don't send vvBegin");
				Track.play();
			}
		} else {
			realSendVVBeginData("-996");
		}
	}

	/**
	 * Same rule as the other begin helpers, with no override code, so the play info status code
	 * becomes the play code.
	 */
	private void sendVVBeginOnPrepared() {
		LG.d(TAG, "vvSendBeginOnPrepared vvBeginIsSend : " + vvBeginIsSend + " ,isSendVVBeginByUser: " + isSendVVBeginByUser);
		if (isSendVVBeginByUser) {
			if (vvBeginIsSend) {
				realSendVVBeginData(null);
			} else {
				LG.d(TAG, "don't send vvBegin, Timer play.");
				Track.play();
			}
		} else {
			realSendVVBeginData(null);
		}
	}
	/**
	 * Same rule, with the load-failure message passed as the play code. notifyError calls this
	 * only for error code 4020.
	 */
	private void sendVVBeginOnLoadingFailed(String playCode) {
		LG.d(TAG, "sendVVBeginOnLoadingFailed vvBeginIsSend : " + vvBeginIsSend + " ,isSendVVBeginByUser: " + isSendVVBeginByUser);
		if (isSendVVBeginByUser) {
			if (vvBeginIsSend) {
				realSendVVBeginData(playCode);
			} else {
				LG.d(TAG, "onLoadingFailed don't send vvBegin");
				Track.play();
			}
		} else {
			realSendVVBeginData(playCode);
		}
	}
	/**
	 * The vvEnd helpers mirror the begin rule. With a user override and vvEndIsSend false, Track
	 * is only paused and the view stays open.
	 */
	private void sendVVEndOnPlayIndexStop() {
		LG.d(TAG, "sendVVEndOnPlayIndexStop " + ", isSendVVEndByUser : " + isSendVVEndByUser + " ,vvEndIsSend : " + vvEndIsSend + " ,mIsSendVV :" + mIsSendVV);
		if (isSendVVEndByUser) {
			if (vvEndIsSend) {
				realSendVVEndData();
			} else {
				LG.d(TAG, "don't send vvBegin, Timer pause.");
				Track.pause();
			}
		} else {
			realSendVVEndData();
		}
	}

	/**
	 * Same logic as sendVVEndOnPlayIndexStop; the two differ only in which event calls them.
	 */
	private void sendVVEndOnComplete() {
		LG.d(TAG, "sendVVEndOnComplete " + ", isSendVVEndByUser : " + isSendVVEndByUser + " ,vvEndIsSend : " + vvEndIsSend + " ,mIsSendVV :" + mIsSendVV);
		if (isSendVVEndByUser) {
			if (vvEndIsSend) {
				realSendVVEndData();
			} else {
				LG.d(TAG, "don't send vvBegin, Timer pause.");
				Track.pause();
			}
		} else {
			realSendVVEndData();
		}
	}

	/**
	 * Called first by stop and release. If an ad is still showing, it first reports the ad closed
	 * at the current position in whole seconds, so 15750 ms becomes 15. It then sends any late
	 * begin and after that the vvEnd, subject to the override rule.
	 */
	private void sendVVEndOnStop() {
		LG.d(TAG, "sendVVEndOnStop " + "isSendVVEndByUser : " + isSendVVEndByUser + " , vvEndIsSend: " + vvEndIsSend);
		if (mPlayerControl != null && mPlayerControl.isAdShowing()) {
			// 广告未自然停止，用户点击停止close
			int position = mPlayerControl.getCurrentPosition();
			AdvertManager.getInstance().aliEndDisposeAdvert(position / 1000, 1);
		}
		if (isSendVVEndByUser) {
			if (vvEndIsSend) {
				// The late begin must come before the vvEnd. Once realSendVVEndData clears
				// mIsSendVV, a view already closed would look unopened, and realSendVVBeginBack
				// would send a second begin for it.
				realSendVVBeginBack();
				realSendVVEndData();
			} else {
				LG.d(TAG, "don't send vvEnd, Timer pause.");
				Track.pause();
			}
		} else {
			realSendVVBeginBack();
			realSendVVEndData();
		}
	}

	/**
	 * Supplies Track with fields of the current video. It holds the player weakly, and every
	 * getter returns an empty string, 0, -1, false or an empty map when the player, its manager or
	 * the play info is missing.
	 */
	static class TrackExtraParams implements Track.IGetExtraParams {
		WeakReference<YoukuVideoPlayer> playerRef;

		public TrackExtraParams(YoukuVideoPlayer player) {
			this.playerRef = new WeakReference<YoukuVideoPlayer>(player);
		}

		/**
		 * sid, token and oip all come from play info's sidData. Each falls back to "" when any
		 * link in player, manager, play info or sidData is missing.
		 */
		@Override
		public String getSidData_sid() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getSidData_sid mPlayerControl is null");
				return "";
			}

			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getSidData_sid playInfo is null");
				return "";
			}

			if (playInfo.sidData == null) {
				LG.d(TAG, "getSidData_sid playInfo.sidData is null");
				return "";
			}
			return playInfo.sidData.sid;
		}

		@Override
		public String getSidData_ctype() {
			return AppContext.getInstance().playParams.cType;
		}

		/**
		 * Fixed at "1" for every video.
		 */
		@Override
		public String getSidData_ev() {
			return "1";
		}

		@Override
		public String getSidData_token() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getSidData_token mPlayerControl is null");
				return "";
			}

			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getSidData_token playInfo is null");
				return "";
			}

			if (playInfo.sidData == null) {
				LG.d(TAG, "getSidData_token playInfo.sidData is null");
				return "";
			}
			return playInfo.sidData.token;
		}

		@Override
		public String getSidData_oip() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getSidData_oip mPlayerControl is null");
				return "";
			}

			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getSidData_oip playInfo is null");
				return "";
			}

			if (playInfo.sidData == null) {
				LG.d(TAG, "getSidData_oip playInfo.sidData is null");
				return "";
			}
			return playInfo.sidData.oip;
		}

		@Override
		public String getVid() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getSidData_token mPlayerControl is null");
				return "";
			}

			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getSidData_token playInfo is null");
				return "";
			}
			return playInfo.getString("vid");
		}

		@Override
		public String getVideoSourceType() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getVideoSourceType mPlayerControl is null");
				return "";
			}
			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getVideoSourceType playInfo is null");
				return "";
			}

			return playInfo.getString("video_source_type");
		}

		/**
		 * Reports the manager's current definition, or -1 when the player or manager is gone.
		 */
		@Override
		public int getVideoFormat() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getVideoFormat default -1.");
				return -1;
			}
			if (player.mPlayerControl != null) {
				int definition = player.mPlayerControl.getDefinition();
				LG.d(TAG, "getVideoFormat definition : " + definition);

				return definition;
			}

			LG.d(TAG, "getVideoFormat default -1.");
			return -1;
		}

		/**
		 * True only when the manager's state equals 8912898, the state whose case in
		 * playEventPEMsgChanged calls onPlay.
		 */
		@Override
		public boolean isVideoPlaying() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "isVideoPlaying default false.");
				return false;
			}
			if (player.mPlayerControl != null) {
				boolean isPlaying = player.mPlayerControl.getState() == 8912898;
				LG.d(TAG, "isVideoPlaying isPlaying : " + isPlaying);

				return isPlaying;
			}

			LG.d(TAG, "isVideoPlaying default false.");
			return false;
		}

		@Override
		public int getCurPosition() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getCurPosition default false.");
				return 0;

			}

			if (player.mPlayerControl != null) {
				int position = player.mPlayerControl.getCurrentPosition();
				LG.d(TAG, "getCurPosition position : " + position);
				return position;
			}

			LG.d(TAG, "getCurPosition default 0.");
			return 0;
		}

		/**
		 * Uses the listener's from value when it is non-empty, otherwise "HOME_RECOMMEND_VV". A
		 * listener returning "", for example, yields the default.
		 */
		@Override
		public String getFrom() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mExtraParamsListener == null) {
				LG.d(TAG, "getFrom default false.");
				return "HOME_RECOMMEND_VV";
			}
			if (player.mExtraParamsListener != null) {
				String from = player.mExtraParamsListener.getFrom();
				if (!TextUtils.isEmpty(from)) {
					LG.d(TAG, "getFrom from : " + from);
					return from;
				} else {
					LG.d(TAG, "getFrom default value.");
					return "HOME_RECOMMEND_VV";
				}
			}

			LG.d(TAG, "getFrom mExtraParamsListener null, default value.");
			player.vvFrom = "HOME_RECOMMEND_VV";
			return player.vvFrom;
		}

		/**
		 * A positive listener value wins, and zero or a negative value falls back to vvFromNo: a
		 * listener returning 0 after two sent begins gives 2. Without a listener the result is 0,
		 * not vvFromNo.
		 */
		@Override
		public int getFromNo() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mExtraParamsListener == null) {
				LG.d(TAG, "getFromNo default 0.");
				return 0;
			}

			if (player.mExtraParamsListener != null) {
				int no = player.mExtraParamsListener.getFromNo();
				if (no > 0) {
					LG.d(TAG, "getFromNo no : " + no);
					return no;
				} else {
					LG.d(TAG, "getFromNo default value.");
					return player.vvFromNo;
				}
			}

			return player.vvFromNo;
		}

		/**
		 * Returns the manager's getVideoDuration value, or 0 when the player or manager is gone.
		 */
		@Override
		public int getVideoDuration() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getVideoDuration default 0.");
				return 0;
			}

			if (player.mPlayerControl != null) {
				player.mPlayerControl.getDuration();
				int duration = player.mPlayerControl.getVideoDuration();
				LG.d(TAG, "getVideoDuration duration : " + duration);
				return duration;
			}

			LG.d(TAG, "getVideoDuration default value.");
			return 0;
		}

		/**
		 * Prefers the listener's non-empty session id. Otherwise it returns the session id in
		 * AppContext's play params, which is also the result when the player or listener is
		 * missing.
		 */
		@Override
		public String getSessionId() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mExtraParamsListener == null) {
				LG.d(TAG, "getSessionId default 0.");
				return AppContext.getInstance().playParams.sessionId;
			}

			if (player.mExtraParamsListener != null) {
				String sessionId = player.mExtraParamsListener.getSessionId();
				if (!TextUtils.isEmpty(sessionId)) {
					LG.d(TAG, "getSessionId value: " + sessionId);
					return sessionId;
				} else {
					LG.d(TAG, "getSessionId default value.");
					return AppContext.getInstance().playParams.sessionId;
				}
			}

			LG.d(TAG, "getSessionId inner default value.");
			return AppContext.getInstance().playParams.sessionId;
		}

		/**
		 * Same fallback pattern as getSessionId, using the user id from AppContext's play params.
		 */
		@Override
		public String getUserId() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mExtraParamsListener == null) {
				LG.d(TAG, "getUserId default 0.");
				return AppContext.getInstance().playParams.userId;
			}

			if (player.mExtraParamsListener != null) {
				String userId = player.mExtraParamsListener.getUserId();
				if (!TextUtils.isEmpty(userId)) {
					LG.d(TAG, "getUserId userId: " + userId);
					return userId;
				} else {
					LG.d(TAG, "getUserId default value.");
					return AppContext.getInstance().playParams.userId;
				}
			}

			LG.d(TAG, "getUserId inner default value.");
			return AppContext.getInstance().playParams.userId;
		}

		@Override
		public String getShowid() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getShowid getShowid ");
				return "";
			}
			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getShowid playInfo is null");
				return "";
			}
			return playInfo.getString("showid");
		}

		@Override
		public String getCategoryid() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getCategoryid getShowid default");
				return "";
			}
			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getCategoryid playInfo is null");
				return "";
			}
			return playInfo.getString("catecode");

		}

		@Override
		public String getCategoryName() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getCategoryName  default");
				return "";
			}
			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getCategoryName playInfo is null");
				return "";
			}
			return playInfo.getString("cats");

		}

		@Override
		public String getTitle() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getTitle  default");
				return "";
			}
			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getTitle playInfo is null");
				return "";
			}
			return playInfo.title;

		}

		/**
		 * Reads the language from the data source rather than from play info, so the result is ""
		 * until a data source exists and has a current language.
		 */
		@Override
		public String getPlayLanguage() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getPlayLanguage  default");
				return "";
			}
			if (player.mDataSource != null) {
				VideoInfo.LanguageBean lb = player.mDataSource.getCurrentLanguage();
				if (lb != null) {
					return lb.lang;
				}
			}
			return "";
		}

		@Override
		public String getPaid() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getPaid  default");
				return "";
			}
			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getPaid playInfo is null");
				return "";
			}
			return playInfo.getString("paid");

		}

		@Override
		public String getPayType() {
			YoukuVideoPlayer player = playerRef.get();
			if (player == null || player.mPlayerControl == null) {
				LG.d(TAG, "getPayType  default");
				return "";
			}
			PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
			if (playInfo == null) {
				LG.d(TAG, "getPayType playInfo is null");
				return "";
			}
			return playInfo.getString("pay_type");

		}

		/**
		 * When player, manager and listener are all present, returns the listener's map with "vip"
		 * set from play info's is_vip (0 without play info), or null if the listener returns null.
		 * When any of the three is missing, an empty map without vip is returned. Only an
		 * exception reaches the fallback map below.
		 */
		@Override
		public HashMap<String, String> getExtraParams() {
			int isVip = 0;
			try {
				YoukuVideoPlayer player = playerRef.get();
				if (player == null || player.mPlayerControl == null || player.mExtraParamsListener == null) {
					LG.d(TAG, "getExtraParams default map ");
					return new HashMap<String, String>();
				}
				HashMap<String, String> extra = null;
				if (player.mPlayerControl != null) {
					PlayInfo playInfo = player.mPlayerControl.getPlayInfo();
					if (playInfo != null) {
						isVip = playInfo.getInt("is_vip");
					}
				}
				if (player.mExtraParamsListener != null) {
					extra = player.mExtraParamsListener.getExtraParams();
					if (extra != null) {
						extra.put("vip", String.valueOf(isVip));
					}
					LG.d(TAG, "getExtraParams extraParams from outer ");
					return extra;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			LG.d(TAG, "getExtraParams extraParams from inner ");
			HashMap<String, String> extra = new HashMap<String, String>();
			extra.put("vip", String.valueOf(isVip));
			return extra;
		}
	}

	/**
	 * Resets the static system-duration backup to 0 before installing a provider bound to this
	 * player.
	 */
	private void setIGetExtraParams4TrackVV() {
		SystemPlayer.SYSTEM_DURATION_BACKUP = 0;
		Track.setIGetExtraParams(new TrackExtraParams(this));
	}

	/**
	 * 设置 YoukuScreenView 对象
	 * 
	 * @param screen
	 *            屏幕视图对象
	 */
	public void setScreenView(YoukuScreenView screen) {
		// Ignored when the screen is null or the manager has been released. Otherwise the screen
		// becomes the manager's view listener, and taps on the video are forwarded to
		// onVideoClick.
		if (screen == null || mPlayerControl == null) {
			LG.e(TAG, "screen is null");
			return;
		}
		LG.d(TAG, "setScreenView.");
		mScreenView = screen;
		mScreenView.init(getWeakContext());
		mPlayerControl.setPlayerViewListener(screen);
		mScreenView.setOnVideoClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayerMonitor != null) {
					mPlayerMonitor.onVideoClick();
				}
			}

		});
	}

	/**
	 * 设置水印图片
	 * 
	 * @param resName
	 */
	public void setWaterMark(String resName) {
		LG.d(TAG, "setWaterMark resName : " + resName);
		if (mScreenView != null) {
			mScreenView.setWaterMarkResName(resName);
		} else {
			LG.e(TAG, "setWaterMark mScreenView is null.");
		}
	}

	/**
	 * 设置播放器占屏幕百分比
	 * 
	 * @param percent
	 *            百分比
	 * @param scaleType
	 * @param width
	 * @param height
	 */
	public void setPlayerScreenPercent(int percent, int scaleType, int width, int height) {
		LG.d(TAG, "setPlayerScreenPercent percent : " + percent);
		if (mScreenView != null) {
			mScreenView.setScreenPercent(percent, scaleType, width, height);
		} else {
			LG.e(TAG, "setPlayerScreenPercent mScreenView is null.");
		}
	}

	/**
	 * 设置播放器占屏幕百分比
	 * 
	 * @param percent
	 */
	public void setPlayerScreenPercent(int percent) {
		// Needs a screen view set first, like the four-argument form. This form passes -1 for
		// scale type, width and height.
		LG.d(TAG, "setPlayerScreenPercent percent : " + percent);
		if (mScreenView != null) {
			mScreenView.setScreenPercent(percent, -1, -1, -1);
		} else {
			LG.e(TAG, "setPlayerScreenPercent mScreenView is null.");
		}
	}

	/**
	 * 设置频道推荐接口的加密串
	 * 
	 * @param pwd
	 */
	public void setRecommendPWD(String pwd) {
		// A static setting shared by all instances; stop and release reset it to "".
		PlayerSettings.channel_recommend_pwd = pwd;
	}

	/**
	 * Adapts data-source status callbacks into monitor callbacks, only for PLAYINFO, NEXTPREVIOUS
	 * and VIDEOAT loads; other kinds are dropped. It holds the player weakly, so callbacks that
	 * arrive after the player has been collected do nothing.
	 */
	static class LoadingListener implements PlayerDataSource.StatusListener {
		WeakReference<YoukuVideoPlayer> playerRef;

		public LoadingListener(YoukuVideoPlayer player) {
			this.playerRef = new WeakReference<YoukuVideoPlayer>(player);
		}

		public YoukuVideoPlayer getPlayer() {
			if (playerRef != null && playerRef.get() != null) {
				return playerRef.get();
			}
			return null;
		}

		/**
		 * A null type counts as not notifiable, so such a callback never reaches the monitor.
		 */
		private boolean isNotifiableLoading(PlayerDataSource.StatusListener.BizzType type) {
			if (type == null) {
				return false;
			}
			return type == PlayerDataSource.StatusListener.BizzType.PLAYINFO || type == PlayerDataSource.StatusListener.BizzType.NEXTPREVIOUS
					|| type == PlayerDataSource.StatusListener.BizzType.VIDEOAT;
		}

		/**
		 * 加载启动
		 */
		@Override
		public void onStartLoading(PlayerDataSource.StatusListener.BizzType loadingType) {
			LG.d(TAG, "onStartLoading loadingType : " + loadingType);
			// XXX 目前只监听一期加载、下一期加载和上一期加载，其他的不做处理
			if (!isNotifiableLoading(loadingType)) {
				return;
			}

			try {
				if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
					getPlayer().mPlayerMonitor.onStartLoading();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 加载完毕
		 */
		@Override
		public void onLoadingComplete(PlayerDataSource.StatusListener.BizzType loadingType, Object result) {
			LG.d(TAG, "onLoadingComplete loadingType : " + loadingType);
			// XXX 目前只监听一期加载、下一期加载和上一期加载，其他的不做处理
			if (!isNotifiableLoading(loadingType)) {
				return;
			}

			try {
				if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
					getPlayer().mPlayerMonitor.onLoadSuccess();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Turns a load error code into a LoadFailure and an extra map keyed by the failure name
		 * that holds the message. 4002, 4003, 4008 and 4009 all become NETWORK_FAILED, and
		 * unmatched codes become OTHER. Every notifiable case ends with the monitor's onLoadFail,
		 * after the record has been attached under "LoadFailure".
		 */
		@Override
		public void notifyError(PlayerDataSource.StatusListener.BizzType loadingType, int errorCode, String message, Object paramsObject) {
			LG.e(TAG, "onLoadingFailed loadingType : " + loadingType + " ,errorCode : " + errorCode + " ,errorMessage : " + message);
			String errorMessage = message;
			// XXX 目前只监听一期加载、下一期加载和上一期加载，其他的不做处理
			if (!isNotifiableLoading(loadingType)) {
				LG.e(TAG, "onLoadingFailed don't notify");
				return;
			}
			if (getPlayer() == null) {
				return;
			}
			LoadFailure failure = LoadFailure.OTHER;
			HashMap<String, Object> extra = new HashMap<String, Object>();
			switch (errorCode) {
			case 4002:
			case 4003:
			case 4008:
			case 4009:
				failure = LoadFailure.NETWORK_FAILED;
				extra.put(LoadFailure.NETWORK_FAILED.toString(), errorMessage);
				LG.saveRecord(LoadFailure.NETWORK_FAILED.toString(), errorMessage);
				break;
			case 4004:
				failure = LoadFailure.IP_LIMIT;
				extra.put(LoadFailure.IP_LIMIT.toString(), errorMessage);
				LG.saveRecord(LoadFailure.IP_LIMIT.toString(), errorMessage);
				break;
			case 4005:
				failure = LoadFailure.MOBILE_LIMIT;
				extra.put(LoadFailure.MOBILE_LIMIT.toString(), errorMessage);
				LG.saveRecord(LoadFailure.MOBILE_LIMIT.toString(), errorMessage);
				break;
			case 4006:
				failure = LoadFailure.UNREACHED;
				// 如果api接口请求失败，标记vvPlayInfoIsEmpty
				try {
					getPlayer().vvPlayInfoIsEmpty = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				extra.put(LoadFailure.UNREACHED.toString(), errorMessage);
				LG.saveRecord(LoadFailure.UNREACHED.toString(), errorMessage);
				break;
			case 4012:
				failure = LoadFailure.PREVIOUS_NOT_EXIST;
				extra.put(LoadFailure.PREVIOUS_NOT_EXIST.toString(), errorMessage);
				LG.saveRecord(LoadFailure.PREVIOUS_NOT_EXIST.toString(), errorMessage);
				break;
			case 4007:
				failure = LoadFailure.NEXT_NOT_EXIST;
				extra.put(LoadFailure.NEXT_NOT_EXIST.toString(), errorMessage);
				LG.saveRecord(LoadFailure.NEXT_NOT_EXIST.toString(), errorMessage);
				break;
			// 播放控制，code=4020
			case 4020:
				// The message is stored as a parsed int under play_code and under the PLAY_CONTROL
				// name. paramsObject is stored both as the _DESC string and raw under
				// PLAY_CONTROL_LIVE.
				extra.put("play_code", StringUtil.string2Int(errorMessage));
				extra.put(LoadFailure.PLAY_CONTROL.toString(), StringUtil.string2Int(errorMessage));
				LG.saveRecord(LoadFailure.PLAY_CONTROL.toString(), errorMessage);
				extra.put(LoadFailure.PLAY_CONTROL.toString() + "_DESC", (String) paramsObject);
				extra.put("PLAY_CONTROL_LIVE", paramsObject);
				failure = LoadFailure.PLAY_CONTROL;
				// 补发vvBegin
				try {
					// The original message string, not the parsed int, becomes the vvBegin play
					// code, subject to the begin override rule.
					getPlayer().sendVVBeginOnLoadingFailed(errorMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				extra.put(LoadFailure.OTHER.toString(), errorMessage);
				LG.saveRecord(LoadFailure.OTHER.toString(), errorMessage);
				break;
			}
			extra.put("LoadFailure", LG.getRecord());
			LG.printRecord();

			try {
				if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
					getPlayer().mPlayerMonitor.onLoadFail(failure, extra);
				} else {
					LG.e("PlayerMonitor is null,  failure:" + failure);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Unlike the loading callbacks, this is forwarded without any type filter.
		 */
		@Override
		public void onPreviousNextStateChange(boolean hasPrevious, boolean hasNext) {
			try {
				if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
					getPlayer().mPlayerMonitor.onPreviousNextStateChange(hasPrevious, hasNext);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setPlaylistListener(PlaylistListener listener) {
		this.playlistListener = listener;
	}

	/**
	 * 播放
	 */
	public void play() {
		// Playback starts only when settings grant play permission for this context. Otherwise the
		// monitor receives ERROR_APP_PERMISSION with null extras and the manager is not touched.
		if (PlayerSettings.getPlayAuth(getWeakContext())) {
			LG.d(TAG, "YoukuVideoPlayer call play auth pass.");
			PlayerManager2.getInstance().setPlayAction(true);
			mPlayerControl.play();
		} else {
			LG.e(TAG, "play fail.");
			if (mPlayerMonitor != null) {
				mPlayerMonitor.onLoadFail(LoadFailure.ERROR_APP_PERMISSION, null);
			}
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		LG.d(TAG, "YoukuVideoPlayer call pause");
		// Clears the play-action flag on the singleton before pausing, then calls start on the
		// data source if one exists.
		PlayerManager2.getInstance().setPlayAction(false);
		mPlayerControl.pause();
		if (mDataSource != null) {
			mDataSource.start();
		}
	}

	public void next() {
		LG.d(TAG, "YoukuVideoPlayer call next");
		mPlayerControl.playNext(false);
	}

	public void previous() {
		LG.d(TAG, "YoukuVideoPlayer call previous");
		mPlayerControl.playPrevious();
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		LG.d(TAG, "YoukuVideoPlayer call stop start.");
		// Closes the open view while the manager still holds the play info and state the vv
		// helpers read. It then closes the screen, resets per-session flags and static settings,
		// and stops the manager last. Exceptions from the vv step are printed so that stop still
		// completes.
		try {
			sendVVEndOnStop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		PlayerSettings.setNeedSerial(false);
		closeScreenView();

		vvPlayInfoIsEmpty = false;
		PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
		PlayerSettings.channel_recommend_pwd = "";
		mPlayerControl.stop(false, false);
		LG.d(TAG, "stop end.");
	}

	/**
	 * close keeps the screen view for later reuse. releaseScreenView also drops the reference,
	 * after which every screen-dependent call does nothing until setScreenView is called again.
	 */
	private void closeScreenView() {
		if (mScreenView != null) {
			mScreenView.close();
		}
	}

	private void releaseScreenView() {
		if (mScreenView != null) {
			mScreenView.release();
			mScreenView = null;
		}
	}

	/**
	 * 释放播放器
	 */
	public void release() {
		// Repeats stop's steps, then releases the manager and the data source. It also clears
		// every static hook this class installs: event listener, Track provider and stat callback,
		// ad cookie callback, surface callback and heartbeat, plus pending ThreadTools tasks. An
		// exception part way through ends release at that step and is only printed.
		LG.d(TAG, "YoukuVideoPlayer call release start.");
		try {
			try {
				sendVVEndOnStop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			PlayerSettings.setNeedSerial(false);

			closeScreenView();
			releaseScreenView();

			vvPlayInfoIsEmpty = false;
			PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
			PlayerSettings.channel_recommend_pwd = "";
			mPlayerControl.stop(false, false);

			((PlayerManager2) mPlayerControl).release();
			mPlayerControl.setPlayerViewListener(null);
			if (mDataSource != null) {
				mDataSource.release();
				mDataSource = null;
				mPlayerControl.setDataSource(null);
				mPlayerControl = null;
			}

			PlayEventDispatcher.getInstance().removePlaybackListener(mOnEventListener);
			Track.setIGetExtraParams(null);
			AdvertManager.mCookieCallback = null;
			BasePlayer.surfaceHolderCallback = null;
			SystemPlayer.SYSTEM_DURATION_BACKUP = 0;
			PlayHeartStatis.getInstance().stopPlayHeart();
			LG.clearRecord();

			ThreadTools.getInstance().removeAllTask();

			Track.setIGetExtraParams(null);
			mExtraParamsListener = null;

			Track.mPlayStatCallback = null;
			mOnEventListener = null;
			LG.d(TAG, "release end.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置首选语言
	 * 
	 * @param langCode
	 *            语言code
	 */
	public void setPreferLangCode(String langCode) {
		// An empty or null code becomes "default" before it is set. The call is ignored until a
		// data source exists.
		if (mDataSource != null) {
			LG.d(TAG, "setPreferLangCode langCode : " + langCode);
			VideoInfo.LanguageBean lb = new VideoInfo.LanguageBean();
			lb.langcode = TextUtils.isEmpty(langCode) ? "default" : langCode;
			mDataSource.setLanguage(lb);
		}
	}

	/**
	 * 获取当前播放语言
	 */
	public VideoInfo.LanguageBean getCurrentLanguage() {
		if (mDataSource != null) {
			return mDataSource.getCurrentLanguage();
		}
		return null;
	}

	/**
	 * 获取支持的各种语言 list
	 * 
	 * @return
	 */
	public List<VideoInfo.LanguageBean> getLanguages() {
		if (mDataSource != null && mDataSource.getCurrentPlayItem() != null) {
			return mDataSource.getCurrentPlayItem().getLanguages();
		}
		return null;
	}

	/**
	 * 切换清晰度
	 * 
	 * @param definition
	 */
	public void changeDefinition(int definition) {
		// Reports 0 on success or -1 on failure to the monitor immediately. On success it also
		// flags the switch, so the next prepare keeps the current view and reports 1.
		LG.d(TAG, "YoukuVideoPlayer changeDefinition definition : " + definition);

		PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
		boolean success = mPlayerControl.changeDefinition(definition);
		int errorCode = -1;
		if (success) {
			isVideoQualityChangedByUser = true;
			errorCode = 0;
		}
		if (mPlayerMonitor != null) {
			mPlayerMonitor.onDefinitionChanged(errorCode);
		}
	}

	/**
	 * 切换语言
	 * 
	 * @param language
	 */
	public void changeLanguage(VideoInfo.LanguageBean language) {
		LG.d(TAG, "YoukuVideoPlayer changeLanguage");
		// Same pattern as changeDefinition: 0 or -1 is reported now, and after a successful switch
		// the prepared state reports 1.
		boolean success = mPlayerControl.changeLanguage(language);
		int errorCode = -1;
		if (success) {
			isVideoLanguageChangedByUser = true;
			errorCode = 0;
		}
		if (mPlayerMonitor != null) {
			mPlayerMonitor.onLanguageChanged(errorCode);
		}
	}

	/**
	 * 获取字幕支持的语言
	 * 
	 * @return 当前视频支持的字幕列表
	 */
	public ArrayList<Attachment> getSubtitleLang() {
		return mPlayerControl.getSubtitleAttachments();
	}

	/**
	 * 设置字幕语言<br>
	 * 
	 * @param langCode
	 *            语言key
	 */
	public void setSubtitleLang(String langCode) {
		LG.d(TAG, "setSubtitleLang langCode : " + langCode);
		mPlayerControl.setSubtitleLang(langCode);
	}

	/**
	 * 设置字幕字号
	 * 
	 * @param size
	 */
	public void setSubtitleSize(Subtitle.Size size) {
		LG.d(TAG, "setSubtitleSize size : " + size);
		// Stores the enum ordinal, so reordering the Subtitle.Size constants would change what the
		// stored values mean.
		PlayerSettings.setSubtitleSize(getWeakContext(), size.ordinal());
	}

	/**
	 * 设置字幕颜色
	 * 
	 * @param color
	 */
	public void setSubtitleColor(Subtitle.Color color) {
		LG.d(TAG, "setSubtitleColor color : " + color);
		// Also stored by ordinal, so the order of the Subtitle.Color constants must stay fixed.
		PlayerSettings.setSubtitleColor(getWeakContext(), color.ordinal());
	}

	/**
	 * 开启/关闭字幕
	 * 
	 * @param isEnable
	 */
	public void setSubtitleEnable(boolean isEnable) {
		LG.d(TAG, "setSubtitleEnable isEnable : " + isEnable);
		PlayerSettings.setNeedSubtitleEnable(getWeakContext(), isEnable);
	}

	/**
	 * 播放指定的视频，调用前先 setDataSource
	 * 
	 * @param index
	 *            要播放的索引
	 */
	public void playIndex(int index) {
		// Same permission gate as play. When it passes, the screen is closed before the manager
		// starts the episode at index, so setDataSource must have been called first.
		if (PlayerSettings.getPlayAuth(getWeakContext())) {
			LG.d(TAG, "YoukuVideoPlayer call playIndex auth pass, index : " + index);
			closeScreenView();
			mPlayerControl.playEpisode(index);
		} else {
			LG.e(TAG, "playIndex auth failed.");
			if (mPlayerMonitor != null) {
				mPlayerMonitor.onLoadFail(LoadFailure.ERROR_APP_PERMISSION, null);
			}
		}
	}

	/**
	 * 播放指定的位置
	 * 
	 * @param whereto
	 *            毫秒偏移
	 */
	public boolean seekTo(int whereto) {
		LG.d(TAG, "YoukuVideoPlayer call seekTo whereto : " + whereto);
		return mPlayerControl.seekTo(whereto);
	}

	/**
	 * 快进
	 * 
	 * @return 是否处理成功
	 */
	public boolean fastForward(int intervalInSecond) {
		LG.d(TAG, "YoukuVideoPlayer call fastForward sec : " + intervalInSecond);
		return mPlayerControl.fastForward(intervalInSecond);
	}

	/**
	 * 快退
	 * 
	 * @return 是否处理成功
	 */
	public boolean fastBackward(int intervalInSecond) {
		LG.d(TAG, "YoukuVideoPlayer call fastBackward sec : " + intervalInSecond);
		return mPlayerControl.rewind(intervalInSecond);
	}

	/**
	 * 调整声音
	 * 
	 * @param higher
	 *            提高或者降低
	 * @return 音量调整后大小
	 */
	public int adjustVolumn(boolean higher) {
		LG.d(TAG, "adjustVolumn upOrDown : " + higher);
		return mPlayerControl.adjustVolume(higher);
	}

	/**
	 * 当前片源是否可以暂停
	 * 
	 * @return
	 */
	public boolean canPause() {
		LG.d(TAG, "YoukuVideoPlayer call canPause");
		return mPlayerControl.canPause();
	}

	/**
	 * 当前片源是否能快进
	 * 
	 * @return
	 */
	public boolean canSeekForward() {
		LG.d(TAG, "YoukuVideoPlayer call canSeekForward");
		// Forward and backward both ask the same canSeek, so the two answers always agree.
		return mPlayerControl.canSeek();
	}

	/**
	 * 当前是否可快退
	 * 
	 * @return
	 */
	public boolean canSeekBackward() {
		LG.d(TAG, "YoukuVideoPlayer call canSeekBackward");
		return mPlayerControl.canSeek();
	}

	/**
	 * 毫秒偏移时间
	 * 
	 * @return
	 */
	public int getCurrentPosition() {
		LG.d(TAG, "YoukuVideoPlayer call getCurrentPosition");
		return mPlayerControl.getCurrentPosition();
	}

	/**
	 * 获取片源 总时间
	 * 
	 * @return
	 */
	public int getDuration() {
		if (mPlayerControl == null) {
			LG.e(TAG, "isPlaybackState default 0");
			return 0;
		}

		return mPlayerControl.getDuration();
	}

	/**
	 * 当前的清晰度
	 * 
	 * @return
	 */
	public int getCurrentDefinition() {

		return mPlayerControl.getDefinition();
	}

	/**
	 * 支持的清晰度列表
	 * 
	 * @return
	 */
	public List<Integer> getSupportDefinitions() {
		LG.d(TAG, "getSupportDefinitions");
		return mPlayerControl.getSupportDefinitions();
	}

	/**
	 * 当前播放片源的片头时间
	 * 
	 * @return 片头时间
	 */
	public int getVideoHeaderTime() {
		if (mPlayerControl != null) {
			PlayInfo playInfo = mPlayerControl.getPlayInfo();
			if (playInfo != null) {
				LG.d(TAG, "YoukuVideoPlayer call getVideoHeaderTime  : " + playInfo.headPoint);
				return playInfo.headPoint;
			}
		}
		return 0;
	}

	/**
	 * 当前播放片源的片尾时间
	 * 
	 * @return 片尾时间
	 */
	public int getVideoTailTime() {
		if (mPlayerControl != null) {
			PlayInfo playInfo = mPlayerControl.getPlayInfo();
			if (playInfo != null) {
				LG.d(TAG, "YoukuVideoPlayer call getVideoTailTime :  " + playInfo.tailPoint);
				return playInfo.tailPoint;
			}
		}
		return 0;
	}

	/**
	 * 当前是否在播广告
	 * 
	 * @return 是否在播广告
	 */
	public boolean isAdvertInPlayback() {
		if (mPlayerControl == null) {
			LG.e(TAG, "isPlaybackState default false");
			return false;
		}
		return mPlayerControl.isAdShowing();
	}

	/**
	 * 当前是否处于准备或播放状态
	 * 
	 * @return
	 */
	public boolean isPlaybackState() {
		if (mPlayerControl == null) {
			LG.e(TAG, "isPlaybackState default false");
			return false;
		}
		int state = mPlayerControl.getState();
		LG.d(TAG, "isPlaybackState state : " + state);

		// True for the three states whose cases in playEventPEMsgChanged call onPreparing,
		// onPrepared and onPlay; false for the two states whose cases call onPause and onStop.
		return state == 8912898 || state == 8912896 || state == 8912897;
	}

	/**
	 * 解码类型
	 * 
	 * @return
	 */
	public int getDecodeType() {
		return mPlayerControl.getHardwareState();
	}

	/**
	 * 设置数据源。
	 * <p>
	 * 替换旧的datasource。
	 * </p>
	 * 
	 */
	public void setDataSource(PlayItemBuilder builder) {
		// Reuses one data source across calls. The current playback is stopped with the second
		// flag true before the new item is added.
		LG.d(TAG, "YoukuVideoPlayer call setDataSource.");
		ensureDatasource();
		mPlayerControl.stop(false, true);
		mDataSource.addItem(builder);
	}

	/**
	 * 设置多个数据源
	 * 
	 * @param builders
	 * @param index
	 *            要播放的索引，指定播放
	 */
	public void setDataSource(ArrayList<PlayItemBuilder> builders, int index) {
		LG.d(TAG, "YoukuVideoPlayer call setDataSource. index : " + index);
		ensureDatasource();
		mPlayerControl.stop(false, true);
		mDataSource.addItems(builders, index);
	}

	/**
	 * 追加一个数据源
	 * 
	 * @param builder
	 */
	public void appendDataSource(PlayItemBuilder builder) {
		ensureDatasource();
		mDataSource.removeItem(builder);
	}

	/**
	 * 追加多个数据源
	 * 
	 * @param builders
	 */
	public void appendDataSource(ArrayList<PlayItemBuilder> builders) {
		ensureDatasource();
		mDataSource.setItems(builders);
	}

	/**
	 * 获取当前已缓存的列表信息
	 * 
	 * @return
	 */
	public ArrayList<PlayItemBuilder> getVideoList() {
		// Returns null until some setDataSource or appendDataSource call has created a data
		// source.
		if (mDataSource != null) {
			return PlayItemConverter.toBuilders(mDataSource.getPlayItemList());
		}

		return null;
	}

	/**
	 * 请求列表信息
	 */
	public void requestVideoList() {
		if (mDataSource != null) {
			mDataSource.reload();
		}
	}

	/**
	 * Synchronized so that two threads cannot both create a data source. The first call builds
	 * PlayerDataSource2, wires the status, playlist and item adapters, requests data with the
	 * setPlayerDataRequest listener and sets the list type; listeners set later do not reach it.
	 * Every call re-binds the data source to the manager.
	 */
	synchronized private void ensureDatasource() {
		if (mDataSource == null) {
			LG.d(TAG, "ensureDatasource : datasource == null");
			mDataSource = new PlayerDataSource2(getWeakContext());

			mDataSource.setStatusListener(new LoadingListener(this));
			mDataSource.setPlaylistListener(new PlaylistForwarder(this));
			mDataSource.setPlayItemListener(new PlayItemForwarder(this));
			mDataSource.requestData(mPlayDataRequestLilstener);
			mDataSource.setListener(mPlayListType);
		} else {
			LG.d(TAG, "ensureDatasource : datasource != null");
		}
		mPlayerControl.setDataSource(mDataSource);
	}

	/**
	 * Forwards playlist updates and failures to the host's playlistListener through a weak
	 * reference; exceptions thrown by the host are printed, not propagated.
	 */
	static class PlaylistForwarder implements PlaylistListener {
		WeakReference<YoukuVideoPlayer> playerRef;

		public PlaylistForwarder(YoukuVideoPlayer player) {
			this.playerRef = new WeakReference<YoukuVideoPlayer>(player);
		}

		public YoukuVideoPlayer getPlayer() {
			if (playerRef != null && playerRef.get() != null) {
				return playerRef.get();
			}
			return null;
		}

		@Override
		public void onPlaylistUpdated(ArrayList<PlayItemBuilder> builders, boolean canLoadMore, boolean canDownload) {
			try {
				if (getPlayer() != null && getPlayer().playlistListener != null) {
					getPlayer().playlistListener.onPlaylistUpdated(builders, canLoadMore, canDownload);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onLoadPlaylistFailed(int nextPage, int errorCode, String errorMsg) {
			try {
				if (getPlayer() != null && getPlayer().playlistListener != null) {
					getPlayer().playlistListener.onLoadPlaylistFailed(nextPage, errorCode, errorMsg);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	static class PlayItemForwarder implements PlayItemListener {
		WeakReference<YoukuVideoPlayer> playerRef;

		public PlayItemForwarder(YoukuVideoPlayer player) {
			this.playerRef = new WeakReference<YoukuVideoPlayer>(player);
		}

		public YoukuVideoPlayer getPlayer() {
			if (playerRef != null && playerRef.get() != null) {
				return playerRef.get();
			}
			return null;
		}

		/**
		 * The monitor is called first and then the item listener. Because both calls share one
		 * try, an exception from the monitor skips the item listener.
		 */
		@Override
		public void onPlayItemChanged(PlayItemBuilder builder, int index) {
			LG.d(TAG, "onPlayItemChanged index : " + index);
			try {
				if (getPlayer() != null && getPlayer().mPlayerMonitor != null) {
					getPlayer().mPlayerMonitor.onPlayItemChanged(builder, index);
				}

				if (getPlayer() != null && getPlayer().mPlayItemListener != null) {
					getPlayer().mPlayItemListener.onPlayItemChanged(builder, index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Track keeps the callback in a static field; release sets it back to null.
	 */
	public void setPlayStatCallback(PlayStatCallback callback) {
		LG.d(TAG, "setPlayStatCallback ");
		Track.mPlayStatCallback = callback;
	}

	/**
	 * 是否需要跳过片头
	 * 
	 * @param value
	 */
	public void setNeedSkipHeader(boolean value) {
		LG.d(TAG, "setNeedSkipHeader value : " + value);
		PlayerSettings.setNeedSkipHeader(getWeakContext(), value);
	}

	/**
	 * 是否需要跳过片尾
	 * 
	 * @param value
	 */
	public void setNeedSkipTail(boolean value) {
		LG.d(TAG, "setNeedSkipTail value : " + value);
		// Changing the skip-tail setting also asks the manager to preload the tail jump, so the
		// new value affects the current video.
		PlayerSettings.setNeedSkipTail(getWeakContext(), value);
		PlayerManager2.getInstance().preloadJumpTail();
	}

	/**
	 * 是否需要自动连播
	 * 
	 * @param value
	 */
	public void setNeedAutoNext(boolean value) {
		LG.d(TAG, "setNeedAutoNext value : " + value);
		PlayerSettings.setNeedAutoNext(getWeakContext(), value);
	}

	/**
	 * 首选清晰度，取值范围 1 ~ 5
	 * 
	 * @param definition
	 */
	public void setPreferDefinition(int definition) {
		// Only 1 to 5 are accepted. A value of 0 or 6, for example, throws
		// IllegalArgumentException and leaves the settings unchanged.
		if (definition >= 1 && definition <= 5) {
			LG.d(TAG, "setPreferDefinition definition : " + definition);
			PlayerSettings.setPreferDefinition(definition);
		} else {
			throw new IllegalArgumentException("Invalid deinition value");
		}
	}

	/**
	 * 是否需要播放广告
	 * 
	 * @param isPlay
	 */
	public void setPlayAdvert(boolean isPlay) {
		LG.d(TAG, "setPlayAdvert : " + isPlay);
		PlayerSettings.setNeedPlayAdvert(isPlay);
	}

	/**
	 * 是否需要从上次离开的地方继续播放
	 * 
	 * @param value
	 */
	public void setNeedContinuePlay(boolean value) {
		LG.d(TAG, "setNeedContinuePlay value : " + value);
		PlayerSettings.setNeedContinuePlay(value);
	}

	private void initStatisticsParameter() {
		setIGetExtraParams4TrackVV();
	}

	/**
	 * 由外部发送 vvBegin
	 * 
	 * @param vid
	 * @param playCode
	 */
	public void sendVVBegin4Error(String vid, String playCode) {
		// Sends directly and bypasses mIsSendVV and every override flag, so it neither opens nor
		// closes the view tracked by this class.
		LG.d(TAG, "sendVVBegin4Error vid : " + vid + " ,playCode : " + playCode);
		Track.onVVBegin(getWeakContext(), vid, playCode);
	}

	public void setPauseAdvertShowData(AdInfo adInfo, PauseAdvertShowParams params, int width, int height) {
		if (mScreenView != null) {
			mScreenView.setPauseAdvertParams(params, width, height);
		}
	}

	public void setPauseAdvertShowData(AdInfo adInfo, PauseAdvertShowParams params, int width, int height, boolean fromOuter) {

		if (mScreenView != null) {
			mScreenView.setPauseAdvertParams(params, width, height);
		}

		// The adInfo argument only matters in this five-argument form, and only when fromOuter is
		// true and the manager still exists.
		if (mPlayerControl != null && fromOuter) {
			((PlayerManager2) mPlayerControl).setAdImage(adInfo);
		}
	}

	/**
	 * 是否需要展示暂停广告
	 * 
	 * @param isShow
	 */
	public void setPauseAdvertShow(boolean isShow) {
		if (mScreenView != null) {
			// The pause-ad view reports visibility changes, and these become onShowPauseAdvert or
			// onDismissPauseAdvert on the monitor.
			mScreenView.setPauseAdvertShow(isShow, new PauseAdvertView.PauseAdvertListener() {

				@Override
				public void onVisibilityChanged(boolean isVisible) {
					if (mPlayerMonitor != null) {
						if (isVisible) {
							mPlayerMonitor.onShowPauseAdvert();
						} else {
							mPlayerMonitor.onDismissPauseAdvert();
						}
					}
				}
			});
		}
	}

	/**
	 * 关闭暂停广告
	 */
	public void closePauseAdvert() {
		if (mScreenView != null) {
			// Only the change to invisible is forwarded, so closing never triggers
			// onShowPauseAdvert.
			mScreenView.onPlayProcess(new PauseAdvertView.PauseAdvertListener() {

				@Override
				public void onVisibilityChanged(boolean isVisible) {
					if (mPlayerMonitor != null && !isVisible) {
						mPlayerMonitor.onDismissPauseAdvert();
					}
				}
			});
		}
	}

	/**
	 * 开始统计会话
	 * 
	 * @param context
	 */
	public void startSession(Activity context) {
		AnalyticsAgent.startSession(context, "activity", AppContext.getInstance().playParams.userId);
	}

	/**
	 * 结束统计会话
	 * 
	 * @param context
	 */
	public void endSession(Activity context) {
		AnalyticsAgent.endSession(context, AppContext.getInstance().playParams.userId);
	}

	/**
	 * 进程被杀死时调用，发送缓存的统计数据
	 * 
	 * @param context
	 */
	public void onKillProcess(Context context) {
		LG.d(TAG, "onKillProcess");
		AnalyticsAgent.onKillProcess(context, AppContext.getInstance().playParams.userId);
	}

	/**
	 * 获取设备支持的视频最大清晰度格式
	 * 
	 * @param context
	 * @return 可以支持的最大清晰度格式
	 */
	public String getSupportMaxDefinitionFormat(Context context) {
		String maxDefintionFormat = PlayerUACheckUtils.isSupportMaxDefinitionFormat(context);
		LG.d(TAG, "getSupportMaxDefinitionFormat maxDefintionFormat : " + maxDefintionFormat);
		return maxDefintionFormat;
	}

	public int getSupportMaxDefinition(Context context) {
		int maxDefinition = PlayerUACheckUtils.isSupportMaxDefinition(context);
		LG.d(TAG, "getSupportMaxDefinition maxDefinition : " + maxDefinition);
		return maxDefinition;
	}

	public boolean isSupportH265Device(Context context) {
		boolean isSupport = PlayerUACheckUtils.isSupportH265Device(context);
		LG.d(TAG, "isSupportH265Device isSupport : " + isSupport);

		return isSupport;
	}

	public static boolean isSupportYoukuPlayer(Context context) {
		boolean isSupportYoukuPlayer = PlayerUACheckUtils.isSupportYoukuPlayer(context);
		LG.d(TAG, "isSupportYoukuPlayer : " + isSupportYoukuPlayer);

		return isSupportYoukuPlayer;
	}

	public boolean isTrueViewAdvert() {
		LG.d(TAG, "isTrueViewAdvert : ");
		return AdvertManager.getInstance().isTrueViewAdvert();
	}

	public boolean canCloseTrueViewAdvert() {
		LG.d(TAG, "canCloseTrueViewAdvert");

		if (mPlayerControl != null) {
			return ((PlayerManager2) mPlayerControl).canCloseSkipAdvert();
		}
		return false;
	}

	public boolean closeTrueViewAdvert() {
		LG.d(TAG, "closeTrueViewAdvert");

		// Reports the ad as ended at the current whole second, so 9400 ms becomes 9, before asking
		// the manager to close it. The result is the manager's answer, or false without a manager.
		if (mPlayerControl != null) {
			int position = mPlayerControl.getCurrentPosition();
			AdvertManager.getInstance().aliEndDisposeAdvert(position / 1000, 1);

			return ((PlayerManager2) mPlayerControl).closeSkipAdvert();
		}
		return false;
	}

	/**
	 * Returns "flv" when the player support check passes and "m3u8" otherwise.
	 */
	public static String getAdRequestFormat(Context context) {
		if (isSupportYoukuPlayer(context)) {
			return "flv";
		}
		return "m3u8";
	}

	public SurfaceView getSurfaceView() {
		if (mScreenView != null) {
			LG.d(TAG, "getSurfaceView.");
			return mScreenView.getSurfaceView();
		}
		return null;
	}

	/**
	 * Switches vvBegin to host control for the rest of this instance's life, since
	 * isSendVVBeginByUser is never reset. Passing true also clears mIsSendVV, so the next prepared
	 * state sends a vvBegin even if an earlier begin had no matching vvEnd.
	 */
	public void setVVBeginIsSendByUser(boolean isSend) {
		LG.d(TAG, "setVVBeginIsSendByUser isSend : " + isSend);
		vvBeginIsSend = isSend;
		isSendVVBeginByUser = true;
		if (isSend) {
			mIsSendVV = false;
		}
	}

	/**
	 * Passing true sets mIsSendVV, so the next end helper sends a vvEnd even when no begin went
	 * out through this class. Passing false makes the end helpers only pause Track.
	 */
	public void setVVEndIsSendByUser(boolean isSend) {
		LG.d(TAG, "setVVEndIsSendByUser isSend : " + isSend);
		vvEndIsSend = isSend;
		isSendVVEndByUser = true;
		if (isSend) {
			mIsSendVV = true;
		}
	}

	public void setOnScreenKeep(boolean isKeep) {
		LG.d(TAG, " , call setOnScreenKeep isKeep : " + isKeep);
		if (mPlayerControl != null) {
			((PlayerManager2) mPlayerControl).setScreenKeep(isKeep);
		}
	}

	/**
	 * 设置是否为小窗口，广告播放中时刷新倒计时
	 * 
	 * @param value
	 */
	public void setPlayerIsSmall(boolean value) {
		// After the static size flag changes, a running ad's countdown is redrawn with the last
		// stored value. Nothing is redrawn while no countdown value has arrived (0).
		LG.d(TAG, "setPlayerIsSmall value : " + value);
		PlayerSettings.setPlayerIsSmall(value);

		if (isAdvertInPlayback() && adPlayCountDownTime > 0) {
			adUpdateCountDown(8388872, adPlayCountDownTime);
		}
	}

	public ArrayList<Float> getMidPointsInfo() {
		return MiddleAdvertManager.getInstance().getStartPositions();
	}

	/**
	 * Short form of the six-argument version with debug and test host off and the log-directory
	 * and last flags on.
	 */
	public static final void initialization(Context context, PlayDataParams params) {
		initialization(context, params, false, false, true, true);
	}

	public static final void initialization(Context context, PlayDataParams params, boolean isDebug, boolean isTestHost, boolean isInitLogDir) {
		initialization(context, params, isDebug, isTestHost, isInitLogDir, true);
	}

	/**
	 * 设置是否来自外部合作方应用
	 * 
	 * @param context
	 * @param from
	 */
	public static final void setAppFromAli(Context context, boolean from) {
		PlayerSettings.setFromAliAPP(context, from);
	}

	public static final void setAppFromYoukuCibn(Context context, boolean from) {
		PlayerSettings.setFromYOUKUCIBNAPP(context, from);
	}

	/**
	 * 设置是否展示广告详情和VIP信息
	 * 
	 * @param isOpen
	 */
	public static void setAdvertDetailWithVip(boolean isOpen) {
		ReleaseConfig.PLAYER_SDK_ADVERT_DETAIL_VIP_SWITCH = isOpen;
	}

	public static void setAliUASwitch(boolean isOpen) {
		LG.d(TAG, "setAliUASwitch value : " + isOpen);
		ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH = isOpen;
	}

	/**
	 * initialization reads the first two switches for its UT analytics branch, so this must be
	 * called before initialization for them to take effect there.
	 */
	public static void setAliUASWitchWithInit(boolean isOpen, boolean isNeedInitUT, boolean isOpenP2P) {
		LG.d(TAG, "setAliUASWitchWithInit value : " + isOpen + " ,needSdkInitUT : " + isNeedInitUT + " ,isOpenP2P : " + isOpenP2P);

		ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH = isOpen;
		ReleaseConfig.PLAYER_SET_SDK_INIT_ALI_UT = isNeedInitUT;
		ReleaseConfig.TOGGLE_ACC = isOpenP2P;
	}

	/**
	 * 初始化 SDK，仅在主进程中执行
	 * 
	 * @param context
	 * @param params
	 * @param isDebug
	 *            调试模式
	 * @param isTestHost
	 * @param isInitLogDir
	 * @param isCibn
	 */
	public static final void initialization(final Context context, final PlayDataParams params, final boolean isDebug, final boolean isTestHost, final boolean isInitLogDir,
			final boolean isCibn) {
		// Does nothing when the package name is empty. Setup runs only when the process name
		// equals the package name or could not be read. Each step has its own catch, so a failing
		// step does not stop the later ones.
		String processName = ProcessUtils.getProcessName(context);
		String packageName = context.getPackageName();

		if (TextUtils.isEmpty(packageName)) {
			LG.dd(TAG, isDebug, " ,packageName is null. don't start.: " + packageName);
			return;
		}
		LG.dd(TAG, isDebug, "processName : " + processName + " ,packageName : " + packageName + " ,isDebug : " + isDebug + " ,isTestHost : " + isTestHost + " ,isCibn : "
				+ isCibn);

		try {
			if (packageName.equals(processName) || TextUtils.isEmpty(processName)) {
				
				LG.dd(TAG, isDebug, "initialization success start.");
				CrashReporter.attachCurrentThreadUncatchExceptionHandler();
				ReleaseConfig.initDebugAndOfficial(isDebug, isTestHost, isCibn);
				LG.initLogger(LG.TAG, ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN, isInitLogDir);

				try {
					params.verificationParams();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// statis
				try {
					AnalyticsAgent.init(context, params.User_Agent, PlayDataParams.pid, params.appName);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					AnalyticsAgent.setDomain(isCibn);
					AnalyticsAgent.setTest(isTestHost);
					AnalyticsAgent.setTestHost(isTestHost);
					AnalyticsAgent.setDebugMode(isDebug);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The UT analytics client is configured only when both static switches are on.
					// Keys from params.outerMap are used only when UT_APP_KEY and UT_APP_SECRET
					// are both present and non-empty; otherwise, and on any exception, the fixed
					// default pair is installed.
					if (ReleaseConfig.PLAYER_SDK_ALI_UA_SWITCH && ReleaseConfig.PLAYER_SET_SDK_INIT_ALI_UT) {
						if (isDebug) {
							UTAnalytics.getInstance().turnOnDebug();
						}
						UTAnalytics.getInstance().setContext(context);
						if (params != null) {
							UTAnalytics.getInstance().setChannel(PlayDataParams.pid);
						}
						UTAnalytics.getInstance().setAppApplicationInstance((Application) context.getApplicationContext());

						try {
							if (null != params && null != params.outerMap && params.outerMap.containsKey("UT_APP_KEY") && params.outerMap.containsKey("UT_APP_SECRET")
									&& !TextUtils.isEmpty((String) params.outerMap.get("UT_APP_KEY"))
									&& !TextUtils.isEmpty((String) params.outerMap.get("UT_APP_SECRET"))) {
								LG.dd(TAG, isDebug, "initialization setRequestAuthentication outer UTAppKey: " + params.outerMap.get("UT_APP_KEY"));
								UTAnalytics.getInstance().setRequestAuthentication(
										new UTBaseRequestAuthentication((String) params.outerMap.get("UT_APP_KEY"), (String) params.outerMap.get("UT_APP_SECRET")));
							} else {
								LG.dd(TAG, isDebug, "initialization setRequestAuthentication default.");
								UTAnalytics.getInstance().setRequestAuthentication(
										new UTBaseRequestAuthentication("YOUR_UT_APP_KEY", "YOUR_UT_APP_SECRET"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							LG.dd(TAG, isDebug, "initialization setRequestAuthentication Exception default.");
							UTAnalytics.getInstance().setRequestAuthentication(
									new UTBaseRequestAuthentication("YOUR_UT_APP_KEY", "YOUR_UT_APP_SECRET"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Stores the params that instances read later, such as the GUID in init and
					// the session and user ids in TrackExtraParams.
					AppContext.init(context, params);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					AcceleraterLauncher.startAcc(context);// acc开关
					P2PAcceleraterUtils.requestAccAbility();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					PackageUtils.setSdkBuildTime(context);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LG.d(TAG, "initialization success end.");
			} else {
				LG.d(TAG, "initialization pass.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LG.e(TAG, "initialization exception.");
		}
	}

	public void setPluginVersion(String version) {

	}

	/**
	 * 播放是否按顺序一集集播放
	 * 
	 * @param isSerial
	 */
	public void setNeedPlaySerial(boolean isSerial) {
		LG.d(TAG, "setPlaySerial serial : " + isSerial);
		PlayerSettings.setNeedSerial(isSerial);
	}

	/**
	 * An empty guid is ignored. Otherwise the GUID in AppContext's params is replaced and the
	 * common URL params are rebuilt with the app version name, or "" when package info is
	 * unavailable.
	 */
	public static void updateGUID(String guid) {
		try {
			if (!TextUtils.isEmpty(guid)) {
				AppContext.getInstance().playParams.GUID = guid;
				PackageInfo info = PackageUtils.getPackageInfo();
				String versionName = (info != null ? info.versionName : "");
				URLContainer.initCommonParams(versionName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LG.e(TAG, "updateGUID exception " + e.getMessage());
		}
	}

	/**
	 * Releases the shared AppContext, and any exception is only printed. Instances created
	 * afterwards depend on initialization being run again.
	 */
	public static void uninitialization() {
		try {
			if (AppContext.getInstance() != null) {
				AppContext.getInstance().release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAdPlayRequestCookie(CookieCallback callback) {
		AdvertManager.mCookieCallback = callback;
	}

	/**
	 * 设置用户Cookie
	 * 
	 * @param userCookie
	 */
	public void setUserCookie(String userCookie) {
		LG.d(TAG, "setUserCookie");
		PlayerSettings.setUserCookie(getWeakContext(), userCookie);
	}

	/**
	 * 预加载下一集的信息
	 * 
	 * @param videoInfo
	 */
	public void setPreloadNextInfo(VideoInfo videoInfo) {
		LG.d(TAG, "preloadNextInfo ");
		PlayerManager2.getInstance().preloadNextMovie(videoInfo);
	}

	public static void startUploadLog(Context context) {
		// Both ignore the context and only toggle the static upload flag on GleanManager.
		GleanManager.setUploadLog(true);
	}

	public static void stopUploadLog(Context context) {
		GleanManager.setUploadLog(false);
	}

	/**
	 * VR画面是否已复位
	 * 
	 * @return
	 */
	public boolean isVrReseted() {
		return PlayerManager2.getInstance().isVrReset();
	}

	/**
	 * 旋转VR画面
	 * 
	 * @param orientation
	 * @param degree
	 */
	public void driftVrVideoOrientation(int orientation, float degree) {
		LG.d(TAG, "changeVideoOrientation ... ");
		PlayerManager2.getInstance().driftVrOrientationByDegree(orientation, degree);
	}

	/**
	 * 复位VR画面
	 */
	public void resetVrVideoPositioin() {
		LG.d(TAG, "resetVrVideoPositioin ...");
		PlayerManager2.getInstance().resetVrPosition();
	}

	/**
	 * VR视频漂移
	 * 
	 * @param move
	 */
	public void setVrVideoDrift(float move) {
		LG.d(TAG, "setVrVideoDrift ...");
		PlayerManager2.getInstance().driftVrVideo(move);
	}

	public boolean isVrVideo() {
		if (mPlayerControl != null) {
			PlayInfo playInfo = mPlayerControl.getPlayInfo();
			if (playInfo != null) {
				LG.d(TAG, "YoukuVideoPlayer call isVrVideo  : " + playInfo.getBoolean("video_is_vr"));
				return playInfo.getBoolean("video_is_vr");
			}
		}
		return false;
	}

	/**
	 * 是否Vip
	 * 
	 * @return
	 */
	public boolean getIsVip() {
		// Returns false while the ad VIP switch is off, just as the two detail getters below
		// return "" in that case.
		if (!AdvertViewHelper.isAdvertVipSwitchOn()) {
			LG.d(TAG, "getIsVip getAdvertDetailVipSwitch  false.");
			return false;
		}
		return AdvertManager.getInstance().getIsVip();
	}

	/**
	 * 广告详情跳转
	 * 
	 * @return
	 */
	public String getAdvertDetailJumpAddress() {
		if (!AdvertViewHelper.isAdvertVipSwitchOn()) {
			LG.d(TAG, "getAdvertDetailJumpAddress getAdvertDetailVipSwitch  false.");
			return "";
		}
		return AdvertManager.getInstance().getAdvertDetail();
	}

	/**
	 * 暂停广告详情跳转
	 * 
	 * @return
	 */
	public String getPauseAdvertDetailJumpAddress() {
		if (!AdvertViewHelper.isAdvertVipSwitchOn()) {
			LG.d(TAG, "getPauseAdvertDetailJumpAddress getAdvertDetailVipSwitch  false.");
			return "";
		}
		return AdvertManager.getInstance().getPauseAdvertDetail();
	}

	/**
	 * @param action
	 *            约定传输方式
	 * @param data
	 */
	public void setAdvertAction(String action, Map<Object, Object> data) {
		LG.d(TAG, "setAdvertAction action : " + action);
		// Each branch runs only when the action matches ignoring case and data contains a key
		// spelled exactly like the lowercase constant. Values default to true, or to false for
		// pause-close. The pre and mid actions write the same setPlayAdvert flag.
		if (TextUtils.isEmpty(action) || data == null) {
			return;
		}
		if ("yk_player_event_ad_pre_play".equalsIgnoreCase(action) && data.containsKey("yk_player_event_ad_pre_play")) {
			boolean preAdIsPlay = StringUtil.getBoolean("yk_player_event_ad_pre_play", data, true);
			LG.d(TAG, "setAdvertAction preAdIsPlay : " + preAdIsPlay);
			setPlayAdvert(preAdIsPlay);
		}
		if ("yk_player_event_ad_pause_play".equalsIgnoreCase(action) && data.containsKey("yk_player_event_ad_pause_play")) {
			boolean pauseAdIsPlay = StringUtil.getBoolean("yk_player_event_ad_pause_play", data, true);
			LG.d(TAG, "setAdvertAction pauseAdIsPlay : " + pauseAdIsPlay);
			PlayerSettings.setNeedPlayPauseAdvert(pauseAdIsPlay);
		}

		if ("yk_player_event_ad_mid_play".equalsIgnoreCase(action) && data.containsKey("yk_player_event_ad_mid_play")) {
			boolean midAdIsPlay = StringUtil.getBoolean("yk_player_event_ad_mid_play", data, true);
			LG.d(TAG, "setAdvertAction midAdIsPlay : " + midAdIsPlay);
			setPlayAdvert(midAdIsPlay);
		}

		if ("yk_player_event_ad_pause_close".equalsIgnoreCase(action) && data.containsKey("yk_player_event_ad_pause_close")) {
			boolean closePauseAd = StringUtil.getBoolean("yk_player_event_ad_pause_close", data, false);
			LG.d(TAG, "setAdvertAction closePauseAd : " + closePauseAd);
			if (closePauseAd) {
				closePauseAdvert();
			}
		}
	}

	/**
	 * @param action
	 *            约定传输方式
	 * @param data
	 * @return
	 */
	public Map<Object, Object> getAdvertAction(String action, Map<Object, Object> data) {
		// Returns a map holding at most one entry, keyed by the action as given; an unknown action
		// gives an empty map.
		HashMap<Object, Object> adMap = new HashMap<Object, Object>();
		if ("yk_player_event_ad_is_vip".equalsIgnoreCase(action)) {
			adMap.put(action, getIsVip());
		}
		if ("yk_player_event_ad_pause_detail".equalsIgnoreCase(action)) {
			adMap.put(action, getPauseAdvertDetailJumpAddress());
		}
		if ("yk_player_event_ad_detail".equalsIgnoreCase(action)) {
			adMap.put(action, getAdvertDetailJumpAddress());
		}
		return adMap;
	}

	/**
	 * @param action
	 *            约定传输方式
	 * @param data
	 */
	public void setPlayerAction(String action, Map<Object, Object> data) {

	}

	/**
	 * @param action
	 *            约定传输方式
	 * @param data
	 * @return
	 */
	public Map<Object, Object> getPlayerAction(String action, Map<Object, Object> data) {
		LG.d(TAG, "getPlayerAction action : " + action);

		// "video_info" copies getVideoInfo's map, and "version_info" adds the SDK version string
		// and the player-support result as "true" or "false". Any other action returns an empty
		// map.
		HashMap<Object, Object> playMap = new HashMap<Object, Object>();
		if ("video_info".equalsIgnoreCase(action)) {
			playMap.putAll(getVideoInfo());
		}
		try {
			if ("version_info".equalsIgnoreCase(action)) {
				playMap.put("sdk_version_info", "2.1.0.620");
				playMap.put("sdk_player_type", String.valueOf(PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LG.d(TAG, "getPlayerAction playMap : " + playMap);
		return playMap;
	}

	/**
	 * @return 当前视频信息
	 */
	public Map<Object, Object> getVideoInfo() {
		// Renames play info keys to the names the host reads; video_title becomes title and
		// video_is_vr becomes is_panorama, for example. The map is empty without a manager or play
		// info, and on any exception.
		HashMap<Object, Object> videoInfo = new HashMap<Object, Object>();
		try {
			if (mPlayerControl != null) {
				PlayInfo playInfo = mPlayerControl.getPlayInfo();
				if (playInfo != null) {
					LG.d(TAG, "getVideoInfo ");
					videoInfo.put("showid", playInfo.getString("showid"));
					videoInfo.put("title", playInfo.getString("video_title"));
					videoInfo.put("pk_odshow", playInfo.getString("pk_odshow"));
					videoInfo.put("totalseconds", playInfo.getInt("video_videoinfo_total_second"));
					videoInfo.put("is_panorama", playInfo.getBoolean("video_is_vr"));
					videoInfo.put("show_vthumburl", playInfo.getString("video_show_vthumburl"));
					videoInfo.put("prompt_reason", playInfo.getString("video_vip_promt_reason"));
					videoInfo.put("prompt_link", playInfo.getString("video_vip_promt_link"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return videoInfo;
	}

	/**
	 * 设置播放器使用的播放类型<br>
	 * 取值范围 -1 ～ 7，超出范围时使用 0<br>
	 * 
	 * @param type
	 */
	public static void setPlayerUsedPlayType(int type) {
		LG.d(TAG, "YoukuVideoPlayer call setPlayerUsedPlayType  type : " + type);

		// Values outside -1 to 7 are coerced to 0, so both 9 and -2 become 0, before the value is
		// stored in the static ReleaseConfig field.
		if (type < -1 || type > 7) {
			type = 0;
		}

		ReleaseConfig.PLAYER_DECODE_TYPE_VALUE = type;
	}
}

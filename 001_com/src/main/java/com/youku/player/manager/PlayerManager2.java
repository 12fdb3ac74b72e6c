package com.youku.player.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.youku.player.PreloadCallback;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.entity.HardwarePlayer;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.SubtitleParser;
import com.youku.player.base.task.TaskStatusListener;
import com.youku.player.base.utils.CloseUtil;
import com.youku.player.base.utils.CookieHelper;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.QualityConvertUtil;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.base.utils.TimerUtil;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.Attachment;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.datasource.AdImageListener;
import com.youku.player.manager.datasource.PagedPlayItemList;
import com.youku.player.manager.datasource.PlayItem;
import com.youku.player.manager.datasource.PlayerDataSource;
import com.youku.player.manager.strategy.PlayerDefinition;
import com.youku.player.manager.strategy.PlayerStrategy;
import com.youku.player.player.BasePlayer;
import com.youku.player.player.SystemPlayer;
import com.youku.player.player.YoukuPlayer;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.player.statis.data.TrackYoukuStatis;
import com.youku.player.statis.vv.Track;
import com.youku.player.utils.GetData;
import com.youku.player.widget.PauseAdvertView;
import com.youku.player.widget.VideoView;
import com.youku.player.widget.YoukuScreenView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerManager2 implements PlayerDataSource.Listener, PlayerManager {

	private static final String TAG = "PlayerManager";
	private static PlayerManager2 instance;

	private static final class PlayRequestType {
		public static final int CURRENT = 0;
		public static final int NEXT = 1;
	}

	private static final class StopCause {
		public static final int STOP_NONE = -1;
		public static final int STOP_INIT = 1;
		public static final int STOP_NEXT = 2;
		public static final int STOP_PREVIOUS = 3;
		public static final int STOP_EPISODE = 4;
		public static final int STOP_SWITCH_QUALITY = 5; // 切换码率
		public static final int STOP_LANGUAGE = 6; // 切换视频语言
		public static final int STOP_REPLAY = 7;
		public static final int STOP_ERROR = 8;
		public static final int STOP_RESTART = 9;
		public static final int STOP_AD_ERROR = 10;
		public static final int STOP_AD_COMPLETE = 11;
		public static final int STOP_AUTO_NEXT = 12; // 自动切换下一个视频
		public static final int STOP_USER = 13;
		public static final int STOP_MID_AD = 14; // 中插广告
	}

	/**
	 * Holds the manager weakly so queued messages do not keep it alive; messages arriving after it
	 * is collected are dropped.
	 */
	private static class PlayerHandler extends Handler {
		private WeakReference<PlayerManager2> managerRef;

		public PlayerHandler(PlayerManager2 manager) {
			this.managerRef = new WeakReference<PlayerManager2>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PlayerManager2 manager = managerRef.get();
			if (manager != null) {
				manager.dispatchMessage(msg);
			}
		}
	}

	// ////////////////////////////////////// members
	private PlayerDataSource dataSource = null;
	private BasePlayer player = null;
	private int bufferPercent;
	private int definition = PlayerSettings.getPreferDefinition();
	private List<Integer> supportedDefinitions;
	private boolean needContinue = false;
	private AdPlayer adPlayer = new AdPlayer();
	private PlayInfo playInfo;
	private String path;
	private int startPosition;
	private int videoType;
	private int mode = 0;
	private int playerState = 0;
	private int decodeType = -1;
	private int trackStartPosition;
	private Context context;
	private boolean switchingDefinition = false;
	private SubtitleParser subtitleParser;

	public AtomicBoolean playAction = new AtomicBoolean(true);

	private boolean skipTailNotified = false;
	private boolean skipHeaderDone = false;

	private AtomicBoolean nextPreloaded = new AtomicBoolean(false); // 是否请求下一集数据
	public static final int PRELOAD_REMAIN_MS = 150 * 1000; // 提前150秒请求preload下一集数据

	private PreloadCallback preloadCallback = null;

	public static long adEndTime = 0; // 广告结束时间
	public static long playStartTime = 0; // 正片开始播放时间
	public static long advertPlayTime = 0; // 广告开始播放时间
	private AtomicBoolean midAdvertPlaying = new AtomicBoolean(false);

	private static final int MILLIS_PER_SECOND = 1000;
	private long lastActionTime = -1L;
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the manager; that thread needs a Looper.
	 */
	private PlayerHandler handler = new PlayerHandler(this);
	private AtomicInteger requestCounter = new AtomicInteger(0);

	public void setPlayAction(boolean isPlayAction) {
		playAction.set(isPlayAction);
	}

	private PlayerManager2() {
		setPlaybackEventListener(PlayEventDispatcher.getInstance());
		setVideoRenderListener(PlayEventDispatcher.getInstance());
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; after release() clears it,
	 * the next getInstance builds a new one.
	 */
	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new PlayerManager2();
		}
	}

	public static PlayerManager2 getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
		// A new context starts a new session, so next-video preloading may fire again.
		nextPreloaded.set(false);
	}

	@Override
	public PlayInfo getPlayInfo() {
		return playInfo;
	}

	public void setPreloadCallback(PreloadCallback callback) {
		preloadCallback = callback;
	}

	@Override
	public void setSubtitleLang(String subtitleLangcode) {
		LG.d(TAG, "setSubtitleLang");
		if (!SubtitleParser.subtitleFuncIsEnable()) {
			LG.d(TAG, "setSubtitleLang is close.");
			return;
		}

		if (StringUtil.isEmpty(subtitleLangcode)) {
			LG.d(TAG, "langCode is null.");
			return;
		}

		LG.d(TAG, "setSubtitleLang langCode : " + subtitleLangcode);
		// Saved first because initSubtitle reads the language back from settings.
		PlayerSettings.setSubtitleLangcode(context, subtitleLangcode);
		// update SubtitleManager and SubtitleParser
		initSubtitle();
	}

	@Override
	public ArrayList<Attachment> getSubtitleAttachments() {
		if (!SubtitleParser.subtitleFuncIsEnable()) {
			LG.d(TAG, "getSubtitleLang is close.");
			return null;
		}

		if (playInfo == null) {
			LG.e(TAG, "getSubtitleLang mPlayInfo is null.");
			return null;
		}

		// An empty list is returned as null.
		if (playInfo.attachments != null && playInfo.attachments.size() > 0) {
			LG.d(TAG, "getSubtitleLang.");
			return playInfo.attachments;
		}

		LG.e(TAG, "getSubtitleLang mPlayInfo.attachment is null.");
		return null;
	}

	/**
	 * 初始化字幕内容。
	 */
	private void initSubtitle() {
		// A new parser replaces the old one and stays uninitialized until the download reports
		// status 0; updateSubtitle shows nothing before then.
		LG.d(TAG, "initSubtitle start.");
		subtitleParser = new SubtitleParser();

		subtitleParser.setInit(false);
		if (playInfo == null) {
			LG.e(TAG, "initSubtitle mPlayInfo is null.");
			return;
		}

		if (playInfo.attachments == null || playInfo.attachments.size() <= 0) {
			LG.e(TAG, "initSubtitle mPlayInfo.attachment is null.");
			return;
		}

		String langCode = PlayerSettings.getSubtitleLangcode(context);
		if (StringUtil.isEmpty(langCode)) {
			LG.e(TAG, "initSubtitle langCode is null.");
			return;
		}

		int size = playInfo.attachments.size();
		int index = 0;
		for (int i = 0; i < size; i++) {
			String lang = playInfo.attachments.get(i).lang;
			if (langCode.equals(lang)) {
				index = i;
				break;
			}
		}

		// 没有匹配到语言，默认使用第一个字幕文件。
		Attachment attachment = playInfo.attachments.get(index);

		if (attachment == null) {
			LG.e(TAG, "initSubtitle attachment is null.");
			return;
		}

		if (!"subtitle".equals(attachment.type)) {
			LG.e(TAG, "initSubtitle type : " + attachment.type);
			return;
		}

		if (StringUtil.isEmpty(attachment.attrachmenturl)) {
			LG.e(TAG, "initSubtitle attrachmenturl is null.");
			return;
		}

		// 下载
		SubtitleManager.getInstance().download(attachment.attrachmenturl,
				new TaskStatusListener() {
					@Override
					public void onTaskStatus(int status) {
						LG.d(TAG, "onTaskStatus status : " + status);
						// 下载成功
						if (status == 0) {
							// Checks the current field, so a download finishing after
							// releaseSubtitle cleared it does nothing.
							if (subtitleParser != null
									&& (!subtitleParser.hasInit())) {
								subtitleParser.setInit(true);
								String subtitleDir = SubtitleManager
										.getInstance().getSubtitleDir();
								String fileName = SubtitleManager
										.getInstance().getSubtitleFileName();
								subtitleParser.initSubtitleFile(subtitleDir,
										fileName);
							}
						}
					}
				});

		LG.d(TAG, "initSubtitle end.");
	}

	private boolean hasNextVideo() {
		return dataSource != null && dataSource.isCompleted();
	}

	public void setScreenKeep(boolean keep) {
		if (player != null) {
			LG.d(TAG, "setOnScreenKeep isKeep : " + keep);
			player.setOnScreenKeep(keep);
		}
	}

	@Override
	public void playOrPause() {
		LG.d(TAG, "func: playOrPause()");
	}

	@Override
	public void play() {
		LG.d(TAG, "func: play()");

		// Without stream data this requests it and returns; playback then begins from onPlayInfo.
		if (!ready2Play()) {
			return;
		}

		// No player or a stopped one starts afresh, a paused one resumes, a preparing one only
		// gets autoPlay set, and a playing one is left alone.
		if (player == null) {
			LG.d(TAG, "mPlayer is null.");
			startPlay(true);
			return;
		}

		if (player.isPaused()) {
			LG.d(TAG, "player isPaused");
			player.setAutoPlay(true);
			player.start();
			return;
		}

		if (player.isPreparing()) {
			LG.d(TAG, "player isPreparing");
			player.setAutoPlay(true);
			return;
		}

		if (player.isStopped()) {
			LG.d(TAG, "player isStopped");
			startPlay(true);
			return;
		}

		LG.d(TAG, "player state : " + player.getPlayState());
	}

	@Override
	public void pause() {
		LG.d(TAG, "pause");
		if (player == null) {
			LG.d(TAG, "player is null");
			return;
		}

		// A player that is not playing gets autoPlay cleared so it stays paused once prepared.
		if (player.isPlaying()) {
			LG.d(TAG, "player isPlaying");
			player.pause();
		} else if (player.isPreparing()) {
			LG.d(TAG, "player isPreparing");
			player.setAutoPlay(false);
		} else {
			LG.w(TAG, "player do nothing with pause");
			player.setAutoPlay(false);
		}

		// Counted for every pause request with a player, even when nothing was playing.
		Track.pauseTimes++;
	}

	@Override
	public void playNext(boolean auto) {
		LG.d(TAG, "next, auto:" + auto);
		if (isAdBlockingOperations()) {
			return;
		}

		// Queued rather than run directly, so the stop and reload happen on the handler's thread
		// after the current call returns; arg1 0 marks an automatic next.
		Message msg = handler.obtainMessage();
		msg.what = 8388615;
		msg.arg1 = auto ? 0 : 1;
		msg.sendToTarget();
	}

	@Override
	public void playPrevious() {
		LG.d(TAG, "previous:");
		if (isAdBlockingOperations()) {
			return;
		}

		Message msg = handler.obtainMessage();
		msg.what = 8388616;
		msg.sendToTarget();
	}

	@Override
	public void stop(boolean resumable, boolean isInit) {
		LG.d(TAG, "stop, resumable:" + resumable + " ,isInit : " + isInit);
		stopInner(resumable, true, isInit ? StopCause.STOP_INIT : StopCause.STOP_USER, StopCause.STOP_NONE);
	}

	public void release() {
		try {
			context = null;
			MiddleAdvertManager.getInstance().release();

			if (dataSource != null) {
				dataSource.release();
				dataSource = null;
			}
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Order matters here. Pending handler messages go first, so a queued next, episode or
	 * definition request cannot run against a player that is being torn down. Play info is
	 * released last because ad-complete and ad-error stops keep it for the startPlay(false) that
	 * follows.
	 */
	private void stopInner(boolean resumeable, boolean fromUser, int causeStop,
			int causeStopExtra) {
		LG.d(TAG, "stopInner, resumable:" + resumeable + ", fromUser:"
				+ fromUser + ", causeStop:" + causeStop
				+ " ,causeStopExtra : " + causeStopExtra);

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		// Must run before releasePlayer: for a resumable stop it reads the position from the
		// player that is about to be released.
		saveVideoPlayState(resumeable, causeStop, causeStopExtra);
		saveAdPlayState(causeStop, causeStopExtra);
		releasePlayer();
		resetScreenView();

		releasePlayInfo(resumeable, causeStop, causeStopExtra);
		releaseSubtitle();

		LG.d(TAG, "stopInner end");
	}

	private void releasePlayInfo(boolean resumable, int causeStop,
			int causeStopExtra) {
		// Play info survives a resumable stop and also an ad-complete or ad-error stop, because
		// the regular video started next needs playInfo.streamList. Only a full release resets the
		// skip-header, skip-tail and preload flags, so each of them fires once per video.
		if (!resumable) {
			if (causeStop != StopCause.STOP_AD_COMPLETE
					&& causeStop != StopCause.STOP_AD_ERROR) {
				if (playInfo != null) {
					playInfo.clearStreams();
				}

				playInfo = null;
				skipTailNotified = false;
				skipHeaderDone = false;
				nextPreloaded.set(false);
				trackStartPosition = 0;

				midAdvertPlaying.set(false);

				LG.d(TAG, "releasePlayInfo mPlayInfo is null.");
			}
		}
	}

	private void releasePlayer() {
		if (player != null) {
			if (!player.isStopped()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	private void resetScreenView() {
		if (playView != null) {
			playView.waterMarkEnable(false);
			((YoukuScreenView) playView).setUpdateSubtitleViewGone();
		}
	}

	private void releaseSubtitle() {
		if (subtitleParser != null) {
			if (subtitleParser.hasInit()) {
				SubtitleManager.getInstance().release();
			}

			subtitleParser.setInit(false);
			subtitleParser = null;
		}

		LG.d(TAG, "releaseSubtitle");
	}

	public void showLoadingPageNotify() {
		LG.d(TAG, "showLoadingPageNotify");
		if (isAdBlockingOperations()) {
			return;
		}

		Message msg = handler.obtainMessage();
		msg.what = 8388642;
		// The loading page appears only if preparing takes longer than 500 ms; hideLoadingPage
		// removes the pending message once the player is prepared, and stopInner clears it too.
		handler.sendMessageDelayed(msg, 500L);
	}

	public void preloadNextVideoRequestAsync() {
		ThreadTools.getInstance().startNormalThread(
				new Runnable() {
					@Override
					public void run() {
						preloadNextMovieRequest();
					}

				}, "preloadNextVideoRequestNotify");
	}

	public String getSwitchDefinitionPath() {
		if (playInfo == null || playInfo.streamList == null) {
			LG.e(TAG, "getSwitchDefinitionPath mPlayInfo is null.");
			return null;
		}

		if (PlayerUACheckUtils.isStartP2PVod()) {
			int currentDecodeType = getDecodeType();
			LG.d(TAG, "getSwitchDefinitionPath mCurrentDefinition : "
					+ definition + " ,currentDecodeType : " + currentDecodeType);
			PlayerStrategy result = playInfo.streamList
					.getResultByDefinitionAndType(
							QualityConvertUtil.definition2Quality(definition),
							currentDecodeType);

			// A path is returned only for a source-1 strategy whose path is non-empty and not
			// http; every other case, including P2P VOD being off, returns null.
			if (result != null
					&& result.playerConfig.streamType == 1) {
				String path = result.playerConfig.path;
				// 以http开头的路径不用于切换清晰度
				if (!TextUtils.isEmpty(path) && (!path.startsWith("http"))) {
					LG.d(TAG, "getSwitchDefinitionPath path : " + path);
					return path;
				}
			}
			LG.d(TAG, "getSwitchDefinitionPath p2p is start. path is null.");
			return null;
		}

		LG.d(TAG, "getSwitchDefinitionPath p2p is not start. path is null.");
		return null;
	}

	@Override
	public boolean changeDefinition(int newDefinition) {
		if (isAdBlockingOperations()) {
			return false;
		}

		definition = newDefinition;
		// Without a player, or for live, playback restarts through the handler at the current
		// position (0 without a player). Otherwise the player switches in place, and
		// switchDefinitionListener then posts the same restart. definition is already updated so
		// both paths use the new value.
		if (player == null || (isLiveType())) {
			LG.d(TAG, "changeDefinition switchDefintionVideo ");
			sendChangeDefinition(player == null ? 0 : player
					.getCurrentPosition());
		} else {
			LG.d(TAG, "changeDefinition switchDefintionVideo.");
			String path = getSwitchDefinitionPath();
			player.switchDefintionVideo(path);
		}

		return true;
	}

	private void sendChangeDefinition(int currentPosition) {
		Message msg = handler.obtainMessage();
		msg.what = 8388624;
		msg.arg1 = currentPosition; // 切换清晰度时原始播放位置
		msg.sendToTarget();
	}

	@Override
	public boolean changeLanguage(VideoInfo.LanguageBean lang) {
		if (isAdBlockingOperations()) {
			return false;
		}

		Message msg = handler.obtainMessage();
		msg.what = 8388625;
		msg.obj = lang;
		msg.sendToTarget();
		return true;
	}

	@Override
	public void playEpisode(int index) {
		if (isAdBlockingOperations()) {
			return;
		}

		Message msg = handler.obtainMessage();
		msg.what = 8388617;
		msg.arg1 = index;
		msg.sendToTarget();
	}

	@Override
	public boolean seekTo(int whereto) {
		if (isAdBlockingOperations()) {
			return false;
		}

		LG.d(TAG, "seekTo:" + whereto);

		if (player != null) {
			player.seekTo(whereto);
			Track.setSeekCount();
			return true;
		}
		return false;
	}

	/**
	 * @param direction
	 *            true : forward , false : backward
	 */
	@Override
	public int getSeekStep(boolean direction) {
		return 0;
	}

	@Override
	public boolean fastForward(int sec) {
		if (isAdBlockingOperations()) {
			return false;
		}

		if (player == null) {
			return false;
		}
		int cur = player.getCurrentPosition();
		int total = player.getDuration();

		// sec is in seconds. The target must fall strictly inside the video: from 10000 ms, 15 s
		// goes to 25000. A target at or past the duration returns false instead of clamping.
		int step = sec * MILLIS_PER_SECOND;
		int whereTo = cur + step;
		if ((whereTo <= 0) || (whereTo >= total)) {
			return false;
		}

		return seekTo(whereTo);
	}

	@Override
	public boolean rewind(int sec) {
		if (isAdBlockingOperations()) {
			return false;
		}

		if (player == null) {
			return false;
		}
		int cur = player.getCurrentPosition();

		int step = sec * MILLIS_PER_SECOND;
		// A target at or before 0 returns false rather than seeking to the start.
		int whereTo = cur - step;
		if (whereTo <= 0) {
			return false;
		}

		return seekTo(whereTo);
	}

	@Override
	public boolean canSeek() {
		return true;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canChangeDefinition() {
		return true;
	}

	@Override
	public int getCurrentPosition() {
		return (player == null) ? 0 : player.getCurrentPosition();
	}

	@Override
	public int getBufferPosition() {
		return (player == null) ? 0 : player.getSecondProgress();
	}

	@Override
	public int getDuration() {
		return (player == null) ? 0 : player.getDuration();
	}

	@Override
	public int getVideoDuration() {
		return (player == null) ? 0 : player.getVideoDuration();
	}

	@Override
	public int getBufferPercent() {
		return bufferPercent;
	}

	@Override
	public void setPlayMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void setDataSource(PlayerDataSource ds) {
		dataSource = ds;
		if (dataSource != null) {
			LG.d(TAG, "setDataSource:" + ds);
			dataSource.setDetailListener(this);
		}
	}

	private boolean ready2Play() {
		LG.d(TAG, "ready2Play:");
		if (playInfo != null && playInfo.streamList != null) {
			LG.d(TAG, "ready2Play true");
			return true;
		}
		requestData(PlayRequestType.CURRENT, this, null);
		LG.d(TAG, "ready2Play false");
		return false;
	}

	public void requestPauseAdImage() {
		if (dataSource == null) {
			LG.e(TAG, "getAdImage mDataSource is null.");
			return;
		}

		if (!PlayerSettings.getNeedPlayPauseAdvert()) {
			LG.d(TAG, "getAdImage getNeedPlayAdvert no need.");
			return;
		}

		if (isAdPlaying()) {
			LG.d(TAG, "getAdImage advert is Playing. ");
			return;
		}

		dataSource.fetchPauseAdImage(new AdImageListener() {

			@Override
			public void onComplete(AdInfo info) {
				LG.d(TAG, "getAdImage onComplete.");
				if (info == null) {
					LG.d(TAG, "getAdImage onComplete info is null.");
					return;
				}

				try {
					setPauseAdImage(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setPauseAdImage(AdInfo adInfo) {
		if (player == null) {
			LG.e(TAG, "setPauseAdImageRes mPlayer is null.");
			setPauseAdViewShow(false);
			return;
		}

		if (adInfo == null) {
			LG.e(TAG, "setPauseAdImageRes info is null.");
			setPauseAdViewShow(false);
			return;
		}

		if (adInfo.VAL == null || adInfo.VAL.size() <= 0) {
			LG.e(TAG, "setPauseAdImageRes info.VAL is null.");
			setPauseAdViewShow(false);
			return;
		}

		AdInfo.VAL_Item item = adInfo.VAL.get(0);
		if (item == null) {
			LG.e(TAG, "setPauseAdImageRes item is null.");
			setPauseAdViewShow(false);
			return;
		}

		String url = item.RS;
		LG.d(TAG, "setPauseAdImageRes url : " + url);
		if (TextUtils.isEmpty(url)) {
			LG.e(TAG, "setPauseAdImageRes mOVVBListener is null.");
			setPauseAdViewShow(false);
			return;
		}

		// The image is downloaded before the play state is checked, so the checks below see the
		// state after the download.
		GetData getData = new GetData(context);
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = getData.executeImageGet(url);
			bitmap = BitmapFactory.decodeStream(inputStream);
			CloseUtil.close(inputStream);
			LG.d(TAG, "setPauseAdImageRes get bitmap finish.");
		} catch (Exception e) {
			e.printStackTrace();
			LG.e(TAG, "setPauseAdImageRes exception : " + e.getMessage());
			CloseUtil.close(inputStream);
			CloseUtil.close(bitmap);
		} catch (Throwable e) {
			e.printStackTrace();
			LG.e(TAG, "setPauseAdImageRes Throwable : " + e.getMessage());
			CloseUtil.close(inputStream);
			CloseUtil.close(bitmap);
		}

		if (bitmap == null) {
			LG.e(TAG, "setPauseAdImageRes bitmap is null.");
			setPauseAdViewShow(false);
			return;
		}

		// A set playAction hides the pause ad even after a successful download.
		if (playAction.get()) {
			LG.d(TAG, "setPauseAdImageRes play action is true");
			setPauseAdViewShow(false);
			return;
		}

		// 视频暂停才显示
		if ((player != null) && (!player.isPaused())) {
			LG.d(TAG, "setPauseAdImageRes player is not paused");
			setPauseAdViewShow(false);
			return;
		}

		if(playView != null){
			playView.onPause(adInfo, bitmap, new PauseAdvertView.PauseAdvertListener() {
				
				@Override
				public void onVisibilityChanged(boolean isVisible) {
					if (isVisible) {
						notifyPlayEvent(8388632, 0);
					}
				}
			});
		}
	}

	private void setPauseAdViewShow(boolean isShow) {
		LG.d(TAG, "setPauseAdViewShow isShow :: " + isShow);
		if(playView != null){
			((YoukuScreenView) playView).setPauseAdvertShow(isShow, null);
		}
	}

	public void setAdImage(final AdInfo adInfo) {
		LG.d(TAG, "setAdImage");
		ThreadTools.getInstance().startNormalThread(
				new Runnable() {
					@Override
					public void run() {
						try {
							setPauseAdImage(adInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, "setAdImage");
	}

	// //////////////////////////information Requests Area////////////////////////////////
	private void requestData(int request, PlayerDataSource.Listener cb, Bundle metadata) {
		LG.d(TAG, "request, type:" + request);

		if (dataSource != null) {
			LG.d(TAG, "mDataSource:" + dataSource + ",playmanager:" + this);
			dataSource.handleEvent(request, metadata);
		}
	}

	boolean firstBuffering = false;
	String segmentValue;
	private int curSegIndex;
	public static final int PLAY_TYPE_VOD = 0;
	public static final int PLAY_TYPE_LIVE = 1;

	// /////////////////////////////////// player creation area///////////////////////////////
	/**
	 * 开始播放：可能先播放前贴广告，再播放正片。
	 * 每次调用该函数的时候，会清理之前的播放器。
	 * 
	 * @param playLoadingAd
	 *            是否要播放前贴广告
	 */
	private void startPlay(boolean playLoadingAd) {
		// Any previous player is released first. When a pre-roll starts, the regular video starts
		// later from the ad-complete or ad-error message.
		LG.d(TAG, "startPlay start isPlayPreAd : " + playLoadingAd);

		releasePlayer();

		// 若广告播放成功则直接返回
		if (playLoadingAd && playPreAd()) {
			return;
		}

		if (onRegularInited()) {
			playRegularVideo();
			// stopInner 释放了字幕，正片开始时按所选字幕语言重新加载
			if (SubtitleParser.subtitleFuncIsEnable()) {
				initSubtitle();
			}
		} else {
			LG.d(TAG, "Player onRegularInited failed.");
			notifyPlayEventWithArgs(8454145, 8454400, 0);
		}

		LG.d(TAG, "startPlay end.");
	}

	public boolean isLiveType() {
		if (dataSource == null) {
			LG.w(TAG, "isLiveType mDataSource is null.");
			return false;
		}

		PlayItem playItem = dataSource.getCurrentPlayItem();
		if (playItem == null) {
			LG.w(TAG, "isLiveType playItem is null.");
			return false;
		}

		PlayItemBuilder builder = playItem.toBuilder();
		if (builder == null) {
			LG.w(TAG, "isLiveType builder is null.");
			return false;
		}

		if (builder.getPlayType() == PlayItemBuilder.TYPE_LIVE_URI) {
			LG.d(TAG, "isLiveType true.");
			return true;
		}
		LG.d(TAG, "isLiveType false.");
		return false;
	}

	/**
	 * 播放器初始化完成 初始化成功返回true, 初始化失败返回false
	 */
	private boolean onRegularInited() {
		boolean ret = false;
		if (playInfo == null || playInfo.streamList == null) {
			LG.d(TAG, "onRegularInited, PlayInfo or ResultList is null");
		} else {
			// A definition switch leaves firstBuffering as it is, so its rebuffering is not
			// tracked as the initial load.
			if (!switchingDefinition) {
				firstBuffering = true;
			}

			// 初始化播放参数
			if (!needContinue) {
				// streamCount is the saved point in seconds (30 gives 30000 ms), used only when
				// setNeedContinuePlay is on. The preferred definition is re-read only on a fresh
				// start, so a resume or definition switch keeps the chosen one.
				startPosition = PlayerSettings.getNeedContinuePlay() ? playInfo.streamCount * MILLIS_PER_SECOND : 0;
				trackStartPosition = startPosition;
				definition = PlayerSettings.getPreferDefinition();
				LG.d(TAG, "onRegularInited mCurrentDefinition : " + definition);
			}

			LG.d(TAG, "onRegularInited, before curDefinition:" + definition
					+ " ,needContinue : " + needContinue
					+ " ,mStartPosition : " + startPosition);

			int currentDecodeType = getDecodeType();

			PlayerStrategy result = playInfo.streamList.getResultByDefinitionAndType(QualityConvertUtil
					.definition2Quality(definition), currentDecodeType);

			this.supportedDefinitions = convertDefinitions(playInfo.streamList
					.getSupportDefinitions(currentDecodeType));

			// The definition is replaced by the quality the chosen strategy offers, so
			// getDefinition() reports what is actually playing. Without a strategy, player stays
			// null and ret stays false.
			if (result != null) {
				ret = true;

				// 根据清晰度映射选择的清晰度
				definition = QualityConvertUtil.quality2Definition(
						result.playerConfig.definition);

				path = result.playerConfig.path;
				player = result.createPlayer();
				player.setAutoPlay(true);
				player.setOnVideoRangeListener(
						new BasePlayer.OnVideoRangeListener() {
							@Override
							public void onRange(BasePlayer rangePlayer,
									VideoView screenView,
									int videoWidth, int videoHeight) {
								if (playView != null && player != null) {
									playView.onScreenRange(rangePlayer, screenView, videoWidth, videoHeight);
								}
							}
						});

				videoType = getVideoTypeByDefinition();
				playInfo.setQuality(definition);
			}
			logPlayerType();

			LG.saveRecord(LG.PLAYER_PLAY_DEFINITION, String.valueOf(definition));
			// The play-type event goes out only on a fresh start, not on a resume or definition
			// switch; the init-result event always goes out.
			if (!needContinue && !switchingDefinition) {
				VideoPlayType videoPlayType = getVideoPlayType();
				LG.d(TAG, " playType : " + videoPlayType);
				notifyPlayEvent(8388881, videoPlayType.ordinal());
			}
			notifyPlayEvent(8388871, ret ? 0 : 1);
			LG.d(TAG, "onRegularInited, after curDefinition:" + definition);
		}

		return ret;
	}

	public VideoPlayType getVideoPlayType() {
		if (playInfo == null) {
			return VideoPlayType.VIDEO_NORMAL;
		}
		// Matched case-insensitively; empty or unknown values count as normal playback.
		String try_type = playInfo.getString("try_type");
		if (TextUtils.isEmpty(try_type)) {
			return VideoPlayType.VIDEO_NORMAL;
		}

		if ("cannot".equalsIgnoreCase(try_type)) {
			return VideoPlayType.VIDEO_CANNOT_TRY;
		} else if ("time".equalsIgnoreCase(try_type)
				|| "episodes".equalsIgnoreCase(try_type)) {
			return VideoPlayType.VIDEO_TRY;
		}
		return VideoPlayType.VIDEO_NORMAL;
	}

	private void logPlayerType() {
		if (player instanceof YoukuPlayer) {
			LG.d(TAG, "onRegularInited, YoukuPlayer.");
		} else if (player instanceof SystemPlayer) {
			LG.d(TAG, "onRegularInited, SystemPlayer.");
		}
	}

	private int getDecodeType() {
		int quality = QualityConvertUtil.definition2Quality(definition);
		int currentDecodeType = PlayerDefinition.getDecodeTypeByQuality(
				quality,
				PlayerUACheckUtils.getPlayerSaveUA(context));
		LG.d(TAG, "getDecodeTypeByDefinition decodeType: " + currentDecodeType
				+ " ,quality : " + quality);

		return currentDecodeType;
	}

	private void updatePlayType(String path) {
		try {
			// Paths under /data/ are labeled by markers in the name; any other path counts as
			// M3U8. A null path throws and is stored as "no".
			if (path.startsWith("/data/")) {
				if (path.contains("_dash_")) {
					PlayerSettings.setPlayTypeShowM3U8FLV(context, "DASH");
				} else if (path.contains("_rtmp_")) {
					PlayerSettings.setPlayTypeShowM3U8FLV(context, "RTMP");
				} else {
					PlayerSettings.setPlayTypeShowM3U8FLV(context, "FLV");
				}
			} else {
				PlayerSettings.setPlayTypeShowM3U8FLV(context, "M3U8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			PlayerSettings.setPlayTypeShowM3U8FLV(context, "no");
		}
	}

	private void playRegularVideo() {
		boolean ret = false;
		int errorWhat = 8454145;
		int errorExtra = 8454400;
		try {
			int start = startPosition;
			int videoType = this.videoType;

			// The path comes from the default strategy and replaces the one set by
			// onRegularInited. A null strategy throws and ends in the error event below.
			PlayerStrategy result = playInfo.streamList.getCurrentResult();
			path = result.playerConfig.path;
			String path = this.path;
			int mode = this.mode;
			updatePlayType(path);

			// 有头跳头
			boolean jumpHead = PlayerSettings.getNeedSkipHeader(context);
			// headPoint is in seconds. Example: headPoint 90 with start 0 starts at 90000 ms. A
			// resume point later than the head point is kept.
			if (jumpHead && playInfo.headPoint * MILLIS_PER_SECOND > start) {
				start = playInfo.headPoint * MILLIS_PER_SECOND;
				trackStartPosition = start;
				notifyPlayEvent(8388867, playInfo.headPoint);
				skipHeaderDone = true;
			}

			bindPlayerListeners();

			player.setMode(mode);
			decodeType = result.getDecodeType();

			LG.d(TAG, "path:" + path + ", start:" + start + ", videoType:"
					+ videoType + " , mDecodeType : " + decodeType
					+ " ,jumpHead : " + jumpHead + " ,mSkipHeaderTime : "
					+ playInfo.headPoint);

			// A default strategy with videoSourceType 3 always starts from 0, overriding both the
			// resume and the head-skip position.
			if (playInfo != null && playInfo.streamList != null
					&& playInfo.streamList.getCurrentResult() != null
					&& playInfo.streamList.getCurrentResult().playerConfig != null
					&& playInfo.streamList.getCurrentResult().playerConfig.fileType == 3) {
				start = 0;
			}

			if (playView != null) {
				playView.waterMarkEnable((playInfo.watermark == 0));
			}

			AppContext.getInstance().playParams.playerCurrentDecodeType = decodeType;

			LG.saveRecord(LG.PLAYER_PLAY_URL, path);
			LG.saveRecord(LG.PLAYER_PLAY_TYPE, String.valueOf(decodeType));
			player.setPlayVideoType(BasePlayer.VIDEO_NORMAL);
			player.setVideoIsVr(playInfo.getBoolean("video_is_vr"));
			player.setVideoTotalLength(playInfo.getInt("video_videoinfo_total_second"));
			player.play(path, start, videoType, true, decodeType, null);

			playStartTime = System.currentTimeMillis();
			LG.d(TAG, "test_load_time: start_play_time : " + playStartTime);
			ret = true;
		} catch (IllegalArgumentException e) {
			LG.e(TAG, e.toString());
		} catch (IllegalStateException e) {
			LG.e(TAG, e.toString());
		} catch (IOException e) {
			LG.e(TAG, e.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any failure, including missing play info or strategy, reports the same start-play error
		// event.
		if (!ret) {
			notifyPlayEventWithArgs(errorWhat, errorExtra, 0);
		}
	}

	/**
	 * 预加载正片数据。通过 youkuPlayer的preloadMoviePos接口提前缓存数据。
	 */
	private void preloadMovie() {
		LG.d(TAG, "preloadMovie start.");
		if (!PlayerUACheckUtils.isStartPreload()) {
			LG.d(TAG,
					"preloadMovie p2p don't start. not used preload.");
			return;
		}

		if (playInfo == null || playInfo.streamList == null) {
			LG.d(TAG, "preloadMovie, PlayInfo or ResultList is null");
			return;
		}
		// Same start point as playRegularVideo, but the strategy is looked up with the preferred
		// definition.
		int start = 0;
		String preloadPath = null;

		int currentDefinition = PlayerSettings.getPreferDefinition();
		if (!needContinue && PlayerSettings.getNeedContinuePlay()) {
			start = playInfo.streamCount * MILLIS_PER_SECOND;
		}

		if (PlayerSettings.getNeedSkipHeader(context)
				&& playInfo.headPoint * MILLIS_PER_SECOND > start) {
			start = playInfo.headPoint * MILLIS_PER_SECOND;
			LG.d(TAG, "preloadMovie,  SkipHeaderTime : " + start);
		}

		LG.d(TAG, "preloadMovie, before curDefinition:" + currentDefinition
				+ " ,needContinue : " + needContinue + " ,start : " + start);

		int currentDecodeType = getDecodeType();
		// 直播 或者选择解码模式为系统播放器 都不预加载
		if (isLiveType() || 0 == currentDecodeType) {
			LG.d(TAG,
					"preloadMovie Live video, Systemplayer decode , not support.");
			return;
		}

		PlayerStrategy result = playInfo.streamList.getResultByDefinitionAndType(
				QualityConvertUtil.definition2Quality(currentDefinition),
				currentDecodeType);

		if (result != null) {
			preloadPath = result.playerConfig.path;
		}

		if (!TextUtils.isEmpty(preloadPath)) {
			currentDecodeType = result.getDecodeType();
			LG.d(TAG, "preloadMovie pre path:" + preloadPath + ", start:"
					+ start + " , decodeType : " + currentDecodeType);
			if (PlayerDefinition.isYoukuDecodeSupported(currentDecodeType)) {
				LG.d(TAG, "preloadMovie call preloadMoviePos ");
				YoukuPlayer.preloadMoviePos(preloadPath, currentDecodeType,
						start);
			}
		}

		LG.d(TAG, "preloadMovie end.");
	}

	public void updateTrackStartPosition() {
		Track.startPlayPosition = trackStartPosition;
	}

	/**
	 * 预加载下一集视频请求，请求成功后调用preloadNextMovie。
	 */
	public void preloadNextMovieRequest() {
		try {
			// Read once: the handler thread may clear the field while this thread runs.
			PlayInfo playInfo = this.playInfo;
			if (playInfo == null) {
				LG.d(TAG, "preloadNextMovieRequest mPlayInfo is null.");
				return;
			}

			if (playInfo.nextVideo == null) {
				LG.d(TAG, "preloadNextMovieRequest mPlayInfo.next_video is null.");
				return;
			}

			if (dataSource == null) {
				LG.d(TAG, "preloadNextMovieRequest mDataSource is null.");
				return;
			}

			String videoId = playInfo.nextVideo.videoid;
			LG.d(TAG, "preloadNextMovieRequest nextVideoId : " + videoId);

			RequestParam<VideoInfo> params = YoukuPlayerClient
					.getPlayDetailParam(videoId,
							dataSource.getCurrentLanguage(),
							false, true, "", false);
			params.isSetCookie = true;
			params.isUpdateCookie = false;
			params.isCoverCookie = false;

			// 设置cookie
			String userCookie = PlayerSettings
					.getUserCookie(AppContext.getContext());
			String adCookie = PlayerSettings
					.getPlayRequestAdCookie(AppContext.getContext());
			LG.d(TAG, " preloadNextMovieRequest cookie set.");
			// The two cookies are joined with no separator.
			String userAdCookie = userCookie + adCookie;

			CookieHelper.setRequestCookie(params, userAdCookie);
			VideoInfo info = AppContext.getInstance().getPlayerClient()
					.request(params);

			// Only a "success" response with code 200 is preloaded.
			if (info != null && "success".equals(info.status)) {
				if (info.code == 200) {
					preloadNextMovie(info);
				}
			} else {
				LG.e("PlayerSDK", "PlayerSDK >> request playDetialData Error");
			}
		} catch (ParseException e) {
			e.printStackTrace();
			LG.d(TAG, " preloadNextMovieRequest exception ParseException");
		} catch (com.youku.player.base.api.exception.SecurityException e) {
			e.printStackTrace();
			LG.d(TAG, " preloadNextMovieRequest exception SecurityException");
		} catch (PlayerException e) {
			e.printStackTrace();
			LG.d(TAG, " preloadNextMovieRequest exception PlayerException");
		} catch (IOException e) {
			e.printStackTrace();
			LG.d(TAG, " preloadNextMovieRequest exception IOException");
		}

	}

	/**
	 * 预加载下一个视频。通过 youkuPlayer的preloadMoviePos接口提前缓存数据。
	 * 
	 * @param videoInfo
	 *            下一集Video信息
	 */
	public void preloadNextMovie(VideoInfo videoInfo) {
		LG.d(TAG, "preloadNextMovie start");
		if (!PlayerUACheckUtils.isStartPreload()) {
			LG.d(TAG,
					"preloadNextMovie p2p don't start. not used preload.");
			return;
		}

		// The next video starts at 0 unless skip-header moves it to its head point.
		int start = 0;
		String preloadPath = null;

		int currentDefinition = PlayerSettings.getPreferDefinition();

		LG.d(TAG, "preloadNextMovie, before curDefinition:"
				+ currentDefinition + " ,start : " + start);
		// The decode type comes from the current video's definition, not the next one's.
		int currentDecodeType = getDecodeType();
		// 直播 或者选择解码模式为系统播放器 都不预加载
		if (isLiveType() || 0 == currentDecodeType) {
			LG.d(TAG,
					"preloadNextMovie Live video, Systemplayer decode , not support.");
			return;
		}

		PlayInfo playInfo = PlayInfo.fromVideoInfo(videoInfo);
		if (playInfo == null || null == playInfo.streamList) {
			LG.d(TAG, "preloadNextMovie playInfo is null.");
			return;
		}

		// 片头时间按秒记录,需*1000变成毫秒
		if (PlayerSettings.getNeedSkipHeader(context)
				&& playInfo.headPoint * MILLIS_PER_SECOND > start) {
			start = playInfo.headPoint * MILLIS_PER_SECOND;
			LG.d(TAG, "preloadNextMovie,  SkipHeaderTime : " + start);
		}

		// When the next video has a pre-roll, its ad URL is preloaded instead of the video.
		if (!TextUtils.isEmpty(playInfo.oadAdvertUrl)) {
			preloadPath = playInfo.oadAdvertUrl;
			LG.d(TAG, "preloadNextMovie preload ad path : " + preloadPath);
		} else {
			PlayerStrategy result = playInfo.streamList.getResultByDefinitionAndType(
					QualityConvertUtil.definition2Quality(currentDefinition),
					currentDecodeType);

			if (result != null) {
				preloadPath = result.playerConfig.path;
				LG.d(TAG, "preloadNextMovie preload vidveo path : " + preloadPath);
			}
		}

		if (!TextUtils.isEmpty(preloadPath)) {
			LG.d(TAG, "preloadNextMovie pre path:" + preloadPath + ", start:"
					+ start + " , currentDecodeType : " + currentDecodeType);
			if (PlayerDefinition.isYoukuDecodeSupported(currentDecodeType)) {
				LG.d(TAG, "preloadNextMovie call preloadMoviePos ");
				YoukuPlayer.preloadMoviePos(preloadPath, currentDecodeType,
						start);
			}
		}

		LG.d(TAG, "preloadNextMovie end.");
	}

	/**
	 * 预加载正片尾。
	 */
	public void preloadJumpTail() {
		try {
			if (!PlayerUACheckUtils.isStartPreload()) {
				LG.d(TAG, "preloadJumpTail p2p not start. don't preload.");
				return;
			}

			if (playInfo == null) {
				LG.d(TAG, "preloadJumpTail mPlayInfo is null.");
				return;
			}

			// tailPoint is in seconds; 1200 becomes 1200000 ms.
			int skipNotifyTime = playInfo.tailPoint * MILLIS_PER_SECOND;
			boolean jumpTail = PlayerSettings.getNeedSkipTail(context);
			if (PlayerDefinition
					.isYoukuDecodeSupported(AppContext.getInstance().playParams.playerCurrentDecodeType)) {
				LG.d(TAG, "preloadJumpTail skipNotifyTime : " + skipNotifyTime
						+ " ,jumpTail : " + jumpTail);

				YoukuPlayer.preLoadSetCurrentMovieEndPos(jumpTail,
						skipNotifyTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// //////////////////////////player events handle area////////////////////////////////
	private void bindPlayerListeners() {
		player.setOnBufferedListener(bufferedListener);
		player.setOnCatonAnalysisListener(catonAnalysisListener);
		player.setOnCompletionListener(completionListener);
		player.setOnErrorListener(errorListener);
		player.setOnPreparedListener(preparedListener);
		player.setOnRenderVideoFrameLisener(renderFrameListener);
		player.setOnSeekCompleteListener(seekCompleteListener);
		player.setOnVideoSizeChangedListener(videoSizeChangedListener);
		player.setOnStateChangedListener(stateChangedListener);
		player.setOnVideoViewBuildListener(videoViewBuildListener);
		player.setOnDecodeTypeChangeListener(decodeTypeChangeListener);
		player.setOnUpdataPositionListener(updatePositionListener);
		player.setOnSegmentsChangeInfoListener(segmentsChangeListener);
		player.setOnSwitchDefitionListener(switchDefinitionListener);
		player.setOnPlayMidAdvertListener(midAdvertListener);
	}

	private void notifyPlayEvent(int what, int extra) {
		if (playEventListener != null) {
			playEventListener.onNotify(what, extra);
		}
	}

	private void notifyPlayEventWithArgs(int what, int arg1, int arg2) {
		if (playEventListener != null) {
			playEventListener.onError(what, arg1, arg2);
		}
	}

	/**
	 * Stops first, which clears the handler queue; playNext posts its message afterwards, so that
	 * message survives. Without auto-next enabled or a next item, listeners get the end event
	 * instead. extra is 0 after natural completion and 1 after reaching the skip-tail point.
	 */
	private void autoNextIfNeed(int extra) {
		LG.d(TAG, "autoNextIfNeed PE_MSG_COMPLETE");
		notifyPlayEvent(8388628, extra);
		stopInner(false, false, StopCause.STOP_AUTO_NEXT, StopCause.STOP_NONE);
		boolean canAutoNext = PlayerSettings.getNeedAutoNext(context);
		boolean bHasNext = hasNextVideo();
		LG.d(TAG, "autoNextIfNeed :: canAutoNext : "
				+ canAutoNext + " ,hasNext : " + bHasNext);
		if (canAutoNext && bHasNext) {
			LG.d(TAG, "autoNextIfNeed next");
			playNext(true);
		} else {
			LG.d(TAG, "autoNextIfNeed PE_MSG_OVER");
			notifyPlayEvent(8388629, extra);
		}
	}

	BasePlayer.OnSegmentsChangeInfoListener segmentsChangeListener = new BasePlayer.OnSegmentsChangeInfoListener() {

		boolean p2pSegment = false;

		@Override
		public void onSegChanged(int segIndex, int totalSegs) {

			curSegIndex = segIndex;

			LG.d(TAG, "onSegChanged , curSegIndex = " + segIndex);
		}

		@Override
		public void onUpdateSegmentInfo(int type, String ip, String host,
				String p2pip) {
			segmentValue = getDefinition() + "," + ip + "_" + curSegIndex + ","
					+ 0;
			LG.d(TAG, "onUpdateSegmentInfo , segmetValue = " + segmentValue
					+ ",segType = " + type);
			switch (type) {
			case 1:
				Track.isp2p = 0;
				if (p2pSegment) {
					p2pSegment = false;
				}
				break;

			case 2:
				p2pSegment = true;
				Track.isp2p = 1;
				break;

			default:
				break;
			}
			Track.setMapResult(String.valueOf(curSegIndex), segmentValue);
			Track.setDomainMapResult(host, p2pip);
		}
	};

	BasePlayer.OnUpdataPositionListener updatePositionListener = new BasePlayer.OnUpdataPositionListener() {
		int lastPosition = 0;

		@Override
		public void onUpdataPosition(int position) {

			// The listener can repeat the same value; only a changed position runs the checks
			// below.
			if (lastPosition != position) {
				lastPosition = position;

				onPositionUpdated(lastPosition);
				updateAdProgress();

				preloadNextVideoPosition(position);

				reportPlayProgress(position);

				// 跳到片头、跳过片尾、播放中插广告点
				handlePositionMarks(position);

				// 播放进度字幕更新
				updateSubtitle(position);
			}
		}
	};

	/**
	 * 当前正片播放至距片尾PRELOAD_REMAIN_MS以内时，开启下一集数据请求。
	 * 
	 * @param position
	 *            当前正片数据播放位置
	 */
	public void preloadNextVideoPosition(int position) {
		if (!PlayerUACheckUtils.isStartPreload()) {
			LG.d(TAG, "preloadNextVideoPositon p2p not start. no preload.");
			return;
		}

		if (isAdPlaying()) {
			LG.d(TAG, "preloadNextVideoPositon is playing ad.");
			return;
		}

		if (player == null) {
			LG.d(TAG, "preloadNextVideoPositon mPlayer is null.");
			return;
		}

		if (player instanceof SystemPlayer) {
			LG.d(TAG, "preloadNextVideoPositon mPlayer is systemplayer, no preload.");
			return;
		}

		int duration = player.getDuration();
		if (PlayerSettings.getNeedSkipTail(context) && playInfo != null && playInfo.tailPoint > 0) {
			duration = playInfo.tailPoint * MILLIS_PER_SECOND;
		}

		int remainTime = duration - position;
		// Fires once per video when 0 < remaining <= 150 s. With skip-tail on, remaining is
		// measured to the tail point. Example: tail point 1200 s and position 1060000 ms leave
		// 140000 ms, so preloading starts.
		boolean inPreloadRange = remainTime > 0 && remainTime <= PRELOAD_REMAIN_MS;

		if (!nextPreloaded.get() && inPreloadRange) {
			// Set before the request starts, so the frequent position updates cannot start a
			// second one.
			nextPreloaded.set(true);

			if (preloadCallback != null) {
				preloadCallback.startPreloadNextVideo();
			} else {
				preloadNextVideoRequestAsync();
			}
		}
	}

	private void reportPlayProgress(int position) {
		if (isAdPlaying()) {
			return;
		}

		int playSecond = position / MILLIS_PER_SECOND;
		int playLength = player != null ? player.getDuration()
				/ MILLIS_PER_SECOND : 0;
		boolean isVr = (playInfo == null ? false : playInfo
				.getBoolean("video_is_vr"));
		// Missing play info sends empty ids; VR is sent as "1" or "0".
		MiddleAdvertManager.getInstance().requestMidAdvertIfNeeded(playSecond,
				playLength, playInfo == null ? "" : playInfo.getString("vid"),
				playInfo == null ? "" : playInfo.getString("ad_previewId"),
				isVr == true ? String.valueOf(1) : String.valueOf(0));
	}

	private boolean isAdPlaying() {
		return adPlayer != null && adPlayer.isAdPlaying();
	}

	private boolean isPreAdPlaying() {
		return adPlayer != null && adPlayer.isPlayingPreAd();
	}

	/**
	 * 中插广告提示及播放
	 * 
	 * @param position
	 */
	private void handlePositionMarks(int position) {

		// 播放广告时，不检测中插广告
		if (isAdPlaying()) {
			return;
		}

		// Integer division: 61999 ms counts as second 61.
		int playSecond = position / MILLIS_PER_SECOND;
		// 引擎播放器：把已拉取的中插广告交给引擎，到点由引擎播放；不播放广告时不交
		if (PlayerSettings.getNeedPlayAdvert()) {
			MiddleAdvertManager.getInstance().checkResetYoukuSoPath(playSecond);
		}
		if (MiddleAdvertManager.getInstance()
				.checkSendMidAdvertTips(playSecond)) {
			notifyPlayEvent(8388640, 0);
		}

		// 播放ad
		VideoInfo.MidAdvertPointBean ad = MiddleAdvertManager.getInstance()
				.checkPlayMidAdvert(playSecond);
		if (ad != null) {
			playMidAdvert(ad);
		}

	}

	public void playMidAdvert(VideoInfo.MidAdvertPointBean ad) {
		try {
			if (checkAdNeedPlay(adPlayer, AdvertType.ADVERT_MID,
					ad == null ? null : ad.flvMidAdvertUrl,
					ad == null ? null : ad.m3u8MidAdvertUrl)) {
				LG.d(TAG,
						"startPlayMidAdvert checkAdNeedPlay play mid advert");

				// Resumable, so the regular position is saved before the ad replaces the player;
				// the mid-roll then starts at playInfo.midAdvertPoint seconds.
				stopInner(true, false, StopCause.STOP_MID_AD, AdvertType.ADVERT_MID.ordinal());
				adPlayer.initAd(AdvertType.ADVERT_MID,
						ad == null ? null : ad.flvMidAdvertUrl,
						ad == null ? null : ad.m3u8MidAdvertUrl,
						playInfo == null ? 0 : playInfo.bufferCount);
				adPlayer.playAd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onPositionUpdated(int position) {
		notifyPlayEvent(8388869, position);

		// 跳过片头
		if (checkSkipHeader(position)) {
			jumpHeader();
		}

		if (shouldNotifySkipTail()) {
			autoNextIfNeed(1);
		}
	}

	private void jumpHeader() {
		if (playInfo != null && playInfo.headPoint > 0) {
			LG.d(TAG, "jumpHeaderAction time : " + playInfo.headPoint);
			this.seekTo(playInfo.headPoint * MILLIS_PER_SECOND);
		}
	}

	private void updateAdProgress() {
		// 广告播放期间的更新逻辑
		if (isAdPlaying()) {
			int duration = player == null ? 0 : player.getDuration();
			int currentPosition = player == null ? 0 : player
					.getCurrentPosition();

			LG.d(TAG, "onUpdataPosition adDuration : " + duration
					+ " ,adCurrent : " + currentPosition);
			if (duration == 0) {
				duration = AdvertManager.getInstance().getAdvertLength() * MILLIS_PER_SECOND;
				LG.d(TAG, "onUpdataPosition modify adTotalLength adDuration : "
						+ duration);
			}
			// When the player reports no duration, the advertised length in seconds is used
			// instead (15 gives 15000 ms). Reaching it completes the ad even if the player never
			// reports completion.
			if (currentPosition < duration) {
				notifyPlayEvent(8388872, duration
						- currentPosition);
			} else if (adPlayer.isAdPlaying()){
				adPlayer.completeAd();
			}
		}
	}

	private void updateSubtitle(int position) {
		if (isAdPlaying()) {
			return;
		}

		if (!SubtitleParser.subtitleFuncIsEnable()) {
			// 若字幕功能没有打开,隐藏字幕
			LG.d(TAG, "showSubtitleContent enable is false.");
			if (playView != null && playView instanceof YoukuScreenView) {
				((YoukuScreenView) playView).setUpdateSubtitleViewGone();
			}
			return;
		}

		if (subtitleParser == null || !subtitleParser.hasInit()) {
			LG.d(TAG, "showSubtitleContent has not init .");
			return;
		}

		String content = subtitleParser.getSubtitleString(position);
		if (playView != null && playView instanceof YoukuScreenView) {
			// 字幕更新
			((YoukuScreenView) playView).updateSubtitle(content);
		}
	}

	// 卡顿点回调
	BasePlayer.OnCatonAnalysisListener catonAnalysisListener = new BasePlayer.OnCatonAnalysisListener() {
		@Override
		public void onReportCatonInfo(String info) {
			LG.d(TAG, "onReportCantonInfo, info:" + info);
			if (TextUtils.isEmpty(info)) {
				return;
			} else {
				reportCatonInfo(info);
			}
		}

	};

	BasePlayer.OnRenderVideoFrameLisener renderFrameListener = new BasePlayer.OnRenderVideoFrameLisener() {
		@Override
		public void onRenderVideoFrame(Bitmap screenShot, Rect rect) {
			if(videoRenderListener != null){
				videoRenderListener.onFrameCaptured(screenShot, rect);
			}
		}
	};

	BasePlayer.OnBufferedListener bufferedListener = new BasePlayer.OnBufferedListener() {
		@Override
		public void onBuffered(BasePlayer mp, int what, int percent, boolean isSeek) {
			LG.d(TAG, "OnBufferingUpdate, percent:" + percent
					+ ", isFirstBuffering = " + firstBuffering + " , type = "
					+ what);
			// what 0 outside a seek while playing records a loading start, what 2 ends loading,
			// and what 1 carries the percent kept for getBufferPercent().
			if (what == 0 && !isSeek) {
				if(getPlayState() == 8912898){
					Track.onPlayLoadingStart(getCurrentPosition());
					if (!(segmentValue == null || "".equals(segmentValue))) {
						Track.setLoadingEvent(String.valueOf(curSegIndex),
								segmentValue);
					} else {
						LG.d(TAG, "onBuffered segmetValue is null");
					}					
				}else {
					LG.d(TAG, "State is not playing = "+getPlayState());
				}
			}

			if (what == 2) {
				if (firstBuffering) {
					Track.onLoadingToPlayEnd();
					Track.setTrackPlayLoading(true);
				}

				if ((getPlayState() == 8912898)
						&& !isSeek) {
					Track.onPlayLoadingEnd();
				}

				// 系统播放器缓冲结束后,恢复播放或暂停
				if (!firstBuffering && (mp instanceof SystemPlayer)
						&& (isSeek)) {
					// Only for the system player after a seek: it resumes or stays paused
					// according to autoPlay, which play() and pause() maintain.
					if (mp.isAutoPlay()) {
						mp.start();
					} else {
						mp.pause();
					}
				}

				// Stays false until onRegularInited sets it again for the next video.
				firstBuffering = false;
			}
			if (what == 0) {
				if (playEventListener != null) {
					playEventListener.onBufferState(what, getHardwareState() == 0, percent);
				}
			} else if (what == 1) {
				bufferPercent = percent;
				if (playEventListener != null) {
					playEventListener.onBufferState(what, getHardwareState() == 0, percent);
				}
			} else if (what == 2) {
				if (playEventListener != null) {
					playEventListener.onBufferState(what, getHardwareState() == 0, percent);
				}
			}
		}

		@Override
		public void onBufferingSize(BasePlayer mp, int size) {
			if (playEventListener != null) {
				playEventListener.onBufferingSize(size);
			}
		}
	};

	BasePlayer.OnCompletionListener completionListener = new BasePlayer.OnCompletionListener() {
		@Override
		public void onCompletion(BasePlayer mp) {
			LG.d(TAG, "onCompletion");
			if (adPlayer.isAdPlaying()) {
				adPlayer.completeAd();
			} else {
				autoNextIfNeed(0);
			}
		}
	};

	/**
	 * Returns true only while an ad is playing; the ad player is then released and the ad-error
	 * message posted, which starts the regular video.
	 */
	private boolean handleAdPlayEnd() {

		if (isAdPlaying()) {
			LG.d(TAG, "AdPlayer notify.");
			AdvertManager.getInstance().aliEndDisposeAdvert(
					player != null ? player.getCurrentPosition() : 0,
					3);
			adPlayer.releaseAd();

			adPlayer.sendAdMessageNotify(8388630, adPlayer.getAdvertType());
			if (player != null) {
				notifyPlayEvent(8388627, player.getDuration()
						- player.getCurrentPosition());
			} else {
				LG.e(TAG, "PlayerManager >> onError > PE_MSG_AD_COMPLETE mPlayer is null");
			}

			return true;
		}

		return false;
	}

	BasePlayer.OnErrorListener errorListener = new BasePlayer.OnErrorListener() {
		@Override
		public boolean onError(BasePlayer mp, int what, int arg1, int arg2) {
			LG.d(TAG, "onError, what:" + what + ", arg 1 :" + arg1
					+ " ,arg2 : " + arg2 + " ,player : " + mp);

			// Recorded first, so later state callbacks compare against the error state.
			playerState = 8912900;

			// An error during an ad ends only the ad and posts the ad-error message, which then
			// starts the regular video.
			if (handleAdPlayEnd()) {
				LG.d(TAG, "advertErrorProcess");
				return true;
			}

			// Several player codes share one event; only the codes mapped to 8454146 stop with
			// STOP_REPLAY, all others with STOP_ERROR.
			int errorEvent = 8454144;
			// 播放器错误码映射
			if (what == 2097154) {
				errorEvent = 8454146;
			} else if (what == 2097152) {
				errorEvent = 8454147;
			} else if (what == 2097153) {
				errorEvent = 8454150;
			} else if (what == 2097155) {
				errorEvent = 8454147;
			} else if (what == 2097156) {
				errorEvent = 8454146;
			} else {
				errorEvent = 8454144;
			}

			stopInner(false, true, errorEvent == 8454146 ? StopCause.STOP_REPLAY : StopCause.STOP_ERROR, StopCause.STOP_NONE);

			notifyPlayEventWithArgs(errorEvent, arg1, arg2);
			// The error is always reported as handled.
			return true;
		}

	};

	private boolean checkPlayerError(BasePlayer mp, int what, int extra) {
		return false;
	}

	BasePlayer.OnPreparedListener preparedListener = new BasePlayer.OnPreparedListener() {
		@Override
		public void onPrepared(BasePlayer mp) {
			LG.d(TAG, "onPrepared");
			notifyPlayEvent(8388866, 0);

			LG.d(TAG, "video_to_ad_diff_time(ms) : " + (System.currentTimeMillis() - advertPlayTime));

			if (isAdPlaying()) {
				long preparedTime = System.currentTimeMillis();
				LG.d(TAG, "ad_loading_diff_time(ms) : "
						+ (preparedTime - adEndTime));
			} else {
				long preparedTime = System.currentTimeMillis();
				LG.d(TAG, "video_loading_diff_time(ms) : " + (preparedTime - adEndTime)
						+ " ,video_play_diff_time(ms) : " + (preparedTime - playStartTime));
			}

			// 隐藏loading界面
			hideLoadingPage();
		}
	};

	BasePlayer.OnSeekCompleteListener seekCompleteListener = new BasePlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(BasePlayer mp) {
			LG.d(TAG, "onSeekComplete");
			notifyPlayEvent(8388631, 0);
			// The system player is restarted explicitly after a seek.
			if (mp instanceof SystemPlayer) {
				mp.start();
			}
		}
	};

	BasePlayer.OnVideoSizeChangedListener videoSizeChangedListener = new BasePlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(BasePlayer mp, int width, int height) {
			LG.d(TAG, "onVideoSizeChangedListener, width:" + width
					+ ", height:" + height);
			if (videoRenderListener != null) {
				videoRenderListener.onSizeChanged(mp, width, height);
			}
		}
	};

	BasePlayer.OnStateChangedListener stateChangedListener = new BasePlayer.OnStateChangedListener() {
		@Override
		public void onStateChanged(BasePlayer mp, int state) {
			LG.d(TAG, "onStateChanged, state:" + state);

			// Repeated states are ignored, as are stop reports while the saved state is 5 or 0.
			if ((playerState == state)
					|| (mp.isStopped() && playerState == BasePlayer.STATE_COMPLETED)
					|| (mp.isStopped() && playerState == BasePlayer.STATE_STOPPED)) {
				// 状态未变化或停止后再次停止时，忽略状态事件
				return;
			}

			playerState = state;
			// Any non-stopped state marks the session as resumable; the next stopInner overwrites
			// this with its own resumable flag.
			if (!mp.isStopped()) {
				needContinue = true;
			}
			// A stopped report during an ad is not forwarded, so listeners do not see the ad
			// player's teardown as the video stopping.
			if (isAdPlaying() && (getPlayStateOf(mp) == 8912900)) {
				LG.d(TAG, "Ad isPlaying and player is stopped");
				return;
			}
			notifyPlayStateChange(getPlayStateOf(mp));
		}
	};

	private void notifyPlayStateChange(int state) {
		LG.d(TAG, "notifyPlayStateChange state : " + state);
		// Playing restores the play view and reports when the pause ad hides; paused requests a
		// new pause ad image.
		switch (state) {
		case 8912898:
			if (playView != null) {
				playView.onPlay(
						new PauseAdvertView.PauseAdvertListener() {

							@Override
							public void onVisibilityChanged(boolean isVisible) {
								if (!isVisible) {
									notifyPlayEvent(8388633, 0);
								}
							}
						});
			}
			break;
		case 8912899:
			requestPauseAdImage();
			break;
		default:
			break;
		}

		notifyPlayEvent(8388865, state);
	}

	BasePlayer.OnDecodeTypeChangeListener decodeTypeChangeListener = new BasePlayer.OnDecodeTypeChangeListener() {
		@Override
		public void onDecodeTypeChange(int decodeType) {
			// Restarts only when the reported decode type differs from the current one and the
			// switch is accepted; userAction is 1 here and 2 from switchDecodeType.
			if (PlayerManager2.this.decodeType != decodeType
					&& switchHardwareDecode(decodeType == 2, 1)) {
				restartWithDecodeType();
			}
		}
	};

	BasePlayer.OnVideoViewBuildListener videoViewBuildListener = new BasePlayer.OnVideoViewBuildListener() {
		@Override
		public void onBuild(VideoView screenView) {
			LG.d(TAG, "onBuild");
			if(playView != null){
				playView.onBuild(screenView);
			}
		}
	};

	BasePlayer.OnSwitchDefitionListener switchDefinitionListener = new BasePlayer.OnSwitchDefitionListener() {
		@Override
		public void switchDefition(boolean isSuccess, int pos) {
			LG.d(TAG, "switchDefition  isSuccess : " + isSuccess
					+ " ,position : " + pos);
			sendChangeDefinition(pos);
		}
	};

	BasePlayer.OnPlayMidAdvertListener midAdvertListener = new BasePlayer.OnPlayMidAdvertListener() {
		@Override
		public void onPlayAdvert(int action, int point) {
			if (adPlayer != null) {
				adPlayer.onMidAdvertAction(action);
				if (action == 0) {
					MiddleAdvertManager.getInstance().checkYoukuPlayMidAdvert(
							point);
				}
			}
		}
	};

	private PlayEvent.PlaybackEventListener playEventListener;
	private FrameEvent.FrameListener videoRenderListener;
	private PlayEvent.PlayerViewListener playView;
	private PlayEvent.ActionCallback padAdvertListener;

	@Override
	public synchronized int getPlayState() {
		return getPlayStateOf(player);
	}

	private int getPlayStateOf(BasePlayer bp) {
		int state = 8912900;
		if (bp == null) {
			state = 8912900;
		} else {

			// Checked in this order, so a stopped player reports stopped whatever its other flags
			// say. A null player, or one matching no check, also reports the stopped code.
			if (bp.isStopped()) {
				state = 8912900;
			} else if (bp.isPreparing()) {
				state = 8912896;
			} else if (bp.isPrepared()) {
				state = 8912897;
			} else if (bp.isPlaying()) {
				state = 8912898;
			} else if (bp.isPaused()) {
				state = 8912899;
			}

		}
		return state;
	}

	@Override
	public int getDefinition() {
		return definition;
	}

	@Override
	public List<Integer> getSupportDefinitions() {
		return supportedDefinitions;
	}

	@Override
	public boolean isAdShowing() {
		return isAdPlaying();
	}

	@Override
	public boolean isPreAdShowing() {
		return isPreAdPlaying();
	}

	public boolean isFirstBuffering() {
		return firstBuffering;
	}

	@Override
	public void onPlayItemChanged(PlayItem item, int mode) {
	}

	@Override
	public void onPlayInfo(PlayInfo info) {
		LG.d(TAG, "onPlayInfo , playInfo = " + info);
		// A null info throws. An invalid info is still stored, but nothing plays.
		if (info == null) {
			throw new NullPointerException("Invalid PlayInfo, null");
		}

		playInfo = info;
		TrackYoukuStatis.playRequest();
		if (!info.isSuccess()) {
			LG.e(TAG, "onPlayInfo , playInfo code avalid. ");
			return;
		}

		boolean isChangeLanguage = false;
		if (dataSource != null) {
			PlayItem playItem = dataSource.getCurrentPlayItem();
			if (playItem != null) {
				isChangeLanguage = playItem.isChangeLanguage();
				LG.d(TAG, "onPlayInfo , isChangeLanguage : " + isChangeLanguage);
			}
		}

		// 切换语言时不播放前贴广告
		boolean isPlayPreAd = !isChangeLanguage;
		// Playback starts first, so preloadJumpTail sees the decode type of whatever started, ad
		// or video.
		startPlay(isPlayPreAd);
		preloadJumpTail();
	}

	@Override
	public void onLoadCompleted() {
		LG.d(TAG, "onPadAdvert");
		// Only for a paused regular video with no ad playing.
		if (padAdvertListener != null && player != null && player.isPaused() && !isAdPlaying()) {
			padAdvertListener.onAction();
		}
	}

	/**
	 * Several qualities can map to one definition; duplicates are dropped and the list is sorted
	 * ascending.
	 */
	private List<Integer> convertDefinitions(List<Integer> qualities) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (Integer quality : qualities) {
			int value = QualityConvertUtil.quality2Definition(quality);
			LG.d(TAG, "getSupportDefinitions value : " + value);
			if (!ret.contains(value)) {
				ret.add(Integer.valueOf(value));
			}
		}
		Collections.sort(ret);
		LG.d(TAG, "getSupportDefinitions ret : " + ret.toString() + " ,size : " + ret.size());
		return ret;
	}

	private int getVideoTypeByDefinition() {
		// Definitions 1 to 5 map to types 1, 2, 3, 7 and 8; anything else gives 0.
		int type = 3;
		switch (definition) {
		case 1:
			type = 1;
			break;
		case 2:
			type = 2;
			break;
		case 3:
			type = 3;
			break;
		case 4:
			type = 7;
			break;
		case 5:
			type = 8;
			break;
		default:
			type = 0;
			break;
		}
		return type;
	}

	@Override
	public void setPlaybackEventListener(PlayEvent.PlaybackEventListener listener) {
		playEventListener = listener;
	}

	@Override
	public void setVideoRenderListener(FrameEvent.FrameListener listener) {
		videoRenderListener = listener;
	}

	@Override
	public void setPlayView(PlayEvent.PlayerViewListener view) {
		this.playView = view;
	}

	// ---- the rest of PlayerManager, built on the members above ----
	@Override
	public void init(Context ctx) {
		setContext(ctx);
	}

	@Override
	public void prepare() {
		ready2Play();
	}

	@Override
	public void resume() {
		play();
	}

	@Override
	public void stop() {
		stop(false, false);
	}

	@Override
	public void setFullScreen(boolean fullScreen) {
		PlayerSettings.setPlayerIsSmall(!fullScreen);
	}

	@Override
	public boolean isFullScreen() {
		return !PlayerSettings.getPlayerIsSmall();
	}

	@Override
	public void setControlsVisible(boolean flag, boolean animation) {
		// 控制组件由宿主界面提供，管理器本身没有控制组件
	}

	@Override
	public boolean isDefinitionSupported(int quality) {
		return hasDefinition(quality);
	}

	@Override
	public boolean isLanguageSupported(VideoInfo.LanguageBean languageBean) {
		PlayItem item = dataSource == null ? null : dataSource.getCurrentPlayItem();
		List<VideoInfo.LanguageBean> languages = item == null ? null : item.getLanguages();
		return languages != null && languages.contains(languageBean);
	}

	@Override
	public void setPlayUrl(String playUrl) {
		playInfo = PlayInfo.fromUri(playUrl, null);
	}

	@Override
	public ArrayList<Attachment> getAttachments() {
		return getSubtitleAttachments();
	}

	@Override
	public void setSpeed(int speed) {
		// 播放器不支持变速播放
	}

	@Override
	public boolean canSwitchDefinition(int quality) {
		return canChangeDefinition() && !isAdPlaying() && quality != definition && hasDefinition(quality);
	}

	@Override
	public boolean hasDefinition(int quality) {
		return supportedDefinitions != null && supportedDefinitions.contains(quality);
	}

	@Override
	public boolean isDecodeTypeAllowed(int decodeType) {
		return decodeType == 0 || PlayerDefinition.isYoukuDecodeSupported(decodeType);
	}

	@Override
	public int getNextIndex(boolean isAdvance) {
		PagedPlayItemList<PlayItem> list = dataSource == null ? null : dataSource.getPlayItemList();
		if (list == null) {
			return PlayerDataSource.INVALID_INDEX;
		}
		int next = list.getNextIndex();
		return (next >= 0 && next < list.size()) ? next : PlayerDataSource.INVALID_INDEX;
	}

	@Override
	public boolean isLive() {
		return isLiveType();
	}

	@Override
	public boolean isPaused() {
		return player != null && player.isPaused();
	}

	@Override
	public boolean hasNext() {
		return hasNextVideo();
	}

	@Override
	public int getCurrentIndex() {
		PlayItem item = dataSource == null ? null : dataSource.getCurrentPlayItem();
		return item == null ? PlayerDataSource.INVALID_INDEX : item.getIndex();
	}

	@Override
	public int getWidth() {
		return player == null ? 0 : player.getVideoWidth();
	}

	@Override
	public int getHeight() {
		return player == null ? 0 : player.getVideoHeight();
	}

	@Override
	public int getVideoType() {
		return videoType;
	}

	@Override
	public List<Integer> getDefinitions() {
		return getSupportDefinitions();
	}

	@Override
	public boolean isPlayerReady() {
		return player != null && (player.isPrepared() || player.isPaused());
	}

	@Override
	public void addPlayListener(PlayEvent.PlaybackEventListener listener) {
		PlayEventDispatcher.getInstance().addPlaybackListener(listener);
	}

	@Override
	public void setFrameListener(FrameEvent.FrameListener frameListener) {
		setVideoRenderListener(frameListener);
	}

	@Override
	public void setPlayerViewListener(PlayEvent.PlayerViewListener playerViewListener) {
		setPlayView(playerViewListener);
	}

	@Override
	public void setOrientation(int orientation) {
		// 画面方向由宿主界面决定，播放器不做旋转
	}

	@Override
	public int getState() {
		return getPlayState();
	}

	@Override
	public void setScale(Float widthScale, Float heightScale) {
		if (playView instanceof YoukuScreenView && widthScale != null && heightScale != null) {
			int percent = Math.round(Math.min(widthScale, heightScale) * 100);
			((YoukuScreenView) playView).setScreenPercent(percent, -1, -1, -1);
		}
	}

	@Override
	public int adjustVolume(boolean higher) {
		if (context == null) {
			return 0;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				higher ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Sends the skip-tail notice once when the position reaches the notify time, and re-arms it if
	 * the user seeks back before that time. Returns true on every update at or past the tail
	 * point, which triggers auto-next; the stop that follows releases the player, so later calls
	 * return false.
	 */
	private boolean shouldNotifySkipTail() {

		// 广告播放期间，跳过片尾无效
		if (isAdPlaying()) {
			return false;
		}

		// 不跳过片尾
		if (!PlayerSettings.getNeedSkipTail(context)) {
			return false;
		}

		if (player == null || playInfo == null || playInfo.tailPoint <= 0
				|| dataSource == null) {
			return false;
		}

		long skipTailNotifyTime = getSkipTailNotifyTime();
		if (!skipTailNotified
				&& player.getCurrentPosition() >= skipTailNotifyTime * MILLIS_PER_SECOND) {
			notifyPlayEvent(8388868, playInfo.tailPoint);
			skipTailNotified = true;
			LG.d(TAG, "skip tail notify has send. skipTailNotifyTime :  "
					+ skipTailNotifyTime);
		}

		// 拖动进度条
		if (skipTailNotified
				&& player.getCurrentPosition() < skipTailNotifyTime * MILLIS_PER_SECOND) {
			skipTailNotified = false;
			LG.d(TAG,
					"skip tail notify has send.but currentPosition < skipTailNotifyTime.  skipTailNotifyTime :  "
							+ skipTailNotifyTime);
		}

		return player.getCurrentPosition() >= playInfo.tailPoint * MILLIS_PER_SECOND;
	}

	/**
	 * The lead time in seconds defaults to 5; the play item's value is used only when it is
	 * between 1 and 4. Example: tailPoint 1200 with the default gives 1195 s. A tailPoint of 5 or
	 * less is returned unchanged.
	 */
	private int getSkipTailNotifyTime() {
		int skipTailPreTime = 5;
		PlayItem playItem = dataSource.getCurrentPlayItem();
		if (playItem != null) {
			PlayItemBuilder builder = playItem.toBuilder();
			if (builder != null) {
				int userSkipTailPreTime = builder.getSkipTailPreTime();
				if (userSkipTailPreTime < skipTailPreTime
						&& userSkipTailPreTime > 0) {
					skipTailPreTime = userSkipTailPreTime;
				}
			}
		}

		int skipNotifyTime = playInfo.tailPoint;
		if (playInfo.tailPoint > skipTailPreTime) {
			skipNotifyTime = playInfo.tailPoint - skipTailPreTime;
		}
		return skipNotifyTime;
	}

	/**
	 * Seeks to the head point at most once per video: only before the head point, with the setting
	 * on and no ad playing. playRegularVideo also sets skipHeaderDone when it already starts at
	 * the head point; only a non-resumable release clears it.
	 */
	private boolean checkSkipHeader(int pos) {
		if (skipHeaderDone) {
			return false;
		}

		if (isAdPlaying()) {
			return false;
		}

		if (!PlayerSettings.getNeedSkipHeader(context)) {
			return false;
		}

		if (playInfo == null || playInfo.headPoint <= 0) {
			return false;
		}

		if (pos < playInfo.headPoint * MILLIS_PER_SECOND) {
			notifyPlayEvent(8388867, playInfo.headPoint);
			skipHeaderDone = true;
			return true;
		}
		return false;
	}

	// ///////////////////////////////////////// EventHandlers
	private void dispatchMessage(Message msg) {
		LG.d(TAG, "EventHandleMessageg what : " + msg.what + " ,arg1 : " + msg.arg1);
		switch (msg.what) {
		case 8388615: {
			// 下一集
			if (isActionThrottled()) {
				break;
			}
			notifyPlayEvent(8388615, 0);
			// arg1 0 means an automatic next (see playNext); only a manual next is stopped as
			// user-initiated.
			boolean isAutoNext = msg.arg1 == 0;
			stopInner(false, !isAutoNext, StopCause.STOP_NEXT, StopCause.STOP_NONE);

			Bundle metadata = new Bundle();
			metadata.putBoolean("is_auto", isAutoNext);
			requestData(PlayRequestType.NEXT, this, metadata);
			break;
		}
		case 8388616: {
			// 上一集
			if (isActionThrottled()) {
				break;
			}
			notifyPlayEvent(8388616, 0);
			stopInner(false, true, StopCause.STOP_PREVIOUS, StopCause.STOP_NONE);
			Bundle metadata = new Bundle();
			metadata.putBoolean("is_auto", false);
			requestData(2, this, metadata);
			break;
		}
		case 8388617: {
			// 切换剧集
			if (isActionThrottled()) {
				break;
			}
			notifyPlayEvent(8388617, 0);
			stopInner(false, true, StopCause.STOP_EPISODE, StopCause.STOP_NONE);
			Bundle bundle = new Bundle();
			bundle.putInt("index", msg.arg1);
			bundle.putBoolean("is_auto", false);
			requestData(3, this, bundle);
			break;
		}
		case 8388624: {
			// 切换清晰度
			if (isActionThrottled()) {
				break;
			}
			// arg1 is the position at the moment of the switch; passing it as causeStopExtra makes
			// saveVideoPlayState resume from it.
			final int currentPos = msg.arg1;
			stopInner(true, true, StopCause.STOP_SWITCH_QUALITY, currentPos);
			// Set around startPlay so onRegularInited neither marks the next buffering as the
			// first one nor reports the play type again.
			switchingDefinition = true;
			startPlay(false);
			if (switchingDefinition) {
				switchingDefinition = false;
			}

			// The new definition can change the preload path, so next-video preloading may fire
			// again.
			nextPreloaded.set(false);
			MiddleAdvertManager.getInstance().onDefinitionChanged();

			LG.d(TAG, "PE_MSG_CHANGE_QUALITY  mCurrentDefinition : "
					+ definition);
			break;
		}
		case 8388625: {
			// 切换语言
			if (isActionThrottled()) {
				break;
			}
			// The language is set on the data source before the request so the reloaded play info
			// uses it. The stop is resumable to keep the position. The metadata flags a language
			// change; onPlayInfo skips the pre-roll when the current play item reports one.
			if (dataSource != null) {
				dataSource.setLanguage((VideoInfo.LanguageBean) msg.obj);
			}
			Bundle metadata = new Bundle();
			metadata.putBoolean("changeLanguage", true);
			stopInner(true, true, StopCause.STOP_LANGUAGE, adPlayer.getAdvertType()
					.ordinal());
			requestData(PlayRequestType.CURRENT, this, metadata);
			nextPreloaded.set(false);
			break;
		}
		case 8388627: {
			// 广告播放完成
			boolean resumable = false;
			// 中插广告结束判断
			if (msg.arg1 == AdvertType.ADVERT_MID.ordinal()) {
				resumable = true;
				MiddleAdvertManager.getInstance().onAdvertShowComplete();
			}
			// Only a mid-roll stops resumably, so the regular video resumes at its saved position.
			// A pre-roll stop is not resumable, but releasePlayInfo keeps playInfo for this cause,
			// so startPlay(false) still has streams.
			stopInner(resumable, false, StopCause.STOP_AD_COMPLETE, msg.arg1);

			adEndTime = System.currentTimeMillis();
			LG.d(TAG, "test_load_time: ad_end_time : " + adEndTime);

			startPlay(false);
			break;
		}
		case 8388630: {
			// 广告播放错误
			boolean resumable = false;
			if (msg.arg1 == AdvertType.ADVERT_MID.ordinal()) {
				resumable = true;
				MiddleAdvertManager.getInstance().onAdvertShowComplete();
			}
			// Same as ad completion: a mid-roll error resumes the regular video, any other ad
			// error starts it from its default start point.
			stopInner(resumable, false, StopCause.STOP_AD_ERROR, msg.arg1);

			adEndTime = System.currentTimeMillis();
			LG.d(TAG, "test_load_time: ad_end_time : " + adEndTime);

			startPlay(false);
			break;
		}
		case 8388641:
			// 跳过广告
			AdvertManager.getInstance().sendExposeSkipAdvert();

			// Skipping counts as a completed, non-resumable ad, and the regular video starts
			// without another pre-roll.
			notifyPlayEvent(8388627, 0);
			stopInner(false, false, StopCause.STOP_AD_COMPLETE, msg.arg1);

			adEndTime = System.currentTimeMillis();
			LG.d(TAG, "test_load_time: ad_end_time : " + adEndTime);

			startPlay(false);
			break;
		case 8388642:
			showLoadingPageView();
			break;
		case 8454148:
			// The position is captured while the player still exists; the resumable stop keeps it
			// for startPlay(false).
			startPosition = player.getCurrentPosition();
			notifyPlayEvent(8454148, 0);
			stopInner(true, false, StopCause.STOP_RESTART, StopCause.STOP_NONE);
			startPlay(false);
			break;
		default:
			break;
		}
	}

	// 一秒内的重复操作被忽略
	private boolean isActionThrottled() {
		// The first call always passes. The window is measured from the last accepted action, not
		// the last attempt: calls at 0, 600 and 1100 ms pass, are throttled, and pass.
		if ((lastActionTime < 0)
				|| (TimerUtil.getCurrentTime() - lastActionTime > MILLIS_PER_SECOND)) {
			lastActionTime = TimerUtil.getCurrentTime();
			return false;
		}
		return true;
	}

	public boolean closeSkipAdvert() {
		LG.d(TAG, "closeSkipAdvert ");
		boolean canClose = canCloseSkipAdvert();
		if (canClose) {
			Message msg = handler.obtainMessage();
			msg.what = 8388641;
			msg.sendToTarget();
		}

		return canClose;
	}

	public boolean canCloseSkipAdvert() {
		return AdvertManager.getInstance().canCloseTrueViewAdvert(getCurrentPosition());
	}

	/**
	 * 播放前贴片广告
	 * 
	 * @return true：播放； false：不播放
	 */
	private boolean playPreAd() {
		// A pre-roll needs the screen view attached to a ViewGroup; otherwise the regular video
		// starts right away.
		if (!isScreenViewAttached()) {
			LG.e(TAG, "onPlayPreAd onCheckVVBListener View is not YoukuScreenView");
			return false;
		}

		AdvertType initAdType = AdvertType.ADVERT_PRE;
		boolean isPlayPreAd = checkAdNeedPlay(adPlayer,
				initAdType,
				playInfo == null ? null : playInfo.oadAdvertUrl,
				playInfo == null ? null : playInfo.systemOadAdvertUrl);

		if (isPlayPreAd) {
			adPlayer.initAd(initAdType, playInfo.oadAdvertUrl,
					playInfo.systemOadAdvertUrl, playInfo.retryCount);
			adPlayer.playAd();
		} else {
			LG.d(TAG, "onPlayPreAd not play advert.");
			return false;
		}

		return true;
	}

	private boolean isScreenViewAttached() {
		if (playView != null && playView instanceof YoukuScreenView) {
			if (((YoukuScreenView) playView).getParent() instanceof ViewGroup) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A resumable stop keeps the position for the next startPlay. For a definition switch the
	 * position comes from causeStopExtra, which carries it from the message, not from the player.
	 * A non-resumable stop resets position, video type, path and mode, so onRegularInited computes
	 * a fresh start point.
	 */
	private void saveVideoPlayState(boolean resumable, int causeStop, int causeStopExtra) {
		this.needContinue = resumable;
		if (needContinue) {
			if (causeStop == StopCause.STOP_SWITCH_QUALITY) {
				LG.d(TAG, "saveVideoPlayState needContinuePlay CS_SWITCH_QUALITY mStartPosition : "
						+ startPosition);
				this.startPosition = causeStopExtra;
			} else if (player != null) {
				startPosition = player.getCurrentPosition();
				LG.d(TAG, "saveVideoPlayState needContinuePlay mStartPosition : "
						+ startPosition);
			} else {
				LG.d(TAG, "saveVideoPlayState needContinuePlay other.");
			}
		} else {
			this.startPosition = 0;
			this.videoType = 3;
			this.path = null;
			this.mode = 0;
			LG.d(TAG, "saveVideoPlayState not needContinuePlay");
		}
	}

	private void saveAdPlayState(int causeStop, int causeStopExtra) {

		LG.d(TAG, "saveAdPlayState, causeStop:" + causeStop
				+ " ,causeStopExtra : " + causeStopExtra);
		if (adPlayer == null) {
			LG.d(TAG, "saveAdPlayState mAdPlayer is null.");
			return;
		}

		// Every cause, listed or not, ends in resetAdState, so any stop clears the ad URLs and the
		// ad state.
		switch (causeStop) {
		case StopCause.STOP_AD_ERROR:
		case StopCause.STOP_AD_COMPLETE:
		case StopCause.STOP_USER:
		case StopCause.STOP_MID_AD:
			adPlayer.resetAdState();
			break;
		default:
			adPlayer.resetAdState();
			break;
		}
	}

	private void reportCatonInfo(String info) {
		if (isAdPlaying()) {
			return;
		}
		String playtime = "";
		if (player != null) {
			playtime = StringUtil.toString(player.getCurrentPosition() / MILLIS_PER_SECOND);
		}
	}

	@Override
	public void switchDecodeType(int type) {
		if (switchHardwareDecode(type == 2, 2)) {
			restartWithDecodeType();
		}
	}

	private void restartWithDecodeType() {
		// Resumable, so playInfo and the position survive the restart. startPlay(true) may play
		// the pre-roll again. The user setting is saved after the restart.
		stopInner(true, true, StopCause.STOP_ERROR, StopCause.STOP_NONE);
		startPlay(true);

		HardwarePlayer.HardwarePlayerUtil.getInstance().changeUserSetting(
				AppContext.getContext(),
				QualityConvertUtil.definition2Quality(definition),
				isHardwareDecode());
	}

	private void resetDecodeType() {
		decodeType = 0;
	}

	private boolean isHardwareDecode() {
		return (decodeType == 2);
	}

	private boolean isPlayerActive() {
		return ((player != null) && (!player.isPreparing())
				&& (!player.isStopped()));
	}

	/**
	 * Returns whether a restart is needed. error tells why: 0 already in the requested mode, 4
	 * player not active, 3 user setting -1 (reported as not enabled), 2 user setting -2, 1
	 * otherwise.
	 */
	private boolean switchHardwareDecode(boolean enable, int userAction) {
		boolean result = false;
		boolean current = enable;
		int error = 1;
		if ((isHardwareDecode() == enable)) {
			result = false;
			error = 0;
		} else if (!isPlayerActive()) {
			result = false;
			error = 4;
		} else if (enable) {
			int userSetting = HardwarePlayer.HardwarePlayerUtil.getInstance().getUserSettingValue();
			if (userSetting == HardwarePlayer.BLACK_LIST) {
				result = false;
				current = false;
				error = 3;
			} else if (userSetting == HardwarePlayer.SETTING_NEED_INIT) {
				result = true;
				error = 2;
			} else {
				result = true;
				error = 1;
			}
		} else {
			result = true;
			error = 1;
		}

		// decodeType takes the requested value only when the switch is accepted.
		if (result) {
			decodeType = enable ? 2 : 1;
		}
		if (playEventListener != null) {
			playEventListener.onPlaybackResult(current, userAction, error);
		}
		return result;
	}

	@Override
	public int getHardwareState() {
		return decodeType;
	}

	@Override
	public void setVolume(Float leftVolume, Float rightVolume) {
		if (player != null) {
			player.setVolume(leftVolume, rightVolume);
		}
	}

	private boolean isAdBlockingOperations() {
		boolean blocking = isAdPlaying();
		if (blocking) {
			LG.d(TAG, "While playing advert, cannot respond to any operation for user");
		}
		return blocking;
	}

	public static boolean checkAdNeedPlay(AdPlayer adPlayer, AdvertType type,
			String advertFlvUrl, String advertM3u8Url) {

		if (!PlayerSettings.getNeedPlayAdvert()) {
			LG.d(TAG, "checkAdNeedPlay getNeedPlayAdvert false");
			return false;
		}

		if (adPlayer == null) {
			LG.d(TAG, "checkAdNeedPlay adPlayer false");
			return false;
		}

		// Either URL is enough; both empty means no ad.
		if (TextUtils.isEmpty(advertM3u8Url)
				&& TextUtils.isEmpty(advertFlvUrl)) {
			LG.d(TAG,
					"checkAdNeedPlay m3u8AdvertUrl andr flvAdvertUrl is null. return false");
			return false;
		}

		return true;
	}

	/************* adapter for vr video ******************/
	public boolean isVrReset() {
		if (player != null) {
			return player.isVrReseted();
		}
		return false;
	}

	public void driftVrOrientation(int orientation, float move) {
		if (player != null) {
			player.driftVrVideoOrientation(orientation, move);
		}
	}

	public void driftVrOrientationByDegree(int orientation,
			float degree) {
		if (player != null) {
			player.driftVrVideoOrientationByDegree(orientation, degree);
		}
	}

	public void resetVrPosition() {
		if (player != null) {
			player.resetVrVideoPositioin();
		}
	}

	public void driftVrVideo(float drift) {
		if (player != null) {
			player.setVrVideoDrift(drift);
		}
	}

	/**
	 * 显示Loading界面
	 */
	private void showLoadingPageView() {
		if ((playView != null && AdvertManager.getInstance().getLoadingBitmap() != null)) {
			((YoukuScreenView) playView).showLoadingPageView(AdvertManager
					.getInstance().getLoadingBitmap(), 0);
		} else {
			hideLoadingPage();
		}
	}

	/**
	 * 隐藏Loading界面
	 */
	private void hideLoadingPage() {
		if (playView != null) {
			((YoukuScreenView) playView).showLoadingPageView(null, 8);
		}

		// 移除超时处理
		cancelLoadingTimeout();
	}

	/**
	 * 取消尚未发送的显示Loading界面消息
	 */
	private void cancelLoadingTimeout() {
		handler.removeMessages(8388642);
	}

	/**
	 * Plays ads on the manager's own player field, so an ad always replaces the regular player and
	 * the two never run together. Every stopInner resets the ad state through resetAdState.
	 */
	private class AdPlayer {

		private static final String LOG_TAG = "AdPlayer";
		private static final int STATE_IDLE = 0;
		private static final int STATE_PLAYING = 1;
		private static final int STATE_PAUSED = 2;

		private int playState = STATE_IDLE;
		private int startTime = 0;
		private boolean hasInited = false;
		private String flvAdvertUrl = null;
		private String m3u8AdvertUrl = null;
		private AdvertType advertType = AdvertType.ADVERT_PRE;

		/**
		 * 初始化Ad广告URL，并记录广告类型和播放Ad的开始时间。
		 * 
		 * @param advertType
		 *            Ad广告类型
		 * @param flvAdvertUrl
		 *            FLV格式的广告地址
		 * @param m3u8AdvertUrl
		 *            M3U8格式的广告地址
		 * @param startTime
		 *            播放Ad开始时间
		 */
		public void initAd(AdvertType advertType, String flvAdvertUrl,
				String m3u8AdvertUrl, int startTime) {
			LG.d(LOG_TAG, "onInitAdUrl advertType : " + advertType
					+ " ,flvAdvertUrl : " + flvAdvertUrl
					+ " ,m3u8AdvertUrl : " + m3u8AdvertUrl
					+ " ,startTime : " + startTime);
			playState = STATE_IDLE;
			this.advertType = advertType;
			this.flvAdvertUrl = flvAdvertUrl;
			this.m3u8AdvertUrl = m3u8AdvertUrl;

			setAdStartTime(startTime);

			setupAd();

			// 中插广告需要显示Loadingpage
			if (advertType == AdvertType.ADVERT_MID) {
				showLoadingPageNotify();
			}
		}

		private void setupAd() {
			// 初始化DecodeType值
			initAdDecodeType();
			// 初始化播放器
			initAdPlayer();
			hasInited = true;
		}

		private AdvertType getAdvertType() {
			return advertType;
		}

		/**
		 * Pre, mid and back ads keep the given start time; any other type starts at 0.
		 */
		private void setAdStartTime(int startTime) {
			if (advertType == AdvertType.ADVERT_PRE) {
				this.startTime = startTime;
			} else if (advertType == AdvertType.ADVERT_MID) {
				this.startTime = startTime;
			} else if (advertType == AdvertType.ADVERT_BACK) {
				this.startTime = startTime;
			} else {
				this.startTime = 0;
			}
		}

		private void initAdDecodeType() {
			decodeType = getDecodeType();

			LG.d(LOG_TAG, "initDecodeType change before mDecodeType : "
					+ decodeType);
			// 广告默认使用软解播放
			if (decodeType == 2) {
				decodeType = 1;
				LG.d(LOG_TAG,
						"initDecodeType mDecodeType change DECODER_TYPE_STATEFRIGHT -> DECODER_TYPE_SOFTWARE: "
								+ decodeType);
			}
			// preloadJumpTail reads this shared value, so during a pre-roll it sees the ad's
			// decode type.
			AppContext.getInstance().playParams.playerCurrentDecodeType = decodeType;
		}

		private void initAdPlayer() {
			LG.d(LOG_TAG, "initAdPlayer");
			// Any current player, regular or ad, is released before the ad player is built.
			if (player != null) {
				releaseAdPlayer();
			}
			player = PlayerDefinition.createPlayerByDecodeType(decodeType);
			player.setMode(mode);
			bindPlayerListeners();
		}

		private void releaseAdPlayer() {
			LG.d(LOG_TAG, "releaseAdPlayer");
			if (player != null) {
				if (!player.isStopped()) {
					player.stop();
				}
				player.release();
				player = null;
			}
		}

		public void resetAdState() {
			LG.d(LOG_TAG, "resetAdState advertType : " + advertType);
			flvAdvertUrl = null;
			m3u8AdvertUrl = null;
			startTime = 0;
			playState = STATE_IDLE;
			hasInited = false;

		}

		/**
		 * The handler compares arg1 with ADVERT_MID's ordinal. Listeners always get 8388627, even
		 * when what is the error message.
		 */
		private void sendAdMessageNotify(int what, AdvertType type) {
			LG.d(LOG_TAG, "sendAdMessageNotify msgId : " + what
					+ " ,advertType : " + type);
			Message msg = handler.obtainMessage(what);
			msg.arg1 = type.ordinal();
			msg.sendToTarget();
			notifyPlayEvent(8388627, type.ordinal());
		}

		public void playAd() {
			if (player == null) {
				releaseAd();
				sendAdMessageNotify(8388630, getAdvertType());
				LG.e(LOG_TAG, " playAd : mPlayer is null");
				return;
			}

			// The system player only gets the M3U8 URL; other players prefer FLV and fall back to
			// M3U8.
			String path = null;
			// 如果是系统播放器
			if (player instanceof SystemPlayer) {
				path = m3u8AdvertUrl;
				LG.d(LOG_TAG, " playAd SystemPlayer adPlayUrl : " + path);
			}
			// 如果是自解码播放器
			else {
				if (!TextUtils.isEmpty(flvAdvertUrl)) {
					path = flvAdvertUrl;
					LG.d(LOG_TAG,
							" playAd YoukuPlayer First used FLV Path : "
									+ path);
				} else {
					path = m3u8AdvertUrl;
					LG.d(LOG_TAG,
							" playAd YoukuPlayer Other used SYS M3U8 Path : "
									+ path);
				}
			}

			// An empty URL, like any failure below, ends the ad through the ad-error message, so
			// the regular video still starts.
			if (StringUtil.isEmpty(path)) {
				LG.e(LOG_TAG, " playAd : adPlayUrl is null");
				releaseAd();
				sendAdMessageNotify(8388630, getAdvertType());
				return;
			}

			try {
				playState = STATE_PLAYING;
				notifyPlayEvent(8388873, getAdvertType().ordinal());

				int adVideoType = BasePlayer.VIDEO_AD_PRE;

				if (advertType == AdvertType.ADVERT_PRE) {
					adVideoType = BasePlayer.VIDEO_AD_PRE;
				} else if (advertType == AdvertType.ADVERT_MID) {
					adVideoType = BasePlayer.VIDEO_AD_MID;
				} else {
					adVideoType = BasePlayer.VIDEO_AD_BACK;
				}
				LG.d(LOG_TAG, " playAd playVideoType : " + adVideoType);

				player.setPlayVideoType(adVideoType);
				advertPlayTime = System.currentTimeMillis();
				LG.e(LOG_TAG, "onPlayAd advertPlayTime : " + advertPlayTime);

				player.setVideoTotalLength(AdvertManager.getInstance()
						.getAdvertLength() * MILLIS_PER_SECOND);

				// startTime is in seconds; 12 starts the ad at 12000 ms.
				player.play(path, startTime * MILLIS_PER_SECOND, videoType, true,
						decodeType, null);

				// The regular video is cached while the ad plays.
				preloadMovie();
			} catch (Exception e) {
				e.printStackTrace();
				LG.e(LOG_TAG, "onPlayAd exception : " + e.getMessage());

				releaseAd();
				sendAdMessageNotify(8388630, getAdvertType());
			}
		}

		public void pauseAd() {
			LG.d(LOG_TAG, " onPauseAd  currentAdState : " + playState);
			if ((player == null) || (playState != STATE_PLAYING)) {
				return;
			}

			// Pausing releases the ad player instead of pausing it, so player is null afterwards.
			releaseAdPlayer();
			playState = STATE_PAUSED;
			LG.d(LOG_TAG, " onPauseAd success");
		}

		public void resumeAd() {
			LG.d(LOG_TAG, " resumeAd : ");
			if ((player == null) || !player.isPaused()) {
				return;
			}

			player.start();
			playState = STATE_PLAYING;
			LG.d(LOG_TAG, " resumeAd success. ");
		}

		public void stopAd() {
			LG.d(LOG_TAG, " onStopAd : ");
			if (player == null) {
				return;
			}

			player.stop();
			playState = STATE_PAUSED;
			LG.d(LOG_TAG, " onStopAd success. ");
		}

		public void completeAd() {
			LG.d(LOG_TAG, " onCompleteAd : ");
			// The ad player is released before the message is posted, so when the handler runs
			// stopInner, player is already null and a resumable mid-roll stop keeps the regular
			// position saved when the ad began.
			releaseAd();
			sendAdMessageNotify(8388627, getAdvertType());
		}

		public void releaseAd() {
			LG.d(LOG_TAG, " releaseAd : ");
			releaseAdPlayer();
			resetAdState();
		}

		public void onMidAdvertAction(int action) {
			// action 0 sets and action 1 clears the mid-roll flag that isAdPlaying reads.
			if (action == 0) {
				midAdvertPlaying.set(true);
				notifyPlayEvent(8388873, AdvertType.ADVERT_MID.ordinal());
			} else if (action == 1) {
				midAdvertPlaying.set(false);
				MiddleAdvertManager.getInstance().onAdvertShowComplete();
				notifyPlayEvent(8388627, AdvertType.ADVERT_MID.ordinal());
			}
		}

		/**
		 * 判断是否正在播放广告
		 * 
		 * @return
		 */
		public boolean isAdPlaying() {

			// An ad counts as playing when its state says so, when it was set up and the player is
			// playing, or while the mid-roll flag is set. While true, seeks, switches and episode
			// changes are refused.
			boolean isPlaying = (player != null) ? player.isPlaying() : false;
			boolean adIsPlaying = (playState == STATE_PLAYING)
					|| (hasInited && isPlaying)
					|| midAdvertPlaying.get();

			LG.d(LOG_TAG, " isPlayingAd adIsPlaying : " + adIsPlaying
					+ " ,mAdvertPlayState : " + playState
					+ "  ,hasInited : " + hasInited + " ,isPlaying : "
					+ isPlaying + " ,MidAdvert : " + midAdvertPlaying.get());
			return adIsPlaying;
		}

		/**
		 * Is playing front ad
		 * 
		 * @return
		 */
		public boolean isPlayingPreAd() {
			LG.d(LOG_TAG, "isPlayingPreAd advertType : " + getAdvertType());
			if (getAdvertType() == AdvertType.ADVERT_PRE) {
				boolean isPlaying = (player != null) ? player.isPlaying()
						: false;
				boolean adIsPlaying = (playState == STATE_PLAYING)
						|| (hasInited && isPlaying);

				LG.d(LOG_TAG, " isPlayingPreAd adIsPlaying : " + adIsPlaying
						+ " ,mAdvertPlayState : " + playState + "  ,hasInited : "
						+ hasInited + " ,isPlaying : " + isPlaying);
				return adIsPlaying;
			}

			return false;
		}
	}
}

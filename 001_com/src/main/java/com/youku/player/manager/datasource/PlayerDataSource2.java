/*
 * Loads play items for a player on worker threads and hands every result back through an Android
 * Handler tied to the thread that built the object. handleEvent routes a request type to
 * getCurrent, requestNearbyItem or requestVideoAt. Each of these takes the loading flag, fetches
 * play details on one worker thread and posts MSG_* messages through the threadNotify methods,
 * which handleInternalMessage turns into StatusListener, Listener, PlayItemListener and
 * PlaylistListener calls. The playlist is shared by the caller's thread and by worker threads that
 * fetch album pages one at a time and replace or extend it. start() sets a pause that blocks
 * workers before they post, handleEvent, restoreState, addItem, addItems and release lift it, and
 * release also drops the listeners and pending messages.
 */
package com.youku.player.manager.datasource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youku.player.PlayerDataRequest;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.logger.LG;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayInfo;
import com.youku.player.manager.PlayerManager2;
import com.youku.player.manager.datasource.PlayerDataSource.StatusListener.BizzType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 播放数据源：在后台线程加载播放项和播放列表，并通过内部Handler回调结果
 */
public final class PlayerDataSource2 implements PlayerDataSource {
	/**
	 * Message codes sit just below this base: 999, 997, 996, 995, 994 and 993.
	 * handleInternalMessage reports any other what as not handled.
	 */
	protected static final int MSG_RESERVED = 1000;
	protected static final int MSG_PLAYINFO = MSG_RESERVED - 1;
	protected static final int MSG_NEXT_PREVIOUS = MSG_RESERVED - 3;
	protected static final int MSG_VIDEO_LIST = MSG_RESERVED - 4;
	protected static final int MSG_START = MSG_RESERVED - 5;
	protected static final int MSG_FAILED = MSG_RESERVED - 6;
	protected static final int MSG_SUCCESS = MSG_RESERVED - 7;

	protected Context context;

	/**
	 * Only start() sets this to true. While it is set, workers block in waitIfPaused, and
	 * handleInternalMessage drops MSG_PLAYINFO instead of delivering it.
	 */
	protected AtomicBoolean paused; // 暂停标志
	protected AtomicBoolean released; // 释放标志
	/**
	 * restoreState, addItem and addItems set this, and handleEvent clears it. While it is set,
	 * handleInternalMessage drops every message, so results of an earlier request are lost until
	 * the next handleEvent.
	 */
	protected AtomicBoolean canceled; // 取消标志
	/**
	 * Lets only one of getCurrent, requestNearbyItem and requestVideoAt run at a time. It is set
	 * before the worker starts and cleared at the end of run, including after a caught exception.
	 */
	protected AtomicBoolean loading; // 加载标志
	protected AtomicBoolean started;
	protected AtomicBoolean stopped;
	protected AtomicBoolean listLoaded;

	protected StatusListener listener; // 状态（回调）监听者
	protected Listener callback; // 二级（回调）监听者

	/**
	 * Shared by the caller's thread (addItem, addItems, setItems, release) and by the album worker
	 * threads, which clear, append and reposition it.
	 */
	protected PagedPlayItemList<PlayItem> playlist; // 播放列表
	protected PagedPlayItemList<PlayItem> backupPlaylist;
	protected PlaylistListener playlistListener; // 播放列表更新监听者
	protected PlayItemListener playItemListener; // 播放项监听者
	/**
	 * When non-null, it is passed to getPlayDetail and getPlayAdImage, getAlbumPlayList does
	 * nothing, and hasMore and isCompleted return false.
	 */
	protected PlayerDataRequest dataRequest;
	protected Object pauseLock = new Object(); // 暂停锁

	protected AtomicBoolean notified;

	public PlayerDataSource2(Context context) {
		this.playlist = new PagedPlayItemList<PlayItem>();
		this.backupPlaylist = new PagedPlayItemList<PlayItem>();

		this.context = context;
		loading = new AtomicBoolean(false);
		started = new AtomicBoolean(false);
		stopped = new AtomicBoolean(false);
		listLoaded = new AtomicBoolean(false);
		paused = new AtomicBoolean(false);
		released = new AtomicBoolean(false);
		canceled = new AtomicBoolean(false);

		notified = new AtomicBoolean(false);
	}

	/**
	 * Cache for getCurrentPlayItem, which fills it from playlist.getCurrent() when it is null.
	 * requestNearbyItem and requestVideoAt set it, and addItem, addItems and release reset it.
	 */
	private PlayItem currentItem;
	/**
	 * Album list loading in getAlbumPlayList only happens when this is DataSourceListener.normal.
	 */
	private DataSourceListener playListType = null;

	@Override
	public void setListener(DataSourceListener playListType) {
		this.playListType = playListType;
	}

	/**
	 * 将当前线程置于暂停状态，直到被恢复(resume)
	 */
	protected void waitIfPaused() {
		// Worker threads block here while start() has set paused. The flag is read under the
		// lock, so a resume cannot slip in between the check and wait(). wait() is not in a loop,
		// so any wake-up or interrupt lets the thread go on.
		// restoreState, handleEvent, release, addItem and addItems clear paused under the lock and
		// call notifyAll.
		synchronized (pauseLock) {
			if (paused.get()) {
				try {
					LG.d("PlayerDataSource", "threadGet wait lockPaused");

					pauseLock.wait();
					LG.d("PlayerDataSource", "threadGet wait lockResumed");

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the handler thread. It returns false when the source is released or canceled, or
	 * when what is unknown. Encodings: SUCCESS keeps the BizzType ordinal in arg1; FAILED keeps
	 * the type in obj, the code in arg1 and the text under key_errorMsg; PLAYINFO keeps the
	 * ordinal in arg2 and the item in obj.
	 */
	protected boolean handleInternalMessage(Message msg) {
		LG.d("PlayerDataSource", "internalHandleMessage what : " + msg.what
				+ ",arg1:" + msg.arg1 + ",arg2:" + msg.arg2);

		if (released.get()) {
			LG.w("PlayerDataSource", "internalHandleMessage:released? true");
			return false;
		}
		if (canceled.get()) {
			LG.w("PlayerDataSource", "internalHandleMessage:canceled? true");
			return false;
		}

		boolean handled = true;
		BizzType type;
		switch (msg.what) {
		case MSG_SUCCESS:
			type = BizzType.fromOrdinal(msg.arg1);
			notifySuccess(type, msg.obj);
			break;

		case MSG_FAILED:
			// Catches a bad obj cast or a missing bundle entry, so one malformed message is
			// printed instead of propagating out of the handler.
			try {
				Bundle bundle = msg.getData();
				String errorMsg = bundle.getString("key_errorMsg");
				type = (BizzType) msg.obj;
				notifyFailed(type, msg.arg1, errorMsg, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case MSG_START:
			type = (BizzType) msg.obj;
			notifyStart(type);
			break;

		case MSG_PLAYINFO:
			// Play info that arrives while paused is discarded, not queued. A delayed PLAYINFO
			// sent before start() can land here.
			if (paused.get()) {
				LG.w("PlayerDataSource",
						"try to notify playinfo, but bPaused");
				break;
			}
			type = BizzType.fromOrdinal(msg.arg2);
			PlayItem item = (PlayItem) msg.obj;
			// A null item yields a null playInfo, which notifyPlayInfo reports as failure 4006.
			notifyPlayInfo(type, item, item != null ? item.playInfo : null);
			break;

		case MSG_NEXT_PREVIOUS:
			// Any arg value other than 1 reads as false.
			boolean hasPrevious = msg.arg1 == 1 ? true : false;
			boolean hasNext = msg.arg2 == 1 ? true : false;
			notifyNextPrevious(hasPrevious, hasNext);
			break;

		case MSG_VIDEO_LIST:
			@SuppressWarnings("unchecked")
			PagedPlayItemList<PlayItem> list = (PagedPlayItemList<PlayItem>) msg.obj;
			notifyPlaylistUpdated(list);
			break;

		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * The more-pages flag given to the listener is true when the list is null or reports
	 * hasMore(). isAppend is always false here.
	 */
	private void notifyPlaylistUpdated(PagedPlayItemList<PlayItem> list) {
		if (playlistListener != null) {
			playlistListener.onPlaylistUpdated(PlayItemConverter.toBuilders(list),
					list == null || list.hasMore(), false /* isAppend */);
		}
		// A new list can give the playing item neighbours: hasPrevious, hasNext as for an item change.
		notifyNextPrevious(hasMore(), isCompleted());
	}

	/**
	 * Has three outcomes. A null playInfo is failure 4006. An empty stream or an unsuccessful
	 * status still reaches the Listener and then fails with 4020, using the status code as the
	 * message. Otherwise it reports success. The item change and the next/previous update happen
	 * only when both callback and playItemListener are set.
	 */
	private void notifyPlayInfo(BizzType type, PlayItem item, PlayInfo playInfo) {
		if (playInfo == null) {
			notifyFailed(type, 4006, "playInfo isEmpty", null);
		} else {
			if (playInfo.isStreamEmpty() || !playInfo.isSuccess()) {
				if (callback != null) {
					callback.onPlayInfo(playInfo);
				}
				notifyFailed(type, 4020, String.valueOf(playInfo.statusCode),
						playInfo.desc);
			} else {
				if (callback != null) {
					if (playItemListener != null) {
						PlayItemBuilder builder = item.toBuilder();
						playItemListener.onPlayItemChanged(builder,
								item.getIndex());

						// Runs on the handler thread, so the next/previous state is queued and
						// reaches the listener after onPlayItemChanged and the success callback.
						threadNotifyNextPrevious(hasMore(),
								isCompleted());
					}
					callback.onPlayInfo(playInfo);
				} else {
					LG.d("PlayerDataSource", "mCallback == null");
				}
				notifySuccess(type, playInfo);
				// Done after all listeners have run, so they still see the item's earlier start
				// position.
				item.setStartPosition(0);
			}
		}
	}

	/**
	 * The checked exceptions declared here are the ones handleException sorts into error codes.
	 */
	protected <T> T executeRequest(RequestParam<T> req)
			throws ParseException, com.youku.player.base.api.exception.SecurityException, PlayerException,
			IOException {
		return AppContext.getInstance().getPlayerClient().request(req);
	}

	/**
	 * 通知加载完成，并上报广告(PADVERT)成功
	 */
	protected void notifyAdvertDone() {
		if (callback != null) {
			callback.onLoadCompleted();
		}
		notifySuccess(BizzType.PADVERT, null);
	}

	/**
	 * Calls the listener directly on the current thread. Unlike notifySuccess, it does not check
	 * released.
	 */
	protected void notifyNextPrevious(boolean hasPrevious, boolean hasNext) {
		if (listener != null) {
			listener.onPreviousNextStateChange(hasPrevious, hasNext);
		}
	}

	/**
	 * Blocks while paused, then queues the list so notifyPlaylistUpdated runs on the handler
	 * thread.
	 */
	protected void threadNotifyVideoList(int firstPosition,
			PagedPlayItemList<PlayItem> list) {
		LG.d("PlayerDataSource", "threadNotifyVideoList:" + firstPosition
				+ ",list total:" + (list == null ? 0 : list.getTotal()));
		waitIfPaused();
		Message msg = Message.obtain();
		msg.what = MSG_VIDEO_LIST;
		msg.arg1 = firstPosition;
		msg.obj = list;
		internalHandler.sendMessage(msg);
	}

	/**
	 * Removes queued and delayed play-info messages only, so at most one play-info delivery stays
	 * pending.
	 */
	protected final void removePendingPlayerNotify() {
		LG.d("PlayerDataSource", "removeScheduledPlayerNotify");
		if (internalHandler != null) {
			internalHandler.removeMessages(MSG_PLAYINFO);
		}
	}

	/**
	 * Any thread can call this. It blocks in waitIfPaused and then encodes the two flags as 1 or
	 * 0.
	 */
	protected final void threadNotifyNextPrevious(boolean hasPrevious,
			boolean hasNext) {
		LG.d("PlayerDataSource", "threadNotifyNextPrevious:" + hasPrevious
				+ "," + hasNext);
		waitIfPaused();
		Message msg = Message.obtain();
		msg.what = MSG_NEXT_PREVIOUS;
		msg.arg1 = hasPrevious ? 1 : 0;
		msg.arg2 = hasNext ? 1 : 0;
		if (internalHandler != null) {
			internalHandler.sendMessage(msg);
		}
	}

	protected final void notifyStart(BizzType type) {
		if (listener != null) {
			LG.d("PlayerDataSource", "notify start:" + type);
			listener.onStartLoading(type);
		}
	}

	/**
	 * Results that arrive after release are dropped silently.
	 */
	protected final void notifySuccess(BizzType type, Object result) {
		if (released.get()) {
			return;
		}

		LG.w("PlayerDataSource", "notifySuccess : type = " + type);
		if (listener != null) {
			listener.onLoadingComplete(type, result);
		} else {
			LG.w("PlayerDataSource", "notifySuccess : listener == null");
		}
	}

	protected final void notifyFailed(BizzType type, int error,
			String errorMsg, String desc) {
		if (released.get()) {
			LG.w("PlayerDataSource", "notifyFailed, has release.");
			return;
		}

		LG.e("PlayerDataSource", "notifyFailed type : " + type + " ,error : "
				+ error + " ,errorMsg : " + errorMsg + " ,desc : " + desc);
		if (listener != null) {
			listener.notifyError(type, error, errorMsg, desc);
		} else {
			LG.w("PlayerDataSource", "notifyFailed : listener == null");

		}
	}

	/**
	 * The type travels as its ordinal in arg1, and BizzType.fromOrdinal restores it. A null type
	 * throws on ordinal() before anything is sent.
	 */
	protected final void threadNotifySuccess(BizzType type, Object obj) {
		LG.w("PlayerDataSource", "threadNotifySuccess : (" + type + ")");
		waitIfPaused();
		Message msg = Message.obtain();
		msg.what = MSG_SUCCESS;
		msg.obj = obj;
		msg.arg1 = type.ordinal();
		if (internalHandler != null) {
			internalHandler.sendMessage(msg);
		}
	}

	/**
	 * The type travels as obj and is cast back in the MSG_START case.
	 */
	protected final void threadNotifyStart(BizzType type) {
		LG.d("PlayerDataSource", "threadNotifyStart : " + type);
		waitIfPaused();
		Message msg = Message.obtain();
		msg.what = MSG_START;
		msg.obj = type;
		if (internalHandler != null) {
			internalHandler.sendMessage(msg);
		}
	}

	/**
	 * The error text travels in a Bundle under key_errorMsg because arg1 holds the code and obj
	 * holds the type.
	 */
	protected final void threadNotifyFailed(BizzType type, int error,
			String errorMsg) {
		LG.e("PlayerDataSource", "threadNotifyFailed : " + type
				+ " ,error : " + error + " ,errorMsg : " + errorMsg);
		waitIfPaused();
		Message msg = Message.obtain();
		msg.what = MSG_FAILED;
		msg.obj = type;
		msg.arg1 = error;
		Bundle bundle = new Bundle();
		bundle.putString("key_errorMsg", errorMsg);
		msg.setData(bundle);
		if (internalHandler != null) {
			internalHandler.sendMessage(msg);
		}
	}

	protected Handler getInternalHandler() {
		return internalHandler;
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * object, so construction needs a thread with a Looper. Messages are ignored after release.
	 * Runnables given to post() are run by dispatchMessage without passing through handleMessage.
	 */
	protected Handler internalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (released.get() || msg == null) {
				return;
			}
			handleInternalMessage(msg);
			super.handleMessage(msg);
		}
	};

	/**
	 * 播放流程回调
	 */
	protected PlayflowListener playflowListener = new PlayflowListener() {

		@Override
		public void onStart(BizzType type) {
			LG.d("PlayerDataSource", "onStart : " + type);
			threadNotifyStart(type);
		}

		@Override
		public void onFailed(BizzType type, int errorCode,
				String errorMsg) {
			LG.e("PlayerDataSource", "onFailed type:[" + type + "]"
					+ errorCode + ",msg:" + errorMsg);
			threadNotifyFailed(type, errorCode, errorMsg);
		}

		@Override
		public void onPlayflowStart(PlayItem item, int mode) {
			LG.d("PlayerDataSource", "onPlayflowStart mode : " + mode);

			if (callback != null) {
				callback.onPlayItemChanged(item, mode);
			}
		}
	};

	/**
	 * 处理请求中的各种异常
	 */
	protected void handleException(
			BizzType type, Exception ex) {
		LG.e("PlayerDataSource", "handleException type:[" + type
				+ "] ,Exception : " + ex.toString());

		ex.printStackTrace();
		if (ex instanceof ParseException) {
			LG.e("PlayerDataSource", "ParseException :" + ex.toString());

			threadNotifyFailed(type, StatusListener.ERROR_PARSE, "parse error : "
					+ (TextUtils.isEmpty(ex.getMessage()) ? ex.toString() : ex
							.getMessage()));
		} else if (ex instanceof com.youku.player.base.api.exception.SecurityException) {
			LG.e("PlayerDataSource", "SecurityException :" + ex.toString());
			threadNotifyFailed(type, 4001, "illegal appkey : "
					+ (TextUtils.isEmpty(ex.getMessage()) ? ex.toString() : ex
							.getMessage()));
		} else if (ex instanceof PlayerException) {
			LG.e("PlayerDataSource", "PlayerException :" + ex.toString());
			threadNotifyFailed(type, 4002, TextUtils.isEmpty(ex.getMessage()) ? ex
					.toString() : ex.getMessage());
		} else if (ex instanceof IOException) {
			LG.e("PlayerDataSource", "IOException :" + ex.toString());
			threadNotifyFailed(type, 4003, TextUtils.isEmpty(ex.getMessage()) ? ex
					.toString() : ex.getMessage());
		} else if (ex instanceof UnsupportedOperationException) {
			LG.e("PlayerDataSource", "UnsupportedOperationException :"
					+ ex.toString());
			threadNotifyFailed(type, 4011, "not surport : "
					+ (TextUtils.isEmpty(ex.getMessage()) ? ex.toString() : ex
							.getMessage()));
		} else {
			LG.e("PlayerDataSource", "OtherException :" + ex.toString());
			threadNotifyFailed(type, StatusListener.ERROR_UNSPECIFIED, TextUtils.isEmpty(ex.getMessage()) ? ex
					.toString() : ex.getMessage());
		}
	}

	/**
	 * 把播放项信息通知给播放器(可延时发送)
	 */
	protected final void threadNotifyPlayer(BizzType type, PlayItem item,
			int delayMillis) {
		LG.d("PlayerDataSource", "threadNotifyPlayer:" + type + ",delayMillis:"
				+ delayMillis);
		waitIfPaused();
		removePendingPlayerNotify();
		Message msg = Message.obtain();
		msg.what = MSG_PLAYINFO;
		msg.arg1 = delayMillis;
		msg.arg2 = type.ordinal();
		msg.obj = item;
		if (internalHandler != null) {
			if (delayMillis > 0) {
				internalHandler.sendMessageDelayed(msg, delayMillis);
			} else {
				internalHandler.sendMessage(msg);
			}
		} else {
			LG.w("PlayerDataSource", "threadNotifyPlayer: internalHandler == null");
		}
	}

	/**
	 * Does nothing unless isAuto is true. In that case it builds playInfo on the item and queues
	 * it with no delay. In getCurrent, isAuto comes from the refresh parameter of handleEvent.
	 */
	private void checkAdvertAndPlay(PlayItem item, boolean isAuto) throws Exception {
		LG.d("PlayerDataSource", "checkAdvertAndPlay : " + isAuto);
		if (isAuto) {
			if (item != null) {
				item.playInfo = item.createPlayInfo();
			}
			threadNotifyPlayer(BizzType.PLAYINFO, item, 0);
		}
	}

	/**
	 * listener.onComplete runs on the new worker thread, not on the handler. Any exception is
	 * printed and swallowed, including one from a null current item.
	 */
	@Override
	public void fetchPauseAdImage(final AdImageListener listener) {
		ThreadTools.getInstance().startNormalThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (listener != null) {
						PlayItem item = getCurrentPlayItem();
						listener.onComplete(item.getPlayAdImage(dataRequest));
					}
				} catch (Exception ex) {
					// ignore.
					ex.printStackTrace();
				}
			}
		}, "getPlayAdImage");
	}

	/**
	 * Applied to every item that a request fetches. setLanguage sets it, and getCurrentLanguage
	 * may replace it.
	 */
	private VideoInfo.LanguageBean language;

	/**
	 * 请求当前播放项，isChangeLanguage=true来源于切换语言，
	 */
	protected final boolean getCurrent(final boolean isAuto,
			final boolean isChangeLanguage) {
		if (loading.get()) {
			LG.w("PlayerDataSource",
					"getCurrent is already loading state. Waiting...");
			return false;
		}

		loading.set(true);
		ThreadTools.getInstance().startNormalThread(new Runnable() {

			@Override
			public void run() {
				try {
					PlayItem item = getCurrentPlayItem();
					if (item == null) {
						LG.e("PlayerDataSource", "current PlayItem: null");
						threadNotifyFailed(BizzType.PLAYINFO, 4006,
								"current item is null, playlist no data.");
					} else {
						LG.d("PlayerDataSource",
								"current PlayItem request data. language : "
										+ (language == null ? "language is default."
												: language.langcode));
						item.setLanguage(language);
						item.setChangeLanguage(isChangeLanguage);
						item.setBizzType(BizzType.PLAYINFO);
						item.getPlayDetail(playflowListener, dataRequest);

						checkAdvertAndPlay(item, isAuto);
						getAlbumPlayList();
					}
				} catch (Exception ex) {
					handleException(BizzType.PLAYINFO, ex);
				}
				loading.set(false);
			}
		}, "getCurrent");
		return true;
	}

	/**
	 * Fetches album page 1 for the current item, replaces the playlist with it, points the cursor
	 * at the playing item and posts an update. It then chains to later pages. When page 1 is null
	 * or empty, it reports onLoadPlaylistFailed(1). When there is no current item, nothing is
	 * sent.
	 */
	public void getAlbumPlayList() {
		if (dataRequest != null) {
			LG.e("PlayerDataSource", "getAlbumPlayList album from outer.");
			return;
		}
		if (playListType == null) {
			LG.e("PlayerDataSource", "getAlbumPlayList mPlayListType is null.");
			return;
		}
		if (playListType != DataSourceListener.normal) {
			LG.e("PlayerDataSource",
					"getAlbumPlayList mPlayListType is not normal, not request list.");
			return;
		}

		LG.d("PlayerDataSource", "getAlbumPlayList album.");
		ThreadTools.getInstance().startNormalThread(new Runnable() {

			@Override
			public void run() {
				PlayItem item = getCurrentPlayItem();
				if (item != null) {
					PagedPlayItemList<PlayItem> list = item
							.getAlbumPlayListByPage(1);
					if (list != null && list.size() > 0) {
						LG.d("PlayerDataSource", "getAlbumPlayList album has add.");

						playlist.clear();
						playlist.addAll(list);
						// The cursor is placed before the update is posted, so the listener and
						// the next/previous flags see the playing item's position.
						locateCurrent(item);
						playlist.setCurrentPage(list.getCurrentPage());
						playlist.setTotal(list.getTotal());
						playlist.setPageSize(list.getPageSize());

						// Posted Runnables skip handleMessage, so the released and canceled checks
						// there do not filter this update. Only release's
						// removeCallbacksAndMessages discards it.
						internalHandler.post(new Runnable() {

							@Override
							public void run() {
								notifyPlaylistUpdated(playlist);
							}
						});

						getAlbumPlayListContinue();
					} else {
						notifyPlaylistFailed(1);
					}
				}
			}
		}, "getAlbumPlayList");
	}

	/**
	 * Each successful page starts another thread for the next page, until currentPage reaches
	 * pageSize. For example, with currentPage 3 and pageSize 20 it requests page 4. If page 4
	 * comes back null or empty, it reports onLoadPlaylistFailed(4) and the chain stops.
	 */
	private void getAlbumPlayListContinue() {
		if (playlist == null) {
			return;
		}
		// Captured as final so the worker asks for the page after the one that was current when it
		// was scheduled.
		final int currentPage = playlist.getCurrentPage();
		int pageSize = playlist.getPageSize();
		LG.d("PlayerDataSource", "getAlbumPlayListContinue currentPage : "
				+ currentPage + " ,pageSize : " + pageSize);

		if (currentPage >= pageSize) {
			return;
		}

		ThreadTools.getInstance().startNormalThread(new Runnable() {

			@Override
			public void run() {
				PlayItem item = getCurrentPlayItem();
				if (item != null) {
					PagedPlayItemList<PlayItem> list = item
							.getAlbumPlayListByPage(currentPage + 1);
					if (list != null && list.size() > 0) {
						LG.d("PlayerDataSource",
								"getAlbumPlayListContinue album has add.");

						// Appends to the existing list, unlike page 1, which replaces it.
						playlist.addAll(list);
						locateCurrent(item);
						playlist.setCurrentPage(list.getCurrentPage());
						playlist.setTotal(list.getTotal());
						playlist.setPageSize(list.getPageSize());

						internalHandler.post(new Runnable() {

							@Override
							public void run() {
								notifyPlaylistUpdated(playlist);
							}
						});

						getAlbumPlayListContinue();
					} else {
						notifyPlaylistFailed(currentPage + 1);
					}
				}
			}
		}, "getAlbumPlayListContinue");
	}

	// 专辑某一页没有取到（请求失败或为空），在 Handler 线程告知播放列表监听者
	private void notifyPlaylistFailed(final int page) {
		// Reports ERROR_EMPTY whether the page request returned null or returned no items.
		internalHandler.post(new Runnable() {

			@Override
			public void run() {
				if (playlistListener != null) {
					playlistListener.onLoadPlaylistFailed(page, StatusListener.ERROR_EMPTY, "album page " + page + " is empty");
				}
			}
		});
	}

	// 专辑列表替换播放列表后，游标指向正在播放的一集，下一集/上一集由此计算
	private void locateCurrent(PlayItem current) {
		// Compares vids with TextUtils.equals, so two null vids also match. The first match sets
		// the cursor. With no match, the cursor stays where it was.
		int i = 0;
		for (PlayItem p : playlist) {
			if (TextUtils.equals(p.getVid(), current.getVid())) {
				playlist.setPosition(i);
				return;
			}
			i++;
		}
	}

	@Override
	public boolean hasMore() {
		if (dataRequest != null) {
			return false;
		}
		return playlist.getPositionInOrder() >= 0
				&& playlist.getPreviousIndex() >= 0;
	}

	@Override
	public boolean isCompleted() {
		if (dataRequest != null) {
			return false;
		}
		return playlist.getPositionInOrder() > 0;
	}

	/**
	 * Moves the cursor back only when the ordered position is at least 0, and records the new
	 * cursor position as the item's index.
	 */
	private PlayItem getPreviousItem(boolean isAuto,
			PlayflowListener playflowListener) {
		PlayItem item = null;
		int position = playlist.getPositionInOrder();
		if (position >= 0) {
			item = playlist.previous();
			if (item != null) {
				item.setIndex(playlist.getPosition());
			}
		}
		return item;
	}

	/**
	 * Advances only when the playlist has a next item. Otherwise it returns null and the cursor
	 * stays put.
	 */
	private PlayItem getNextItem(
			PlayflowListener listener) {
		PlayItem item = null;
		if (playlist.hasNext()) {
			item = playlist.next();
			item.setIndex(playlist.getPosition());
		}
		return item;
	}

	/**
	 * 请求上一个或下一个播放项
	 */
	protected boolean requestNearbyItem(final boolean isNext,
			final boolean isAuto) {

		if (loading.get()) {
			LG.w("PlayerDataSource",
					"getNearBy is already loading state. Waiting...");
			return false;
		}

		loading.set(true);
		ThreadTools.getInstance().startNormalThread(new Runnable() {

			@Override
			public void run() {
				try {
					PlayItem item = isNext ? getNextItem(playflowListener)
							: getPreviousItem(false, playflowListener);
					if (item == null) {
						LG.e("PlayerDataSource", "getNearBy item = null");
						threadNotifyFailed(BizzType.NEXTPREVIOUS,
								isNext ? 4007 : 4012, "nextPrevious item is null");
					} else {
						LG.d("PlayerDataSource", "getNearBy item != null");

						// Set before the fetch, so getCurrentPlayItem returns the new item even if
						// getPlayDetail throws.
						currentItem = item;
						item.setLanguage(language);
						item.setChangeLanguage(false);
						item.setBizzType(BizzType.NEXTPREVIOUS);
						item.getPlayDetail(playflowListener, dataRequest);
						checkAdvertAndPlay(item, true);
					}
				} catch (Exception ex) {
					handleException(BizzType.NEXTPREVIOUS, ex);
				}
				loading.set(false);
			}
		}, "getNearBy");

		return true;
	}

	/**
	 * 请求指定播放项
	 * 
	 * @param index
	 *            播放项序号
	 */
	protected boolean requestVideoAt(final int index, final boolean isAuto) {
		LG.d("PlayerDataSource", "getVideoAt starting...");

		if (loading.get()) {
			LG.w("PlayerDataSource", "getVideoAt is already loading state. Waiting...");
			return false;
		}

		loading.set(true);
		ThreadTools.getInstance().startNormalThread(new Runnable() {

			@Override
			public void run() {
				try {

					PagedPlayItemList<PlayItem> list = getPlayItemList();
					if (list == null) {
						LG.w("PlayerDataSource", "list == null");
					}
					PlayItem item = list == null ? null : list.get(index);
					if (item != null) {
						currentItem = item;
						item.setLanguage(language);
						item.setChangeLanguage(false);
						item.setBizzType(BizzType.VIDEOAT);
						item.getPlayDetail(playflowListener, dataRequest);
						item.setIndex(index);

						checkAdvertAndPlay(item, true);
						list.setPosition(index);
					} else {
						LG.e("PlayerDataSource", "getVideoAt item == null");
						threadNotifyFailed(BizzType.VIDEOAT, 4006, "list is null or item is null.");
					}
				} catch (Exception ex) {
					handleException(BizzType.VIDEOAT, ex);
				}
				loading.set(false);
			}
		}, "getVideoAt");
		return true;
	}

	@Override
	public void restoreState(Bundle params) throws IllegalArgumentException {
		if (params == null) {
			throw new IllegalArgumentException(
					"params should not be null");
		}

		canceled.set(true);
		if (paused.get()) {
			synchronized (pauseLock) {
				paused.set(false);
				pauseLock.notifyAll();
				LG.d("PlayerDataSource", "bPaused resume in setCurrent");
			}
		}
	}

	@Override
	public final void handleEvent(int type, Bundle params) {
		if (isReleased()) {
			LG.d("PlayerDataSource", "request after bReleased. Type:" + type);
			return;
		}

		canceled.set(false);
		if (paused.get()) {
			synchronized (pauseLock) {
				paused.set(false);
				pauseLock.notifyAll();
				LG.d("PlayerDataSource", "bPaused resume by type:" + type);
			}
		}

		// extra params
		boolean isAuto = true;
		boolean isRefresh = true;
		int index = INVALID_INDEX;
		boolean changeLanguage = false;

		if (params != null) {
			isAuto = params.getBoolean("is_auto", true);
			isRefresh = params.getBoolean("refresh", true);
			index = params.getInt("index", INVALID_INDEX);
			changeLanguage = params.getBoolean("changeLanguage", false);

		}

		LG.d("PlayerDataSource", "request Type:" + type
				+ " , isChangeLanguage : " + changeLanguage);

		switch (type) {
		case 0:
			// Stores a start time in a shared static field of PlayerManager2. Only types 0 and 1
			// record it.
			PlayerManager2.adEndTime = System.currentTimeMillis();
			LG.d("PlayerDataSource", "test_load_time: video_load_start_time : "
					+ PlayerManager2.adEndTime);
			// The refresh parameter, not is_auto, decides whether getCurrent queues play info.
			getCurrent(isRefresh, changeLanguage);
			break;

		case 1:
			PlayerManager2.adEndTime = System.currentTimeMillis();
			LG.d("PlayerDataSource",
					"test_load_time: next_video_load_start_time : "
							+ PlayerManager2.adEndTime);
			requestNearbyItem(true, isAuto);
			break;

		case 2:
			requestNearbyItem(false, isAuto);
			break;

		case 3:
			// Type 3 needs an index parameter, and without one only a warning is logged.
			if (index != INVALID_INDEX) {
				requestVideoAt(index, isAuto);
			} else {
				LG.w("PlayerDataSource",
						"REQUEST_TYPE_INDEX with an invalid ID");

			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void release() {
		try {
			if (released.get()) {
				return;
			}
			released.set(true);
			if (paused.get()) {
				synchronized (pauseLock) {
					paused.set(false);
					pauseLock.notifyAll();
				}
			}

			// Runs before currentItem and the playlist are cleared, because it finds the item
			// through getCurrentPlayItem.
			clearVideoInfo();
			callback = null;
			listener = null;
			context = null;
			currentItem = null;
			playlist.clear();
			if (internalHandler != null) {
				// The null token removes every queued message and Runnable, including delayed play
				// info and posted playlist updates.
				internalHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the results and the VideoInfo from the current item. It does nothing when there is
	 * no current item, and any exception is printed.
	 */
	protected void clearVideoInfo() {
		try {
			PlayItem item = getCurrentPlayItem();
			if (item != null) {
				VideoInfo info = item.videoInfo;
				if (info != null) {
					info.results = null;
					item.videoInfo = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void start() {
		paused.set(true);
		LG.d("PlayerDataSource", "bPaused");
	}

	@Override
	public final void setDetailListener(Listener cb) {
		this.callback = cb;
	}

	@Override
	public final void setStatusListener(StatusListener listener) {
		this.listener = listener;
	}

	protected final boolean isReleased() {
		return released != null && released.get();
	}

	@Override
	public void addItem(PlayItemBuilder builder) {
		canceled.set(true);
		if (paused.get()) {
			synchronized (pauseLock) {
				paused.set(false);
				pauseLock.notifyAll();
				 LG.d("PlayerDataSource", "bPaused resume in setCurrent");
			}
		}
		
		PlayItem item = PlayItemConverter.toPlayItem(builder);
		playlist.clear();
		playlist.add(item);
		
		this.currentItem = null;
	}

	@Override
	public void removeItem(PlayItemBuilder builder) {
		PlayItem item = PlayItemConverter.toPlayItem(builder);
		playlist.add(item);
	}
	
	@Override
    public void addItems(ArrayList<PlayItemBuilder> builders, int index) {
	    canceled.set(true);
	    if (paused.get()) {
			synchronized (pauseLock) {
				paused.set(false);
				pauseLock.notifyAll();
				 LG.d("PlayerDataSource", "bPaused resume in setCurrent");
			}
		}
	    
	    ArrayList<PlayItem> items = PlayItemConverter.toPlayItems(builders);
        playlist.clear();
        playlist.addAll(items);
        playlist.setPosition(index);
        this.currentItem = null;
	}
	
	@Override
    public void setItems(ArrayList<PlayItemBuilder> builders) {
		ArrayList<PlayItem> items = PlayItemConverter.toPlayItems(builders);
        playlist.addAll(items);
	}
	
	@Override
    public void setPlaylistListener(PlaylistListener listener) {
		this.playlistListener = listener;
    }

	@Override
    public void setPlayItemListener(PlayItemListener listener) {
		this.playItemListener = listener;
    }
	

	@Override
    public void requestData(PlayerDataRequest listener) {
		this.dataRequest = listener;
    }
	
	@Override
	public PagedPlayItemList<PlayItem> getPlayItemList() {
		return playlist;
	}

	@Override
	public void reload() {
		notifyPlaylistUpdated(playlist);
	}

	@Override
	public PlayItem getCurrentPlayItem() {
		if (currentItem == null) {
			currentItem =  playlist.getCurrent();
		}
		return currentItem;
	}
	@Override
	public VideoInfo.LanguageBean getCurrentLanguage() {
		LG.d("PlayerDataSource", "getLanguage ");
		
		List<VideoInfo.LanguageBean> languageLiset = getCurrentPlayItem().getLanguages();
		if(languageLiset == null || languageLiset.size() <=0 ){
			return this.language;
		}
		if(language == null || !languageLiset.contains(language)){
			language = languageLiset.get(0);
			LG.d("PlayerDataSource", "getLanguage default(0) ");
		}
		for (int i = 0; i < languageLiset.size(); i++) {
			VideoInfo.LanguageBean item = languageLiset.get(i);
			LG.d("PlayerDataSource", "getLanguage  isplay : " + item.isplay);
			if(item.isplay){
				language = item;
				break;
			}
		}
		return this.language;
	}
	@Override
	public void setLanguage(VideoInfo.LanguageBean language) {
		LG.d("PlayerDataSource", "setLanguage ");
		this.language = language;
	}

}

/*
 * Tracks the standard-type mid-roll advert points of the current video and moves each one through
 * request, preload, tip, playback and cooldown as the player reports its position. The player is
 * expected to poll requestMidAdvertIfNeeded, checkResetYoukuSoPath, checkSendMidAdvertTips and
 * checkPlayMidAdvert (or checkYoukuPlayMidAdvert) with the current position, and each one scans
 * midAdvertPoints for beans whose flags and position window allow the next step. The per-bean
 * flags (isSendRequest, isSendRequesting, setYoukuSoPath, isSendTips, isShow) and
 * adPlayCompletedTime are the shared state between these steps. A background request fills adInfo
 * and the two playback URLs and writes a local playlist file. initPoints or onLanguageChanged must
 * fill the list first, and onAdvertShowComplete resets the bean that played.
 */
package com.youku.player.manager;

import android.text.TextUtils;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.CookieHelper;
import com.youku.player.base.utils.FileUtil;
import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.VideoInfo;
import com.youku.player.player.YoukuPlayer;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.advert.AdvertManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Singleton: the point list and the reference to the advert now playing live in this one instance
 * until release() drops it.
 */
public class MiddleAdvertManager {

	private static final String LOG_TAG = "MiddleAdvertManager";

	/**
	 * Created lazily by getInstance and set back to null by release(), so the next getInstance
	 * call starts with an empty point list.
	 */
	private static MiddleAdvertManager sInstance = null;

	// 打点信息
	private ArrayList<VideoInfo.MidAdvertPointBean> midAdvertPoints = new ArrayList<VideoInfo.MidAdvertPointBean>();

	// 打点信息的类型
	private final static String STANDARD_POINT_TYPE = "standard";
	
	// 校验偏移量
	private final static int CHECK_OFFSET = 3;

	// 两次广告结束时间的最小间隔
	private final static int MIN_INTERVAL_SECONDS = 180;
	
	// 判断拉取最新数据的偏移值
	private final static int REQUEST_END_OFFSET = 177;
	/**
	 * Evaluates to 183, so the request window is [start - 183, start - 177]. For start 600 that is
	 * positions 417 to 423.
	 */
	private final static int REQUEST_START_OFFSET = REQUEST_END_OFFSET + 6;

	// 播放弹窗的偏移值
	private final static int PLAY_WINDOW = 30;
	/**
	 * A tip is due in [start - 10, start], and playback in [start, start + PLAY_WINDOW].
	 */
	private final static int TIPS_WINDOW = 10;
	
	// 两次广告结束时间的最小间隔（毫秒）
	private final static int INTERVAL_MILLIS = 180*1000;
	
	// 当前正在播放的对象
	private VideoInfo.MidAdvertPointBean mCurrentPlayMidAdvert;
	
	
	/**
	 * Private so that instances come only from getInstance().
	 */
	private MiddleAdvertManager() {
	}

	public static MiddleAdvertManager getInstance() {
		if (sInstance == null) {
			synchronized (MiddleAdvertManager.class) {
				sInstance = new MiddleAdvertManager();
			}
		}
		return sInstance;
	}
	
	/**
	 * Returns true unconditionally, so the guards in initPoints and onLanguageChanged never return
	 * early.
	 */
	private boolean isEnabled(){
		return true;
	}
	

	/**
	 * 初始化打点信息
	 */
	public void initPoints(ArrayList<VideoInfo.PointBean> points, boolean fromRecord) {
		if (!isEnabled()) {
			return;
		}
		// Drops every previous bean, including mCurrentPlayMidAdvert's, so any advert state from
		// an earlier video is lost.
		midAdvertPoints.clear();
		int index = 0;
		int len = null == points ? 0 : points.size();
		for (int i = 0; i < len; i++) {
			// Only standard points become beans, and index counts only those. For types [standard,
			// other, standard] the beans get index 0 and 1, so index equals the bean's list
			// position, which markCallYoukuSoPath relies on.
			if (STANDARD_POINT_TYPE.equals(points.get(i).type)) {// 判断是否正常类型
				VideoInfo.MidAdvertPointBean bean = new VideoInfo.MidAdvertPointBean(points.get(i));
				bean.index = index++;
				bean.isSendRequest = false;
				bean.isSendRequesting = false;
				bean.isSendTips = false;
				bean.isShow = false;
				bean.setYoukuSoPath = false;
				bean.adInfo = null;
				bean.flvMidAdvertUrl = null;
				bean.m3u8MidAdvertUrl = null;
				// When fromRecord is true, stamping the current time makes isTimeIntervalPassed
				// fail for every point for the next 180,000 ms. No mid-roll can then be requested
				// or played during that period after initialisation.
				bean.adPlayCompletedTime =( fromRecord ? System.currentTimeMillis() : 0);
				midAdvertPoints.add(bean);
			}
		}
		LG.d(LOG_TAG, "setMidAdvertInfo fromRecord : " + fromRecord);
	}
	
	/**
	 * 清晰度切换
	 */
	public synchronized void onDefinitionChanged() {
		// Only the branch that uses the local playlist path has anything to invalidate; the other
		// branch returns without changes.
		if (!PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
			return;
		}
		LG.d(LOG_TAG, "updateMidAdvertInfo changeDefinition.");
		// 切码流时，判断中间广告是否有缓存到youkuSo，有则需要清除
		int size = midAdvertPoints.size();
		// Clearing setYoukuSoPath lets checkResetYoukuSoPath hand the preload path to the player
		// again for the new stream.
		for (int k = 0; k < size; k++) {
			VideoInfo.MidAdvertPointBean bean = midAdvertPoints.get(k);
			if (null != bean) {
				bean.setYoukuSoPath = false;
			}
		}
	}

	/**
	 * 语言切换
	 */
	public synchronized void onLanguageChanged(ArrayList<VideoInfo.PointBean> points) {
		if (!isEnabled()) {
			return;
		}
		LG.d(LOG_TAG, "updateMidAdvertInfo changeLanguage");
		// 以新的点位为基准，赋值旧值
		ArrayList<VideoInfo.MidAdvertPointBean> LangMidPoints = new ArrayList<VideoInfo.MidAdvertPointBean>();
		// Beans are rebuilt from the new point list. Start positions come from the new points, and
		// the advert state is carried over by matching index.
		int index = 0;
		int len = null == points ? 0 : points.size();
		for (int i = 0; i < len; i++) {
			if (STANDARD_POINT_TYPE.equals(points.get(i).type)) {// 判断是否正常类型
				VideoInfo.MidAdvertPointBean bean = new VideoInfo.MidAdvertPointBean(points.get(i));
				bean.index = index++;
				bean.isSendRequest = false;
				bean.isSendRequesting = false;
				bean.isSendTips = false;
				bean.isShow = false;
				bean.setYoukuSoPath = false;
				bean.adInfo = null;
				bean.flvMidAdvertUrl = null;
				bean.m3u8MidAdvertUrl = null;
				bean.adPlayCompletedTime = 0L;
				LangMidPoints.add(bean);
			}
		}
		// 查找旧值,并赋值
		int length = LangMidPoints.size();
		for (int j = 0; j < length; j++) {
			VideoInfo.MidAdvertPointBean langBean = LangMidPoints.get(j);
			int k = 0;
			for (int size = midAdvertPoints.size(); k < size; k++) {
				VideoInfo.MidAdvertPointBean OldBean = midAdvertPoints.get(k);
				// Matching is by sequential index, not by start. The k-th standard point of the
				// new language inherits the state of the k-th old one, and new points beyond the
				// old count keep the fresh defaults.
				if (langBean.index == OldBean.index) {
					langBean.isSendRequest = OldBean.isSendRequest;
					langBean.isSendTips = OldBean.isSendTips;
					langBean.isShow = OldBean.isShow;
					langBean.setYoukuSoPath =false;
					langBean.adInfo = OldBean.adInfo;
					langBean.flvMidAdvertUrl = OldBean.flvMidAdvertUrl;
					langBean.m3u8MidAdvertUrl = OldBean.m3u8MidAdvertUrl;
					langBean.adPlayCompletedTime = OldBean.adPlayCompletedTime;
					// 保证字段一致
					langBean.position = OldBean.position;
					// The request parameters stored by findBeanToRequest are carried over, so a
					// later lookup sees the same vid, previewId and vr.
					langBean.duration = OldBean.duration;
					langBean.vid = OldBean.vid;
					langBean.previewId = OldBean.previewId;
					langBean.isSendRequesting = OldBean.isSendRequesting;
					langBean.vr = OldBean.vr;
					break;
				}
			}
		}
		LG.d(LOG_TAG, "updateMidAdvertInfo LangMidPoints : " + LangMidPoints.toString());
		// Replaces the contents in place rather than reassigning, so the list object the other
		// methods iterate stays the same.
		midAdvertPoints.clear();
		midAdvertPoints.addAll(LangMidPoints);
	}

	/**
	 * Returns each bean's start in list order, or an empty list when no points are set. The list
	 * is newly built on every call.
	 */
	public ArrayList<Float> getStartPositions() {
		ArrayList<Float> list = new ArrayList<Float>();
		if (hasPoints()) {
			int len = midAdvertPoints.size();
			for (int i = 0; i < len; i++) {
				list.add(midAdvertPoints.get(i).start);
			}
		}
		return list;
	}

	/**
	 * The null check is defensive: the field is initialised at construction and never reassigned.
	 */
	private synchronized boolean hasPoints() {
		return null != midAdvertPoints && midAdvertPoints.size() > 0;
	}

	/**
	 * Finding a bean marks it isSendRequest before the thread starts, so repeated polls inside the
	 * same window do not fire a second request.
	 */
	public void requestMidAdvertIfNeeded(final int position, final int duration, final String vid, final String previewId, final String vr) {
		VideoInfo.MidAdvertPointBean bean = findBeanToRequest(position, duration, vid, previewId, vr);
		if(null != bean){
			sendRequest(bean);
		}
	}

	/**
	 * 寻找需要拉取最新中插广告数据的对象
	 */
	private VideoInfo.MidAdvertPointBean findBeanToRequest(final int position, final int duration, final String vid, final String previewId, final String vr) {
		if (!hasPoints()) {
			return null;
		}
		for (VideoInfo.MidAdvertPointBean bean : midAdvertPoints) {
			if (null == bean) {
				continue;
			}
			LG.d(LOG_TAG,	"checkNeedRequestMidAdvert position : " + position 
					+ " ,duration : " + duration 
					+ ",start : " + bean.start 
					+ " ,isSendRequest : " + bean.isSendRequest 
					+ " ,isShow : " + bean.isShow);
			// A bean already requested or on screen is skipped until onAdvertShowComplete or a
			// failed request clears its flags.
			if (bean.isSendRequest || bean.isShow) {
				continue;
			}
			// Example: with start 600, a position of 420 falls in [417, 423]. If the bean's
			// cooldown has passed, this bean is claimed and the loop returns at once.
			boolean isRange = isInRange(position, bean.start - REQUEST_START_OFFSET, bean.start - REQUEST_END_OFFSET);
			boolean checkTime = isTimeIntervalPassed(bean);
			LG.d(LOG_TAG, "checkNeedRequestMidAdvert isRange : " + isRange + " ,checkTime : " + checkTime);
			if (isRange && checkTime) {
				// isSendRequesting stays true until the background request succeeds or fails.
				// checkResetYoukuSoPath waits for it to clear before using the URLs.
				bean.isSendRequest = true;
				bean.isSendRequesting = true;
				bean.position = position;
				bean.duration = duration;
				bean.vid = vid;
				bean.previewId = previewId;
				bean.vr = vr;
				LG.d(LOG_TAG, "checkNeedRequestMidAdvert find request midAdvert");
				return bean;
			}
		}
		return null;
	}

	/**
	 * 标记youkuSo缓存路径
	 */
	private void markCallYoukuSoPath(VideoInfo.MidAdvertPointBean midPointBean) {
		if (!hasPoints()) {
			return;
		}
		if(null == midPointBean){
			return;
		}
		
		// Exactly one bean ends up flagged: the given bean by reference, and every other list
		// position cleared. This assumes each bean's index equals its list position.
		int len = midAdvertPoints.size();
		for (int i = 0; i < len; i++) {
			if (i == midPointBean.index) {
				midPointBean.setYoukuSoPath = true;
				LG.d(LOG_TAG, "setCallYoukuSoPath true->index : " + i);
			} else {
				LG.d(LOG_TAG, "setCallYoukuSoPath false->index : " + i);
				VideoInfo.MidAdvertPointBean changeBean = midAdvertPoints.get(i);
				if (null != changeBean) {
					changeBean.setYoukuSoPath = false;
				}
			}
		}
	}

	/**
	 * 拉取最新中插广告数据，并生成data数据
	 */
	private void sendRequest(final VideoInfo.MidAdvertPointBean bean) {
		// Runs the network call off the caller's thread, so the bean fields written here become
		// visible to the polling methods only after the request completes.
		ThreadTools.getInstance().startNormalThread(new Runnable() {
			@Override
			public void run() {
				if (null != bean) {
					try {
						// 拼装请求参数
							RequestParam<AdInfo> param =  YoukuPlayerClient.getPlayMidAdParam(
									bean.vid,
									bean.previewId,
									bean.index,
									bean.position,
									bean.duration,
									bean.vr);
							// 设置请求cookie标识参数
							param.isSetCookie = true;
							param.isUpdateCookie = true;
							param.isCoverCookie = true;

							// 设置cookie信息
							String userCookie = PlayerSettings.getUserCookie(AppContext.getContext());
							String adCookie = "";
							if (AdvertManager.mCookieCallback != null) {
								adCookie = AdvertManager.mCookieCallback.getAdCookie();
							} else {
								adCookie = PlayerSettings.getPlayRequestAdCookie(AppContext.getContext());
							}
							LG.d(LOG_TAG, " sendRequestMidAdvert userCookie empty : " + TextUtils.isEmpty(userCookie) + " , adCookie empty : " + TextUtils.isEmpty(adCookie));
							// Guarantees a separator between the two cookie strings. For example,
							// "a=1" and "b=2" join as "a=1;b=2".
							if (!TextUtils.isEmpty(userCookie)) {
								userCookie = userCookie.endsWith(";") ? userCookie : (userCookie + ";");
							}
							String cookie = userCookie + adCookie;
							CookieHelper.setRequestCookie(param, cookie);

							// 请求广告接口
							bean.adInfo = AppContext.getInstance().getPlayerClient().request(param);
							CookieHelper.saveCookie(CookieHelper.getResponseCookieStr(param));
							// 解析数据
							if (isAdInfoValid(bean.adInfo)) {
								// flvMidAdvertUrl receives the path of the local playlist file
								// written by makeM3u8File, or null if writing failed.
								bean.flvMidAdvertUrl = makeM3u8File(bean);
								// The P2P address is used only when P2P VOD is on and the
								// local-path player is not supported. Otherwise the plain RSALL
								// URL is stored.
								if (PlayerUACheckUtils.isStartP2PVod() && !PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
									bean.m3u8MidAdvertUrl = P2PAcceleraterUtils.p2pAccGetPCDNAddressVod(bean.adInfo.RSALL);
									// 异步预下载
									sendP2pPreload(bean.m3u8MidAdvertUrl);
								} else {
									bean.m3u8MidAdvertUrl = bean.adInfo.RSALL;
								}
								// Must run after the URLs are derived. It adds the durations of
								// the advert items into adInfo before AdvertManager is initialised
								// with the same object.
								bean.adInfo = calcTotalDuration(bean.adInfo);
								// 初始化，广告数据
								  AdvertManager.getInstance().initOADInfo(bean.adInfo);
								// Clearing this flag only on success is what lets
								// checkResetYoukuSoPath pick the bean up.
								bean.isSendRequesting = false;
								LG.d(LOG_TAG, "sendRequestMidAdvert flvMidAdvertUrl : " + bean.flvMidAdvertUrl + " ,m3u8MidAdvertUrl : " + bean.m3u8MidAdvertUrl);

								return;
							}
						} catch (ParseException e) {
							LG.d(LOG_TAG, " sendRequestMidAdvert exception." + e.getMessage());
						} catch (com.youku.player.base.api.exception.SecurityException e) {
							LG.d(LOG_TAG, " sendRequestMidAdvert exception." + e.getMessage());
						} catch (PlayerException e) {
							LG.d(LOG_TAG, " sendRequestMidAdvert exception." + e.getMessage());
						} catch (IOException e) {
							LG.d(LOG_TAG, " sendRequestMidAdvert exception." + e.getMessage());
						}
						// Reached on any of the four caught exceptions, and also when the response
						// is not valid. The bean is fully reset, and the completion stamp blocks
						// it for 180,000 ms before it can be requested again.
						bean.isSendRequest = false;
						bean.adPlayCompletedTime = System.currentTimeMillis();
						bean.setYoukuSoPath = false;
						bean.flvMidAdvertUrl = null;
						bean.m3u8MidAdvertUrl = null;
						bean.adInfo = null;
						bean.isSendRequesting = false;

					}
				}
			}, "sendRequestMidAdvert");
	}

	/**
	 * Requires a non-empty VAL list in which every non-null item has a non-empty RS. Null items
	 * are skipped rather than rejected.
	 */
	private boolean isAdInfoValid(AdInfo adInfo) {
		if (null == adInfo) {
			LG.d(LOG_TAG, "checkAdInfoIsValid adInfo is null.");
			return false;
		}
		if (null != adInfo.VAL && adInfo.VAL.size() > 0) {
			int len = adInfo.VAL.size();
			for (int i = 0; i < len; i++) {
				AdInfo.VAL_Item bean = adInfo.VAL.get(i);
				if (null != bean && TextUtils.isEmpty(bean.RS)) {
					LG.d(LOG_TAG, "checkAdInfoIsValid invalid rs is null.");
					return false;
				}
			}
		} else {
			LG.d(LOG_TAG, "checkAdInfoIsValid adInfo.VAL is null.");
			return false;
		}
		return true;
	}

	/**
	 * 计算中插广告的总时长
	 */
	private AdInfo calcTotalDuration(AdInfo adInfo) {
		// Items with an empty RS add nothing. Totals are added onto the existing totalAL_Seconds;
		// for example, AL values of 15 and 30 starting from 0 give 45 and 45000 milliseconds.
		if (null != adInfo && null != adInfo.VAL && adInfo.VAL.size() > 0) {
			int len = adInfo.VAL.size();
			for (int i = 0; i < len; i++) {
				if(!TextUtils.isEmpty(adInfo.VAL.get(i).RS)){
					adInfo.totalAL_Seconds += adInfo.VAL.get(i).AL;
				}
			}
			adInfo.totalAL_MilliSeconds = adInfo.totalAL_Seconds * 1000;
		}
		return adInfo;
	}

	/**
	 * 循环检查需要替换youkuSo的地址
	 */
	public void checkResetYoukuSoPath(int position) {
		// Called repeatedly with the position. Unlike the other checks it does not stop at the
		// first match; it visits every bean.
		if (!hasPoints()) {
			return;
		}
		if (!PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
			return;
		}
		// 循环，检查是否需要设置预加载地址
		for (VideoInfo.MidAdvertPointBean bean : midAdvertPoints) {
			if (null == bean) {
				continue;
			}
			LG.d(LOG_TAG,
					"checkResetYoukuSoPath position : " + position + " ,start : " + bean.start + " ,isSendRequesting : " + bean.isSendRequesting + " ,isSendRequest : "
							+ bean.isSendRequest + " ,bean.isShow : " + bean.isShow + " ,setYoukuSoPath : " + bean.setYoukuSoPath);
			// Only beans whose request has completed, that are not yet shown, and that have not
			// already been handed to the player qualify.
			if (!bean.isSendRequest || bean.isSendRequesting || bean.isShow || bean.setYoukuSoPath) {
				continue;
			}
			// The window runs from the request window's start to the end of the play window. For
			// start 600 that is 417 to 630, so the path can be set as soon as the response
			// arrives, up to the end of playback eligibility.
			boolean isRange = isInRange(position, bean.start - REQUEST_START_OFFSET, bean.start + PLAY_WINDOW);
			boolean checkTime = isTimeIntervalPassed(bean);
			LG.d(LOG_TAG, "checkResetYoukuSoPath isRange : " + isRange + " ,checkTime : " + checkTime);
			if (isRange && checkTime && isAdvertDataValid(bean)) {
				LG.d(LOG_TAG, "checkResetYoukuSoPath has find.");
				// Passes the local playlist path, a 0 argument and the point's start to the
				// player, then flags this bean so later polls skip it.
				YoukuPlayer.setMidAdvertPreLoadPath(bean.flvMidAdvertUrl, 0, bean.start);
				markCallYoukuSoPath(bean);
			}
		}
	}

	/**
	 * 检查是否需要显示中间广告的提示窗
	 */
	public boolean checkSendMidAdvertTips(int position) {
		if (!hasPoints()) {
			return false;
		}
		// 循环，显示提示
		for (VideoInfo.MidAdvertPointBean bean : midAdvertPoints) {
			if (null == bean) {
				continue;
			}
			LG.d(LOG_TAG,
					"checkSendMidAdvertTips position : " + position + " ,start : " + bean.start + " ,isSendRequest : " + bean.isSendRequest + " ,bean.isShow : " + bean.isShow + " ,isSendTips : "
							+ bean.isSendTips);
			// A tip is raised once per bean, and only after a request was made and before the
			// advert shows.
			if (bean.isSendTips || !bean.isSendRequest || bean.isShow) {
				continue;
			}
			// With start 600, positions 590 to 600 qualify. The true result is reported once,
			// because isSendTips is set before returning.
			boolean isRange = isInRange(position, bean.start - TIPS_WINDOW, bean.start);
			boolean checkTime = isTimeIntervalPassed(bean);
			LG.d(LOG_TAG, "checkSendMidAdvertTips isRange : " + isRange + " ,checkTime : " + checkTime);
			if (isRange && checkTime && isAdvertDataValid(bean)) {
				LG.d(LOG_TAG, "checkSendMidAdvertTips has find.");
				bean.isSendTips = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查是否需要播放中间广告
	 */
	public VideoInfo.MidAdvertPointBean checkPlayMidAdvert(int position) {
		if (!hasPoints()) {
			return null;
		}
		// 循环，显示中间广告
		for (VideoInfo.MidAdvertPointBean bean : midAdvertPoints) {
			if (null == bean) {
				continue;
			}
			LG.d(LOG_TAG, "checkIsPlayMidAdvert position : " + position + " ,start : " + bean.start + " ,isSendRequest : " + bean.isSendRequest + " ,bean.isShow : " + bean.isShow);
			// The first eligible bean wins. Setting isShow stops it from being returned again on
			// the next poll.
			if (!bean.isSendRequest || bean.isShow) {
				continue;
			}
			// With start 600, positions 600 through 630 trigger playback if the URL needed by the
			// current player branch is present.
			boolean isRange = isInRange(position, bean.start, bean.start + PLAY_WINDOW);
			boolean checkTime = isTimeIntervalPassed(bean);
			LG.d(LOG_TAG, "checkIsPlayMidAdvert isRange : " + isRange + " ,checkTime : " + checkTime);
			if (isRange && checkTime && isAdvertDataValid(bean)) {
				// mCurrentPlayMidAdvert is what onAdvertShowComplete later resets.
				bean.isShow = true;
					mCurrentPlayMidAdvert = bean;
				LG.d(LOG_TAG, "checkIsPlayMidAdvert find play midAdvert mCurrentPlayMidAdvert : " + mCurrentPlayMidAdvert.toString());
				return bean;
			}
		}
		return null;
	}
	
	/**
	 * 检查是否需要播放中间广告（位置加上校验偏移量）
	 */
	public VideoInfo.MidAdvertPointBean checkYoukuPlayMidAdvert(int position) {
		if (!hasPoints()) {
			return null;
		}
		// Shifts the position forward by 3 before the same window test. Position 597 therefore
		// matches start 600 and the advert fires slightly ahead of the point.
		position = position + CHECK_OFFSET;
		// 循环，显示中间广告
		for (VideoInfo.MidAdvertPointBean bean : midAdvertPoints) {
			if (null == bean) {
				continue;
			}
			if (!bean.isSendRequest || bean.isShow) {
				continue;
			}
			boolean isRange = isInRange(position, bean.start, bean.start + PLAY_WINDOW);
			boolean checkTime = isTimeIntervalPassed(bean);
			if (isRange && checkTime && isAdvertDataValid(bean)) {
				bean.isShow = true;
					mCurrentPlayMidAdvert = bean;
				LG.d(LOG_TAG, "checkYoukuIsPlayMidAdvert find play midAdvert mCurrentPlayMidAdvert : " + mCurrentPlayMidAdvert.toString());
				return bean;
			}
		}
		return null;
	}

	/**
	 * 校验中间广告数据的有效性
	 */
	private boolean isAdvertDataValid(VideoInfo.MidAdvertPointBean bean) {
		if (null == bean) {
			return false;
		}
		// When both URLs are empty the check fails. Otherwise the URL required depends on the
		// branch: the playlist path for the local-path player, the stream URL for the other.
		if (TextUtils.isEmpty(bean.flvMidAdvertUrl) && TextUtils.isEmpty(bean.m3u8MidAdvertUrl)) {
			LG.d(LOG_TAG, "checkAdvertDataValid flv&m3u8 is null.");
			return false;
		}
		if (PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
			if (TextUtils.isEmpty(bean.flvMidAdvertUrl)) {
				LG.d(LOG_TAG, "checkAdvertDataValid flvMidAdvertUrl is null.");
				return false;
			}
		} else {
			if (TextUtils.isEmpty(bean.m3u8MidAdvertUrl)) {
				LG.d(LOG_TAG, "checkAdvertDataValid m3u8MidAdvertUrl is null.");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 中间广告播放完成后，调用此方法，更新缓存的广告数据
	 */
	public void onAdvertShowComplete() {
		if (!hasPoints()) {
			LG.d(LOG_TAG, "advertShowComplete unvalid data.");
			return;
		}
		// Only the bean recorded by the last successful play check is reset. With none recorded,
		// only the field is cleared.
		VideoInfo.MidAdvertPointBean changeBean = mCurrentPlayMidAdvert;
		if (null != changeBean) {
			LG.d(LOG_TAG, "advertShowComplete index : " + changeBean.index);
			// Starts the 180,000 ms cooldown for this bean. Since isShow is cleared, seeking back
			// over the point after the cooldown can show it again.
			changeBean.adPlayCompletedTime = System.currentTimeMillis();

			changeBean.isSendRequest = false;
			changeBean.isSendRequesting = false;
			changeBean.isSendTips = false;
			changeBean.isShow = false;
			changeBean.setYoukuSoPath = false;
			changeBean.adInfo = null;
			changeBean.flvMidAdvertUrl = null;
			changeBean.m3u8MidAdvertUrl = null;
		}
		mCurrentPlayMidAdvert = null;

		LG.d(LOG_TAG, "advertShowComplete changeBean is null.");
	}

	/**
	 * True exactly when start <= position <= end. For example, with start 417 and end 423,
	 * position 420 gives max 420 and min 420, so the result is true; position 430 gives 430
	 * against 423, so it is false.
	 */
	private boolean isInRange(float position, float start, float end) {
		return (Math.max(start, position)) == Math.min(position, end);
	}

	private boolean isTimeIntervalPassed(VideoInfo.MidAdvertPointBean bean){
		if(null == bean){
			LG.e(LOG_TAG, "checkTimeInterval bean is null. ");
			return false;
		}
		// A zero stamp means the bean has never finished or failed, so it is eligible immediately.
		if(0 == bean.adPlayCompletedTime){
			return true;
		}
		// Strictly greater than: exactly 180,000 ms after completion still fails. It passes from
		// 180,001 ms on.
		if(System.currentTimeMillis()-bean.adPlayCompletedTime > INTERVAL_MILLIS){
			return true;
		}
		return false;
	}

	/**
	 * 写入本地磁盘文件
	 */
	private String makeM3u8File(VideoInfo.MidAdvertPointBean midBean) {
		try {
			// One file per video id and point index in the app cache dir. For example, vid "abc"
			// with index 1 gives abc_1_midadv.m3u8, and a new request for the same point
			// overwrites it.
			File file = new File(AppContext.getContext().getCacheDir(), midBean.vid + "_" + midBean.index + "_midadv.m3u8");
			ArrayList<AdInfo.VAL_Item> VAL = midBean.adInfo.VAL;
			if (null == VAL || VAL.size() <= 0) {
				LG.w(LOG_TAG, "makeMidAdM3U8File VAL is null or VAL size <= 0");
				return null;
			}
			// The header lines hold fixed P2P and CDN timeout and retry settings, followed by one
			// entry per advert item.
			if (FileUtil.makesureCreateFile(file, true)) {
				StringBuilder strFile = new StringBuilder();
				strFile.append("#ykp2p" + "\n");
				strFile.append("#p2p_timeout 5" + "\n");
				strFile.append("#p2p_retrycnt 3" + "\n");
				strFile.append("#cdn_timeout 15" + "\n");
				strFile.append("#cdn_retrycnt 3" + "\n");

				int len = VAL.size();
				for (int i = 0; i < len; i++) {
					AdInfo.VAL_Item bean = VAL.get(i);
					// A single item with a null entry or empty RS discards the whole playlist and
					// returns null.
					if (null == bean || TextUtils.isEmpty(bean.RS)) {
						LG.d(LOG_TAG, "bean.RS is null.");
						return null;
					}
					// Each item gets a stream line with its AL as the duration, an optional p2purl
					// line, and always a cdnurl line with its RS.
					strFile.append("#stream duration=" + bean.AL + " ad=1 discontinuity=1 \n");
					// With P2P VOD on, each item's P2P URL is preloaded one by one on this thread
					// when the local-path player is supported. Each call blocks until it finishes.
					if (PlayerUACheckUtils.isStartP2PVod()) {
						String p2pFinalUrl = PlayInfo.getP2pFinalUrl(bean.RS);
						p2pFinalUrl += "&ua=ott&st=vod";
						strFile.append("p2purl " + p2pFinalUrl + "\n");
						LG.d(LOG_TAG, "makeMidAdM3U8File >> p2purl: " + p2pFinalUrl);

						// 异步预下载广告
						if (PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())) {
							sendP2pPreload(p2pFinalUrl);
						}
					}
					strFile.append("cdnurl " + bean.RS + "\n");
				}
				boolean isWrite = FileUtil.writeFile(file, strFile.toString(), true);
				// A path is returned only if the write reported success and the file exists with
				// non-zero length; any other case gives null.
				if (!(isWrite && file.exists() && file.length() > 0)) {
					return null;
				}
				LG.d(LOG_TAG, "makeMidAdM3U8File mOadAdvertUrl : " + file.getPath());
				return file.getPath();
			} else {
				LG.e(LOG_TAG, "makeMidAdM3U8File makesureCreateFile failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void sendP2pPreload(String p2pUrl) {
		// Only URLs starting with the loopback HTTP prefix are fetched; anything else is logged
		// and ignored.
		if (TextUtils.isEmpty(p2pUrl) || !p2pUrl.startsWith("http://127.0.0.1")) {
			LG.d(LOG_TAG, "sendP2PPreloadAd p2pPreloadUrl=" + p2pUrl);
			return;
		}

		HttpURLConnection urlCon = null;
		String p2pPreloadUrl = p2pUrl;
		URL url = null;

		// The loop runs while tryCount >= 0, so it makes at most three GET attempts (2, 1, 0). It
		// stops early on HTTP 200.
		int tryCount = 2;
		while (tryCount >= 0) {
			try {
				LG.d(LOG_TAG, "sendP2PPreloadAd p2pPreloadUrl=" + p2pPreloadUrl);
				// Rebuilt from p2pUrl each attempt, so the suffix is appended once and not
				// accumulated across retries.
				p2pPreloadUrl = p2pUrl + "&st=preload_ad";
				url = new URL(p2pPreloadUrl);
				urlCon = (HttpURLConnection) url.openConnection();
				urlCon.setRequestMethod("GET");
				urlCon.setConnectTimeout(15000);
				int responseCode = urlCon.getResponseCode();
				LG.d(LOG_TAG, "sendP2PPreloadAd responseCode = " + String.valueOf(responseCode));
				// Non-200 responses and exceptions both spend one attempt. The connection is
				// closed in the finally block either way.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					break;
				}
				tryCount--;
				if (urlCon != null) {
					urlCon.disconnect();
				}
			} catch (MalformedURLException e) {
				LG.e(LOG_TAG, "sendP2PPreloadAd e=" + e);
				tryCount--;
			} catch (IOException e) {
				LG.e(LOG_TAG, "sendP2PPreloadAd e=" + e);
				tryCount--;
			} catch (Exception e) {
				LG.e(LOG_TAG, "sendP2PPreloadAd e=" + e);
				tryCount--;
			} finally {
				if (urlCon != null) {
					urlCon.disconnect();
				}
			}
		}
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		LG.d(LOG_TAG, "MidADvert release : ");
		// Resets and clears the currently playing bean, if any. The point list itself is not
		// cleared on this instance.
		onAdvertShowComplete();
		// Later getInstance calls build a new instance, while callers still holding the old one
		// keep using its state.
		sInstance = null;
	}
}

/*
 * Wraps a bound remote service that reports login state, uid, cookie and user agent, and also
 * handles player quality switching. Each request method records the wanted operation in state and
 * sends a numbered Message at once if bound; otherwise onServiceConnected calls doBindSuccess,
 * which sends the last recorded request. Replies come back through the reply Messenger into
 * handler, which updates isLogin, uid, the static params on YoukuPlayerApplication or a registered
 * callback. initApi must run first to set app and start binding. isApiServiceAvailable must also
 * be true, or login, logout and getLoginState only show a toast. The quality methods read the
 * activity's mediaPlayerDelegate.videoInfo and cache the supported qualities for
 * changeVideoQuality.
 */
package com.youku.player;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.youku.player.module.ApiServiceParamsInfo;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.ui.interf.IBaseActivity;
import com.youku.player.util.MediaPlayerProxyUtil;
import com.youku.player.util.PlayerUtil;

import java.util.ArrayList;
import java.util.List;

public class ApiManager {
	private static final String TAG = ApiManager.class.getSimpleName();

	public static interface ILoginState {
		public void loginResult(String userName);
	}

	public static interface IApiServiceParams {
		public void paramsResult(ApiServiceParamsInfo apiServiceParamsInfo);
	}

	/**
	 * Only the most recent request is held. If two requests are made before binding completes,
	 * only the later one is sent on connect.
	 */
	private enum State {
		INITIAL, LOGIN, LOGOUT, GET_LOGIN_STATE, GET_API_SERVICE_PARAMES;
	}

	private static ApiManager ins;
	private static final String API_ACTION = "com.youku.player.api.API_SERVICE";

	/**
	 * Replies from the service land here. msg.what matches the code that sendMessage sent, and
	 * each case reads its own Bundle keys.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // GET_LOGIN_STATE
				String userName = msg.getData().getString("user_name");
				Logger.d(TAG, "receiver feedback from api service to msg: GET_LOGIN_STATE ,and user name is: " + userName);
				if (iloginState != null) {
					iloginState.loginResult(userName);
				}
				unBindService();
				break;

			case 2: // LOGIN
				Bundle loginData = msg.getData();
				// A LOGIN reply overwrites isLogin and uid, and the cookie and ua replace the
				// application-wide params; no callback is invoked.
				isLogin = loginData.getBoolean("login_result");
				uid = loginData.getString("uid");
				String cookie = loginData.getString("cookie");
				String ua = loginData.getString("ua");
				Logger.d(TAG, "receiver feedback from api service to msg: MSG_LOGIN, result-->" + isLogin);
				Logger.d(TAG, "ua: " + ua);
				YoukuPlayerApplication.apiServiceParamsInfo = new ApiServiceParamsInfo(isLogin, cookie, ua);
				unBindService();
				break;

			case 3: // LOGOUT
				isLogin = false;
				// Logout resets the shared params with isLogin false and empty cookie and ua
				// strings.
				YoukuPlayerApplication.apiServiceParamsInfo = new ApiServiceParamsInfo(isLogin, "", "");
				unBindService();
				break;

			case 5: // INITIAL
				Logger.d(TAG, "MessengerConstants.MSG_GET_INITIAL");
				break;

			case 4: // GET_API_SERVICE_PARAMS
				Logger.d(TAG, "receiver ApiServiceParamsInfo from api service to msg: MSG_GET_API_SERVICE_PARAMS");
				Bundle paramsData = msg.getData();
				isLogin = paramsData.getBoolean("islogin");
				uid = paramsData.getString("uid");
				ApiServiceParamsInfo apiParamsInfo = new ApiServiceParamsInfo(isLogin, paramsData.getString("cookie"), paramsData.getString("ua"));
				// A registered callback takes precedence, and the static field is written directly
				// only when none was set; the callback in YoukuPlayerApplication then writes that
				// same field itself.
				if (serviceParams != null) {
					serviceParams.paramsResult(apiParamsInfo);
				} else {
					YoukuPlayerApplication.apiServiceParamsInfo = apiParamsInfo;
				}
				unBindService();
				break;
			}

		}
	};
	/**
	 * Set as replyTo on every outgoing message so that the service can answer into handler.
	 */
	private Messenger messenger = new Messenger(handler);
	private Messenger apiMessenger;

	private ILoginState iloginState;
	private IApiServiceParams serviceParams;
	private Application app;

	private State state;
	/**
	 * True only between onServiceConnected and either onServiceDisconnected or releaseApi. The
	 * request methods use it to choose between sending now and deferring to doBindSuccess.
	 */
	private boolean binded = false;
	private String clientId;
	private boolean isLogin = false;
	private String uid;
	private boolean isApiServiceAvailable = false;

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			apiMessenger = null;
			binded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			apiMessenger = new Messenger(service);
			binded = true;
			doBindSuccess();
		}
	};

	/**
	 * Lazy singleton: the first call creates the instance together with its handler.
	 */
	public static ApiManager getInstance() {
		if (ins == null) {
			ins = new ApiManager();
		}
		return ins;
	}

	// 绑定前发起的请求在绑定成功后发出
	private void doBindSuccess() {
		// Each state maps to the same code its public method sends directly, for example
		// GET_API_SERVICE_PARAMES to 4; a null state sends nothing.
		if (state == State.INITIAL) {
			sendMessage(5);
		} else if (state == State.GET_API_SERVICE_PARAMES) {
			sendMessage(4);
		} else if (state == State.LOGIN) {
			sendMessage(2);
		} else if (state == State.LOGOUT) {
			sendMessage(3);
		} else if (state == State.GET_LOGIN_STATE) {
			sendMessage(1);
		}
	}

	/**
	 * Messages carry only what and replyTo, with no Bundle, so the service acts on the code alone.
	 * A RemoteException is printed and the request is dropped without retry.
	 */
	private void sendMessage(int what) {
		try {
			Message msg = new Message();
			msg.replyTo = messenger;
			msg.what = what;
			apiMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void initApi(Application application) {
		Logger.d(TAG, "initial api");
		// If no request overwrites INITIAL before the connection comes up, code 5 is sent on
		// connect.
		state = State.INITIAL;
		this.app = application;

		clientId = PlayerUtil.getClientId(app.getApplicationContext());
		// Fails with IllegalArgumentException when the client id is empty, before any bind
		// attempt.
		if (TextUtils.isEmpty(clientId)) {
			throw new IllegalArgumentException("您没有配置client_id参数");
		}

		Intent intent = new Intent(API_ACTION);
		// 绑定服务须用显式Intent：指定提供此服务的应用
		intent.setPackage(app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.packageName);
		app.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void releaseApi() {
		Logger.d(TAG, "release api");
		// Unbinds only when initApi has set app and a connection is live.
		if (app != null && binded) {
			app.unbindService(conn);
			this.binded = false;
		}
	}

	public void login() {
		// When the service is marked unavailable, the request is not recorded and only a toast
		// appears. When it is available but not yet bound, the recorded state lets doBindSuccess
		// send it later.
		if (isApiServiceAvailable) {
			Logger.d(TAG, "login, binded= " + binded);
			state = State.LOGIN;
			if (binded) {
				sendMessage(2);
			}
		} else {
			showToast(app);
		}
	}

	public void logout() {
		if (isApiServiceAvailable) {
			Logger.d(TAG, "login");
			state = State.LOGOUT;
			if (binded) {
				sendMessage(3);
			}
		} else {
			showToast(app);
		}
	}

	public void getLoginState(ILoginState iLoginState) {
		if (isApiServiceAvailable) {
			// The callback is kept and used for every later GET_LOGIN_STATE reply until it is
			// replaced.
			this.iloginState = iLoginState;
			state = State.GET_LOGIN_STATE;
			if (binded) {
				sendMessage(1);
			}
		} else {
			showToast(app);
		}
	}

	/**
	 * Returns the value cached from the last LOGIN, LOGOUT or params reply without contacting the
	 * service; it is false before any reply.
	 */
	public boolean getLoginState() {
		return isLogin;
	}

	public String getUid() {
		return uid;
	}

	public void getApiServiceParams(IApiServiceParams iApiServiceParams) {
		// Unlike the other requests, an unavailable service is ignored here with no toast.
		if (isApiServiceAvailable) {
			Logger.d(TAG, "getApiServiceParams()");
			this.serviceParams = iApiServiceParams;
			state = State.GET_API_SERVICE_PARAMES;
			if (binded) {
				Logger.d(TAG, "get param, binded = true");
				sendMessage(4);
			}
		}
	}

	private void unBindService() {
		// 不主动解绑服务
	}

	public boolean getApiServiceState() {
		return isApiServiceAvailable;
	}

	public void setApiServiceState(boolean isApiServiceAvailable) {
		this.isApiServiceAvailable = isApiServiceAvailable;
	}

	private void showToast(Context context) {
		// 服务不可用时没有调用过initApi，app为null，改用应用的context
		Toast.makeText(context != null ? context : YoukuPlayerApplication.context, "YoukuPlayer service is not available", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns 1 when the switch was passed to the player and 0 when the current video lacks that
	 * quality. Throws ClassCastException for a non-IBaseActivity and IllegalArgumentException when
	 * no video info is loaded.
	 */
	public int changeVideoQuality(VideoQuality quality, Activity activity) {
		// 判断参数是否IBaseActivity的子类
		if (activity instanceof IBaseActivity) {
		} else {
			throw new ClassCastException("参数activity必须继承自YoukuBasePlayerActivity");
		}

		// 1.判断播放器数据是否可用，不可用抛出异常
		if (isVideoInfoDataValid((IBaseActivity) activity)) {
		} else {
			throw new IllegalArgumentException("无效视频");
		}

		// 2.判断服务器是否支持此清晰度, 不支持，返回0
		// 2.1按当前视频重新取得支持的清晰度
		getSupportedVideoQuality(activity);
		// Membership is checked against the list just refilled for the current video, not one left
		// over from an earlier video.
		if (supportedQualities.contains(quality)) {
		} else {
			return 0;
		}

		// 3.服务器支持，成功调用，返回1
		int q = getIntegerVideoQ(quality);
		Logger.d(TAG, "SELECT Q: " + quality);
		((IBaseActivity) activity).mediaPlayerDelegate.changeVideoQuality(q);

		return 1;
	}

	private int getIntegerVideoQ(VideoQuality quality) {
		// Maps to the player's integer codes: SUPER 0, HIGHT 1, STANDARD 2, P1080 4. Any other
		// value, null included, falls back to 2.
		if (quality == VideoQuality.SUPER) {
			return 0;
		} else if (quality == VideoQuality.HIGHT) {
			return 1;
		} else if (quality == VideoQuality.STANDARD) {
			return 2;
		} else if (quality == VideoQuality.P1080) {
			return 4;
		}
		return 2;
	}

	/**
	 * Refilled by getSupportedVideoQuality and checked by changeVideoQuality.
	 */
	private List<VideoQuality> supportedQualities = new ArrayList<VideoQuality>();

	public List<VideoQuality> getSupportedVideoQuality(Activity activity) {
		Logger.d(TAG, "getSupportedVideoQuality()");
		List<VideoQuality> list = new ArrayList<VideoQuality>();

		// 参数必须是IBaseActivity的子类且播放器数据可用
		if (activity instanceof IBaseActivity && isVideoInfoDataValid((IBaseActivity) activity)) {
		} else {
			throw new ClassCastException("参数activity必须继承自YoukuBasePlayerActivity");
		}

		VideoUrlInfo videoInfo = ((IBaseActivity) activity).mediaPlayerDelegate.videoInfo;

		// The list is ordered highest first. 1080p needs non-empty hd3 segments and SUPER needs
		// hd2 segments or an HD2 m3u8, and both also need isHD2Supported. For example, a video
		// with only mp4 segments and an SD m3u8 yields [HIGHT, STANDARD].
		if (videoInfo.getvSegHd3() != null && videoInfo.getvSegHd3().size() > 0 && MediaPlayerProxyUtil.isHD2Supported()) {
			list.add(VideoQuality.P1080);
			Logger.d(TAG, "support: 1080p");
		}

		if (((videoInfo.getvSegHd2() != null && videoInfo.getvSegHd2().size() > 0) || videoInfo.m3u8HD2 != null) && MediaPlayerProxyUtil.isHD2Supported()) {
			list.add(VideoQuality.SUPER);
			Logger.d(TAG, "support: 超清");
		}
		if ((videoInfo.getvSegMp4() != null && videoInfo.getvSegMp4().size() > 0) || videoInfo.m3u8HD != null) {
			list.add(VideoQuality.HIGHT);
			Logger.d(TAG, "support: 高清");
		}
		if ((videoInfo.getvSegFlv() != null && videoInfo.getvSegFlv().size() > 0) || videoInfo.m3u8SD != null) {
			list.add(VideoQuality.STANDARD);
			Logger.d(TAG, "support: 标清");
		}

		// The cache is refilled in place, so the field reference never changes; the returned list
		// is a separate object.
		supportedQualities.clear();
		supportedQualities.addAll(list);
		Logger.d(TAG, "SUPPORT QUALITIES: " + supportedQualities);
		return list;
	}

	private boolean isVideoInfoDataValid(IBaseActivity activity) {
		// Checks presence only: a videoInfo with no segments passes and yields an empty quality
		// list.
		boolean valid = activity.mediaPlayerDelegate != null && activity.mediaPlayerDelegate.videoInfo != null;
		Logger.d(TAG, "isVideoInfoDataValid(): " + valid);
		return valid;
	}

	public String getClientId() {
		return clientId;
	}
}

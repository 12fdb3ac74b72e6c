/*
 * Stores the application context, turns on debug logging and fills device identifiers for
 * analytics. When the API service is available, it marks it so, starts binding and requests
 * service params, and its callback stores them in the static apiServiceParamsInfo. With network
 * access it also starts a version update task with the client id.
 */
package com.youku.player;

import android.app.Application;
import android.content.Context;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Profile;
import com.youku.analytics.data.Device;
import com.youku.analytics.utils.Tools;
import com.youku.player.module.ApiServiceParamsInfo;
import com.youku.player.service.VersionUpdateTask;
import com.youku.player.util.PlayerUiUtile;
import com.youku.player.util.PlayerUtil;

public class YoukuPlayerApplication extends Application {
	private static final String TAG = YoukuPlayerApplication.class.getSimpleName();
	private static final int VERSION_CODE = 14091510;
	/**
	 * Shared login params, written by ApiManager's reply handler and by iApiServiceParams; null
	 * until the first reply.
	 */
	public static ApiServiceParamsInfo apiServiceParamsInfo;
	
	/**
	 * 上下文
	 */
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// 开启log和调试
		Profile.DEBUG = true;
		Profile.LOG = true;

		//初始化统计参数
		Device.imei = Tools.getIMEI(context);
		Device.mac = Tools.getMacAddress(context);
		Device.guid = Tools.getGUID(context);
		
		if (PlayerUiUtile.isYoukuPlayerServiceAvailable(getApplicationContext())) {
			Logger.d(TAG, "API service is available");
			ApiManager.getInstance().setApiServiceState(true);
			// setApiServiceState(true) must come first, because getApiServiceParams ignores
			// requests while the flag is false. initApi starts binding before the request, so the
			// request is sent on connect.
			ApiManager.getInstance().initApi(YoukuPlayerApplication.this);
			ApiManager.getInstance().getApiServiceParams(iApiServiceParams);
		} else {
			Logger.e(TAG, "API service is not available");
			ApiManager.getInstance().setApiServiceState(false);
		}
		if(PlayerUtil.hasInternet(context)){
			// When the service is unavailable, initApi never ran, so getClientId returns null
			// here.
			new VersionUpdateTask(ApiManager.getInstance().getClientId(), VERSION_CODE).execute();
		}

	}

	private ApiManager.IApiServiceParams iApiServiceParams = new ApiManager.IApiServiceParams() {
		@Override
		public void paramsResult(ApiServiceParamsInfo apiServiceParamsInfo) {
			Logger.d(TAG, "api param result received");
			Logger.d(TAG, apiServiceParamsInfo + "");
			YoukuPlayerApplication.apiServiceParamsInfo = apiServiceParamsInfo;
		}
	};
}

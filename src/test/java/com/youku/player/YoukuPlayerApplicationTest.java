/*
 * Tests the app's start and its account calls through the API service, against the server from
 * PlayerTestSupport. The first test sets a device id, installs the service and runs onCreate
 * again. It then checks the ids in Device, the bound service, the params that arrive and the
 * version request and toast. The second resets the ApiManager singleton, checks the toast when no
 * service exists, then logs in, reads state through callbacks and logs out. Static state (Device,
 * YoukuPlayerApplication.apiServiceParamsInfo, ApiManager's instance) is shared across tests, so
 * each test resets what it relies on.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.youku.analytics.data.Device;
import com.youku.player.module.ApiServiceParamsInfo;
import com.youku.player.setting.ReleaseConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.apiservice.ApiServiceStandIn;
import stubs.server.VideoApiServer;

/** The app part as Android starts it from the manifest: YoukuPlayerApplication.onCreate and the API service. */
@RunWith(RobolectricTestRunner.class)
public class YoukuPlayerApplicationTest {
	private static VideoApiServer server;

	/** Before Robolectric starts the app: its version check goes to the server stand-in. */
	@BeforeClass
	public static void pointAtServer() {
		server = PlayerTestSupport.server();
		// Must run before Robolectric creates the Application, which is why it is a static
		// @BeforeClass method and not @Before.
		ReleaseConfig.setApiHost(server.getBaseUrl());
	}

	/** App start puts the device ids into Device, binds the API service and checks for a newer version. */
	@Test
	public void appStartReadsIdsBindsServiceAndChecksVersion() {
		Application app = RuntimeEnvironment.getApplication();
		// Set on the shadow before onCreate, which is expected to copy it into Device.imei.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
		PlayerTestSupport.installApiService(app);
		// Cleared so the wait below proves this onCreate delivered the params, not a value left
		// from Robolectric's own start of the app.
		YoukuPlayerApplication.apiServiceParamsInfo = null;

		// A second call of onCreate; Robolectric already ran it once when it created the app.
		app.onCreate();

		assertEquals("867530900000001", Device.imei);
		// The guid must be 32 lowercase hex characters.
		assertTrue(Device.guid.matches("[0-9a-f]{32}"));
		assertTrue(ApiManager.getInstance().getApiServiceState());
		assertEquals("c1d2e3f4a5b6c7d8", ApiManager.getInstance().getClientId());
		// the service's params reach the app once the service is bound
		assertTrue(PlayerTestSupport.idleUntil(() -> YoukuPlayerApplication.apiServiceParamsInfo != null, 10_000));
		assertFalse(YoukuPlayerApplication.apiServiceParamsInfo.isLogin);
		// the server has a newer version for this client id: the user is told
		assertTrue(PlayerTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10_000));
		List<String> asked = server.requests("/tv/player/version/latest");
		// The last request is checked because earlier app starts also asked; it must carry the
		// client id and version as query parameters.
		assertTrue(asked.get(asked.size() - 1).endsWith("?client_id=c1d2e3f4a5b6c7d8&version=14091510"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("1.1.0"));
		// The toast names the download URL, built from the server's base URL.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(server.getBaseUrl() + "app/player-1.1.0.apk"));
	}

	/** Login, login state, params and logout through the API service; a toast when it is missing. */
	@Test
	public void accountThroughApiService() {
		// Robolectric started the app with no API service on the device; the process's ApiManager starts anew
		PlayerTestSupport.clearStatic(ApiManager.class, "ins");
		ApiManager api = ApiManager.getInstance();
		api.login();
		// With no service installed, login only shows this toast.
		assertEquals("YoukuPlayer service is not available", ShadowToast.getTextOfLatestToast());

		Application app = RuntimeEnvironment.getApplication();
		PlayerTestSupport.installApiService(app);
		app.onCreate();
		// asked before the service is bound: the login goes out once it is
		api.login();
		// Runs the main-looper tasks queued so far, such as the service bind and the queued login;
		// unlike idleUntil it does not wait.
		idle();
		assertTrue(api.getLoginState());
		assertNotNull(api.getUid());
		assertTrue(YoukuPlayerApplication.apiServiceParamsInfo.isLogin);
		assertTrue(YoukuPlayerApplication.apiServiceParamsInfo.cookie.contains("uid=" + api.getUid()));

		// One-element arrays hold the callback results, because a lambda can only capture
		// effectively final locals.
		final String[] user = new String[1];
		api.getLoginState(userName -> user[0] = userName);
		final ApiServiceParamsInfo[] params = new ApiServiceParamsInfo[1];
		api.getApiServiceParams(info -> params[0] = info);
		idle();
		// The user name comes from the service's account.
		assertEquals(ApiServiceStandIn.account, user[0]);
		assertTrue(params[0].isLogin);

		api.logout();
		idle();
		assertFalse(api.getLoginState());
		assertFalse(YoukuPlayerApplication.apiServiceParamsInfo.isLogin);
		api.getLoginState(userName -> user[0] = userName);
		idle();
		// After logout the login-state callback gets a null user name.
		assertNull(user[0]);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

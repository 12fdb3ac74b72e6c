/*
 * Calls the static YoukuVideoPlayer.initialization as a host app would, and checks what it leaves
 * behind: the crash handler, the log directory, the analytics init event, the shared AppContext,
 * the network receiver and the decode config fetched in the background. observesNetwork looks
 * through the application's registered receivers, so both registration at init and removal at
 * uninitialization can be seen. The other tests deny the phone-state permission, send a screen-off
 * broadcast, and make the current process look like a secondary one, where init must do nothing.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.youku.analytics.AnalyticsAgent;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PreferencesUtil;
import com.youku.player.common.DeviceConstants;
import com.youku.player.common.CrashReporter;
import com.youku.player.common.PlayerNetwork;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.Site;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.utils.PackageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.Collections;

/** Initialization, updateGUID and uninitialization, as a host app calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InitializationTest {

    /**
     * Robolectric's application for this test, shared by every initialization call here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // No player is made in these tests, so only shared state is released.
        PlayerTestSupport.release(null);
    }

    private boolean observesNetwork() {
        // True as soon as any registered receiver is a NetworkObserver.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof PlayerNetwork.NetworkObserver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initialisesUpdatesGuidAndUninitialises() {
        // Points API requests at the test server; this must come before initialization.
        ReleaseConfig.setApiHost(PlayerTestSupport.server().getBaseUrl());
        // The size is taken first, so the event at this index is the first one this init records.
        int events = AnalyticsAgent.EVENTS.size();
        PlayDataParams params = new PlayDataParams(app, new Site("1"), "30", "TestApp");
        YoukuVideoPlayer.initialization(app, params);

        // The thread's uncaught-exception handler is an inner class of CrashReporter.
        assertSame(CrashReporter.class, Thread.currentThread().getUncaughtExceptionHandler().getClass().getEnclosingClass());
        assertTrue(!ReleaseConfig.PLAYER_SDK_CORE_LOG_OPEN && ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN && ReleaseConfig.PLAYER_SDK_HOST_CIBN);
        assertTrue(new File(Environment.getExternalStorageDirectory(), LG.TAG + "log").isDirectory());
        assertEquals("init", AnalyticsAgent.EVENTS.get(events).get("event"));
        assertEquals("TestApp", AnalyticsAgent.EVENTS.get(events).get("appName"));
        assertSame(params, AppContext.getInstance().playParams);
        assertSame(app, AppContext.getContext());
        assertTrue(observesNetwork());
        assertFalse(PackageUtils.getSdkBuildTime(app).isEmpty());
        // The decode config comes from the server on a thread of its own; that thread sets the play authorisation from a fixed value.
        assertTrue(PlayerTestSupport.idleUntil(() -> PlayerSettings.getPlayerUA(app).length() > 0, 10_000));
        assertTrue(PlayerSettings.getPlayAuth(app));

        YoukuVideoPlayer.updateGUID("guid-test");
        assertEquals("guid-test", AppContext.getInstance().playParams.GUID);
        // The GUID also appears in the decode config URL built afterwards.
        assertTrue(URLContainer.getPlayerDecodeConfig("2.1.0.620").contains("guid=guid-test"));

        YoukuVideoPlayer.uninitialization();
        // The network receiver is unregistered.
        assertFalse(observesNetwork());
    }

    /** Without the phone-state permission the UID is still made from what the device gives, and kept. */
    @Test
    public void makesUidWithoutPhoneStatePermission() {
        // The permission is denied before init, so the UID must be made without reading phone
        // state.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        YoukuVideoPlayer.initialization(app, new PlayDataParams(app, new Site("1"), "30", "TestApp"));
        String uid = DeviceConstants.getInstance().getmUID();
        assertFalse(TextUtils.isEmpty(uid));
        // The same UID is saved in preferences under PREFERENCES_KEY_UID.
        assertEquals(uid, PreferencesUtil.load(app, DeviceConstants.PREFERENCES_KEY_UID, ""));
    }

    /** The screen state is read at init and follows the screen's broadcasts. */
    @Test
    public void followsScreenState() {
        YoukuVideoPlayer.initialization(app, new PlayDataParams(app, new Site("1"), "30", "TestApp"));
        assertTrue(AppContext.getInstance().isScreenEnable());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast goes through the main looper, so the looper is run until idle before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppContext.getInstance().isScreenEnable());
        assertTrue(AppContext.getInstance().isScreenLocked());
    }

    @Test
    public void initialisesNothingOutsideTheMainProcess() {
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        YoukuVideoPlayer.initialization(app, new PlayDataParams(app, new Site("1"), "30", "TestApp"), true, true, false);
        // No AppContext was made and no receiver was registered.
        assertNull(AppContext.getInstance());
        assertFalse(observesNetwork());
    }
}

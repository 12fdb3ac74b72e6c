/*
 * Runs once under Robolectric in a fixed order. The static setup starts the server and points the
 * API host at it before DeviceApp is created. DeviceApp prepares the device in onCreate before the
 * library's own start. run() then reads what that start produced, drives login and logout, and
 * plays a video on a PlayerScreen. The static server is shared by the setup, run() and stream(),
 * which reads its request log. The results of the idle waits are ignored, so a timeout only means
 * printing whatever state was reached.
 */
package com.youku.player.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.youku.analytics.data.Device;
import com.youku.player.ApiManager;
import com.youku.player.PlayerTestSupport;
import com.youku.player.VideoQuality;
import com.youku.player.YoukuPlayerApplication;
import com.youku.player.YoukuVideoPlayer;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.Site;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.ui.interf.IBaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.VideoApiServer;

/**
 * The app part's example, on Robolectric (the Android host here): Robolectric starts the app from
 * 002_player's manifest, against the video API server stand-in. It prints the device ids, the API
 * service's state and params, the version check's toast, a login and logout through ApiManager, and
 * a player screen whose video quality is changed through ApiManager.
 *
 *   mvn -B -q test -Dtest=AppExample
 *
 * -Dapi.service=none starts the app on a device without the other app's sign-in API service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppExample.DeviceApp.class)
public class AppExample {

    /**
     * Static so the class-level setup can create it, stream() can read its log and run() can stop
     * it.
     */
    private static VideoApiServer server;

    /** Before the app starts: its version check goes to the server stand-in. */
    @BeforeClass
    public static void pointAtServer() throws Exception {
        // Port 0 is passed and the address is then taken from getBaseUrl(), so nothing here fixes
        // the port.
        server = VideoApiServer.start(0);
        ReleaseConfig.setApiHost(server.getBaseUrl());
    }

    /** The device's part: an IMEI, and the other app's API service installed, before the app's own onCreate. */
    public static class DeviceApp extends YoukuPlayerApplication {
        @Override
        public void onCreate() {
            shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
            // "none".equals(...) is false for a missing property, so the service is installed
            // unless the property is exactly none.
            if (!"none".equals(System.getProperty("api.service"))) {
                PlayerTestSupport.installApiService(this);
            }
            // Called last, so the device id and any installed service are in place for the app's
            // own start.
            super.onCreate();
        }
    }

    /** The host's player screen. */
    public static class PlayerScreen extends IBaseActivity {
    }

    @Test
    public void run() throws Exception {
        ApiManager api = ApiManager.getInstance();

        // 1. What the app did at its start.
        System.out.println("== app started: " + RuntimeEnvironment.getApplication().getClass().getSuperclass().getSimpleName());
        System.out.println("  ids: imei " + Device.imei + ", mac " + Device.mac + ", guid " + Device.guid);
        System.out.println("  API service available: " + api.getApiServiceState() + ", client id " + api.getClientId());
        // Without the service no params ever come, so only the toast is awaited; with the service,
        // both must appear within 10 s.
        PlayerTestSupport.idleUntil(() -> (!api.getApiServiceState() || YoukuPlayerApplication.apiServiceParamsInfo != null)
                && ShadowToast.getTextOfLatestToast() != null, 10_000);
        System.out.println("  API service params: " + YoukuPlayerApplication.apiServiceParamsInfo);
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());

        // 2. The account through the API service.
        System.out.println("== login");
        api.login();
        PlayerTestSupport.idleFor(500);
        // Without the service, the login's only visible outcome is the latest toast, which the
        // else branch prints.
        if (api.getApiServiceState()) {
            System.out.println("  logged in: " + api.getLoginState() + ", uid " + api.getUid());
            System.out.println("  API service params: " + YoukuPlayerApplication.apiServiceParamsInfo);
            api.getLoginState(userName -> System.out.println("  login state: user " + userName));
            PlayerTestSupport.idleFor(500);
            System.out.println("== logout");
            api.logout();
            PlayerTestSupport.idleFor(500);
            System.out.println("  logged in: " + api.getLoginState() + ", params " + YoukuPlayerApplication.apiServiceParamsInfo);
        } else {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }

        // 3. A player screen: the host initialises the library, plays a video, changes its quality.
        YoukuVideoPlayer.initialization(RuntimeEnvironment.getApplication(),
                new PlayDataParams(RuntimeEnvironment.getApplication(), new Site("1"), "30", "AppExample"));
        // The screen is built only after initialization's saved check passes or 10 s have gone by.
        PlayerTestSupport.idleUntil(() -> PlayerUACheckUtils.checkSaveUAIsValid(RuntimeEnvironment.getApplication()), 10_000);
        PlayerTestSupport.deviceMedia();
        ActivityController<PlayerScreen> controller = Robolectric.buildActivity(PlayerScreen.class).setup();
        final PlayerScreen screen = controller.get();
        // The content frame's first child is the activity's own layout root, and that is what
        // receives the surfaces.
        PlayerTestSupport.giveSurfaces((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        // The player is the one the base activity's delegate created, not one built here.
        final YoukuVideoPlayer player = screen.mediaPlayerDelegate.videoPlayer;
        System.out.println("== play v1001 on a player screen");
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        // Waits up to 60 s for the video info to arrive and for the film, not an advert, to be
        // playing.
        PlayerTestSupport.idleUntil(() -> screen.mediaPlayerDelegate.videoInfo != null
                && !player.isAdvertInPlayback() && player.getCurrentPosition() > 0, 60_000);
        System.out.println("  definition " + player.getCurrentDefinition() + ", stream " + stream());
        List<VideoQuality> qualities = api.getSupportedVideoQuality(screen);
        System.out.println("  supported qualities: " + qualities);
        // Traced: a current definition of 2 asks for SUPER; 1, 3 or any other value asks for
        // HIGHT.
        VideoQuality quality = player.getCurrentDefinition() == 2 ? VideoQuality.SUPER : VideoQuality.HIGHT;
        System.out.println("== change quality to " + quality + ": " + api.changeVideoQuality(quality, screen));
        // The old definition is kept so the wait ends only once the player reports a different one
        // and is playing again.
        final int before = player.getCurrentDefinition();
        PlayerTestSupport.idleUntil(() -> player.getCurrentDefinition() != before && player.getCurrentPosition() > 0, 10_000);
        // Allows one extra second before stream() reads the request log again.
        PlayerTestSupport.idleFor(1000);
        System.out.println("  definition " + player.getCurrentDefinition() + ", stream " + stream());

        // The screen is torn down before the library is uninitialised, and the server stops last.
        controller.pause().stop().destroy();
        YoukuVideoPlayer.uninitialization();
        server.stop();
        System.out.println("== done");
    }

    /** The playlist the player last fetched from the server. */
    private static String stream() {
        // Walks every /media/ request in order. Splitting "GET /media/a.m3u8?t=1" on a space or
        // '?' gives "/media/a.m3u8" at index 1. The last path ending in .m3u8 wins, and "none" is
        // returned if there is none.
        String last = "none";
        for (String r : server.requests("/media/")) {
            String path = r.split("[ ?]")[1];
            last = path.endsWith(".m3u8") ? path : last;
        }
        return last;
    }
}

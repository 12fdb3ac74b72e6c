/*
 * Prepares Robolectric so the player library runs as it would on a device. init points the library
 * at one shared in-process video API server, makes MediaPlayer report playlist lengths, starts the
 * library and idles until it has its play auth and UA. player builds a player in an activity whose
 * surface views receive their surface callbacks on the next loop. Tests call init and then player,
 * drive the main looper with idleUntil or idleFor, and end with release, which undoes the
 * process-wide state so the next test's fresh Application starts clean. recorder turns listener
 * calls into strings for assertions.
 */
package com.youku.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.PreferencesUtil;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.Site;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.widget.YoukuScreenView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.apiservice.ApiServiceStandIn;
import stubs.server.VideoApiServer;

/**
 * Test set-up shared by the player tests: the host's part, as a host app would do it, plus the
 * window's (surfaces) and the device's (MediaPlayer media). -Dplayer.log=1 prints the library's log.
 */
public final class PlayerTestSupport {

    /**
     * Static, so every test in the JVM shares the same server and its request log; tests compare
     * request counts taken before and after their own actions.
     */
    private static VideoApiServer server;

    private PlayerTestSupport() {
    }

    /** One video API server stand-in per JVM. */
    public static synchronized VideoApiServer server() {
        // Started on first use only, and port 0 lets the system pick a free port. If start throws,
        // the field stays null and the next call tries again.
        if (server == null) {
            try {
                server = VideoApiServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points the library at the server, initialises it and waits for the play auth and decode config. */
    public static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before initialization, so the requests it starts go to this server.
        ReleaseConfig.setApiHost(server().getBaseUrl());
        // Registered before the library starts, so any MediaPlayer it opens already gets a
        // duration.
        deviceMedia();
        boolean log = System.getProperty("player.log") != null;
        if (log) {
            ShadowLog.stream = System.out;
        }
        YoukuVideoPlayer.initialization(app, new PlayDataParams(app, new Site("1"), "30", "PlayerTest"), log, false, false);
        // Play auth and a non-empty player UA come from the server's responses; the loop advances
        // the main looper so their handlers run, and gives up after 10 s of wall time.
        idleUntil(() -> PlayerSettings.getPlayAuth(app) && PlayerSettings.getPlayerUA(app).length() > 0, 10_000);
        return app;
    }

    /** The device's media decoder, MediaPlayer (SystemPlayer) under Robolectric: a playlist lasts as its #EXTINF lines say, ready at once. */
    public static void deviceMedia() {
        // Every data source gets the duration from playlistMillis and a preparation delay of 0, so
        // prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(playlistMillis(ds), 0));
    }

    /** Length of the m3u8 playlist behind a MediaPlayer data source; a live one (no #EXT-X-ENDLIST) gets a day. */
    private static int playlistMillis(DataSource ds) {
        try {
            // The shadow keeps its source string in a private field, read here by reflection; the
            // string must parse as a URL, which here is the server's playlist address.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String text;
            try (InputStream in = new URL((String) f.get(ds)).openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            double seconds = 0;
            for (String line : text.split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    // substring(8) drops "#EXTINF:", and the part before the comma is the
                    // segment's seconds: lines #EXTINF:10.0, #EXTINF:10.0 and #EXTINF:5.5 sum to
                    // 25.5 s.
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                }
            }
            // With #EXT-X-ENDLIST that gives 25500 ms; without it the playlist counts as live and
            // lasts 86,400,000 ms, far beyond any test's run. Any read or parse failure fails the
            // test through IllegalStateException.
            return text.contains("#EXT-X-ENDLIST") ? (int) (seconds * 1000) : 24 * 3600 * 1000;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity activity() {
        // setup drives the activity through create, start and resume, so views set on it later are
        // attached to a visible window.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A player with a screen view shown in activity. Each surface view the player puts into the
     * screen gets its surface (surfaceCreated, surfaceChanged) on the next loop, as a window gives it.
     */
    public static YoukuVideoPlayer player(Activity activity) {
        final YoukuVideoPlayer player = new YoukuVideoPlayer(activity);
        final YoukuScreenView screen = new YoukuScreenView(activity);
        // The screen is made the content view before the player gets it, so the surface views the
        // player adds have a window and their posted callbacks run.
        activity.setContentView(screen);
        player.setScreenView(screen);
        giveSurfaces(screen);
        return player;
    }

    /** The window's part: each surface view put into screen gets its surface on the next loop. */
    public static void giveSurfaces(final ViewGroup screen) {
        // Replaces any hierarchy listener the screen already had. Removals are ignored, since a
        // removed view needs no surface.
        screen.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, final View child) {
                if (child instanceof SurfaceView) {
                    // Posting defers the callbacks to the next main-looper pass, after the player
                    // has finished adding the view and registering its holder callback.
                    screen.post(() -> surfaceReady((SurfaceView) child));
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** What the device does when the other app that offers the API service is installed. */
    public static void installApiService(Application app) {
        ComponentName cn = new ComponentName("com.youku.player.apiservice", ApiServiceStandIn.class.getName());
        // Registers the component in the package manager with an intent filter for the API service
        // action, so a lookup by that action finds it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter("com.youku.player.api.API_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(cn,
                Robolectric.buildService(ApiServiceStandIn.class).create().get().onBind(null));
    }

    /** Fires surfaceCreated and surfaceChanged on the player's current surface view, if any. */
    public static void surfaceReady(YoukuVideoPlayer player) {
        if (player.getSurfaceView() != null) {
            surfaceReady(player.getSurfaceView());
        }
    }

    /** Fires surfaceCreated and surfaceChanged on view's holder callbacks, as a window would. */
    public static void surfaceReady(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates over a copy of the callbacks, so a callback that adds or removes callbacks does
        // not disturb the loop. Each callback gets format 0 and a 1280x720 size.
        for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 1280, 720);
        }
    }

    /** A listener of type (an interface) that adds "method [args]" to log for each call. */
    public static <T> T recorder(Class<T> type, final List<String> log) {
        // Methods from Object are answered without logging: equals is identity, hashCode is 0 and
        // toString gives the interface's simple name, so the proxy can sit in sets and in log
        // messages.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            // For example, onPreviousNextStateChange(true, false) logs "onPreviousNextStateChange
            // [true, false]", and a call without arguments logs its bare name, as "onPlay". Every
            // such call answers null.
            log.add(m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        }));
    }

    /** Idles the main looper in 100 ms steps until condition holds or ms pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long ms) {
        // The deadline is wall time, not looper time. The condition is checked first, so one that
        // already holds returns true even when ms is 0.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep lets worker threads, such as HTTP requests, progress
                // between looper steps; an interrupt ends the wait as a failure.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Lets ms of main-looper time pass, in 100 ms steps, giving background threads a moment at each. */
    public static void idleFor(long ms) {
        // Rounds up to whole steps: an ms of 150 idles 200 ms, and 0 idles nothing.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Releases the player and uninitialises the library; Robolectric's next test brings a new Application. */
    public static void release(YoukuVideoPlayer player) {
        if (player != null) {
            player.release();
        }
        // Uninitialising before the statics are cleared lets the library tear down with its own
        // state, and the idle below then runs whatever it posted.
        YoukuVideoPlayer.uninitialization();
        // Reset by hand, as these static fields outlive the test.
        ReleaseConfig.PLAYER_DECODE_TYPE_VALUE = -1;
        ReleaseConfig.PLAYER_VR_DECODE_TYPE_SYSTEM = false;
        shadowOf(Looper.getMainLooper()).idle();
        // What a process keeps for its life, cleared for the next test's Application.
        clearStatic(AppContext.class, "_instance");
        clearStatic(PlayerUACheckUtils.class, "sPlayerDecodeConfig");
        PreferencesUtil.sp = null;
    }

    /**
     * Sets a static field to null through reflection. A missing field, or one that cannot take
     * null, fails the test with IllegalStateException.
     */
    static void clearStatic(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

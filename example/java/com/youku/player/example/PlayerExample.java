package com.youku.player.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.youku.player.PlayerMonitor;
import com.youku.player.VideoStateListener;
import com.youku.player.YoukuVideoPlayer;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.Site;
import com.youku.player.manager.datasource.PlayItemListener;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.widget.YoukuScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.VideoApiServer;

/**
 * The library's example: what a host app does, on Robolectric (the Android host here), against the
 * video API server stand-in. It plays the video in system property video.id (default v1001),
 * pauses, seeks, resumes and stops, and prints what the listeners report.
 *
 *   mvn -B -q test -Dtest=PlayerExample -Dvideo.id=v1001
 *
 * -Ddecode.type=1 has the host force the engine's software decoder (YoukuPlayer) instead of the
 * decoder the server's decode config names (SystemPlayer here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerExample {

    private String phase = "";
    private boolean failed;
    private boolean seeked;

    @Test
    public void run() throws Exception {
        String vid = System.getProperty("video.id", "v1001");
        VideoApiServer server = VideoApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        deviceMedia();

        // 1. Initialise the library, pointed at the server.
        ReleaseConfig.setApiHost(server.getBaseUrl());
        YoukuVideoPlayer.initialization(app, new PlayDataParams(app, new Site("1"), "30", "PlayerExample"));
        YoukuVideoPlayer.setPlayerUsedPlayType(Integer.getInteger("decode.type", -1));
        advanceUntil(() -> PlayerUACheckUtils.checkSaveUAIsValid(app), 10_000);

        // 2. A screen: an Activity with the player's screen view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YoukuScreenView screen = new YoukuScreenView(activity);
        activity.setContentView(screen);
        giveSurfaces(screen);
        final YoukuVideoPlayer player = new YoukuVideoPlayer(activity);
        player.setScreenView(screen);

        // 3. Listeners, the video, play.
        player.setVideoStateListener(printer(VideoStateListener.class, "state"));
        player.setPlayerMonitor(printer(PlayerMonitor.class, "monitor"));
        player.setPlayerItemListener(printer(PlayItemListener.class, "item"));
        player.setDataSource(new PlayItemBuilder(vid));
        System.out.println("== play " + vid);
        player.play();

        // 4. Wait for the film (after any pre-roll advert), watch it, pause, seek, resume, stop.
        phase = "opening";
        advanceUntil(() -> failed || (!player.isAdvertInPlayback() && player.getCurrentPosition() > 0), 60_000);
        if (!failed) {
            phase = "film";
            System.out.println("== playing: duration " + player.getDuration() + " ms, surface " + player.getSurfaceView().getClass().getSimpleName());
            watch(player, 4);
            System.out.println("== pause");
            player.pause();
            watch(player, 2);
            System.out.println("== seek to 60000 ms");
            seeked = false;
            player.seekTo(60_000);
            advanceUntil(() -> seeked, 5000);
            System.out.println("== resume");
            player.play();
            watch(player, 4);
            System.out.println("== stop");
            player.stop();
            advance(500);
        }
        player.release();
        YoukuVideoPlayer.uninitialization();
        server.stop();
        System.out.println("== done");
    }

    /** Prints each listener call, but progress only as watch() samples it. */
    private <T> T printer(Class<T> type, final String name) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : name;
            }
            failed |= m.getName().equals("onLoadFail") || m.getName().equals("onError");
            seeked |= m.getName().equals("onSeekComplete");
            if (!m.getName().equals("onProgressUpdated") && !m.getName().equals("onBuffering")) {
                for (int i = 0; args != null && i < args.length; i++) {
                    if (args[i] instanceof Map) {   // an error's details, less the library's encoded log record
                        args[i] = new HashMap<Object, Object>((Map<?, ?>) args[i]);
                        ((Map<?, ?>) args[i]).remove("LoadFailure");
                    }
                }
                System.out.println("  [" + phase + "] " + name + "." + m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            }
            return null;
        }));
    }

    private void watch(YoukuVideoPlayer player, int seconds) {
        for (int i = 0; i < seconds; i++) {
            advance(1000);
            System.out.println("  position " + player.getCurrentPosition() + " / " + player.getDuration() + " ms, playing " + player.isPlaybackState());
        }
    }

    /** Lets ms of the main looper's time pass, a little real time too for the player's threads. */
    static void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void advanceUntil(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            advance(100);
        }
    }

    /** The window's part: each surface view put in the screen gets its surface. */
    static void giveSurfaces(final ViewGroup screen) {
        screen.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, final View child) {
                if (child instanceof SurfaceView) {
                    screen.post(() -> {
                        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) child).getFakeSurfaceHolder();
                        for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                            c.surfaceCreated(holder);
                            c.surfaceChanged(holder, 0, 1280, 720);
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** The device's media decoder (Android's MediaPlayer): an m3u8 stream lasts as long as its #EXTINF lines say. */
    static void deviceMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                Field f = DataSource.class.getDeclaredField("dataSource");
                f.setAccessible(true);
                double seconds = 0;
                try (InputStream in = new URL((String) f.get(ds)).openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        seconds += line.startsWith("#EXTINF:") ? Double.parseDouble(line.substring(8).split(",")[0]) : 0;
                    }
                }
                return new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}

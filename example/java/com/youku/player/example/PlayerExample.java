/*
 * Plays one video the way a host would: it starts the server, initialises the library, and builds
 * an Activity that holds a YoukuScreenView. It then attaches the listeners and plays, pauses,
 * seeks, resumes and stops, printing as it goes. The listeners are dynamic proxies whose handler
 * prints each call tagged with the current phase and raises the failed and seeked flags. run()
 * polls those flags in its waits, so the handler and run() share these three fields. A load
 * failure or error skips the film steps but still releases everything.
 */
package com.youku.player.example;

import android.app.Activity;
import android.app.Application;

import com.youku.player.PlayerMonitor;
import com.youku.player.PlayerTestSupport;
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

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.server.VideoApiServer;

/**
 * The library's example: what a host app does, on Robolectric (the Android host here), against the
 * video API server stand-in. It plays the video in system property video.id (default v1001),
 * pauses, seeks, resumes and stops, and prints what the listeners report. The window's part (surfaces)
 * and the device's (media decoder) come from PlayerTestSupport, as in the tests.
 *
 *   mvn -B -q test -Dtest=PlayerExample -Dvideo.id=v1001
 *
 * -Ddecode.type=1 has the host force the engine's software decoder (YoukuPlayer) instead of the
 * decoder the server's decode config names (SystemPlayer here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerExample {

    /**
     * Label printed before each listener call; it is empty during play() and becomes "opening" and
     * then "film".
     */
    private String phase = "";
    /**
     * Set once any onLoadFail or onError arrives and never cleared; it ends the opening wait early
     * and skips the film steps.
     */
    private boolean failed;
    /**
     * Set by onSeekComplete and cleared just before the seek, so only that seek's completion ends
     * the wait.
     */
    private boolean seeked;

    @Test
    public void run() throws Exception {
        String vid = System.getProperty("video.id", "v1001");
        VideoApiServer server = VideoApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PlayerTestSupport.deviceMedia();

        // 1. Initialise the library, pointed at the server.
        ReleaseConfig.setApiHost(server.getBaseUrl());
        YoukuVideoPlayer.initialization(app, new PlayDataParams(app, new Site("1"), "30", "PlayerExample"));
        // Integer.getInteger gives -1 when decode.type is missing or is not an integer.
        YoukuVideoPlayer.setPlayerUsedPlayType(Integer.getInteger("decode.type", -1));
        // The result is not checked; after 10 s the setup goes on regardless.
        PlayerTestSupport.idleUntil(() -> PlayerUACheckUtils.checkSaveUAIsValid(app), 10_000);

        // 2. A screen: an Activity with the player's screen view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YoukuScreenView screen = new YoukuScreenView(activity);
        activity.setContentView(screen);
        // The view is attached to the Activity before it gets surfaces and before the player is
        // bound to it.
        PlayerTestSupport.giveSurfaces(screen);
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
        // Checking failed lets a load failure end the wait at once instead of after 60 s.
        PlayerTestSupport.idleUntil(() -> failed || (!player.isAdvertInPlayback() && player.getCurrentPosition() > 0), 60_000);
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
            PlayerTestSupport.idleUntil(() -> seeked, 5000);
            System.out.println("== resume");
            player.play();
            watch(player, 4);
            System.out.println("== stop");
            player.stop();
            PlayerTestSupport.idleFor(500);
        }
        // Reached whether or not the film steps ran.
        player.release();
        YoukuVideoPlayer.uninitialization();
        server.stop();
        System.out.println("== done");
    }

    /** Prints each listener call, but progress only as watch() samples it. */
    private <T> T printer(Class<T> type, final String name) {
        // Builds a proxy for the one interface with a lambda handler. Every call returns null,
        // which suits listener methods that return void or an object; a primitive return type
        // would fail on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object's own methods: equals compares by identity, hashCode is 0, and anything
                // else, such as toString, returns the name.
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : name;
            }
            // |= keeps a flag set once it is raised; later calls never clear it.
            failed |= m.getName().equals("onLoadFail") || m.getName().equals("onError");
            seeked |= m.getName().equals("onSeekComplete");
            // Progress and buffering calls come often, so they are dropped here and watch()
            // samples the position instead.
            if (!m.getName().equals("onProgressUpdated") && !m.getName().equals("onBuffering")) {
                for (int i = 0; args != null && i < args.length; i++) {
                    if (args[i] instanceof Map) {   // an error's details, less the library's encoded log record
                        // The map is copied before LoadFailure is removed, so only the printed
                        // copy changes and an unmodifiable map cannot throw.
                        args[i] = new HashMap<Object, Object>((Map<?, ?>) args[i]);
                        ((Map<?, ?>) args[i]).remove("LoadFailure");
                    }
                }
                // args is null for a method without parameters, so nothing is printed after the
                // name.
                System.out.println("  [" + phase + "] " + name + "." + m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            }
            return null;
        }));
    }

    private void watch(YoukuVideoPlayer player, int seconds) {
        // Prints one line per idled second: position, duration and whether the player reports
        // playback.
        for (int i = 0; i < seconds; i++) {
            PlayerTestSupport.idleFor(1000);
            System.out.println("  position " + player.getCurrentPosition() + " / " + player.getDuration() + " ms, playing " + player.isPlaybackState());
        }
    }
}

/*
 * Plays on-demand videos end to end through YoukuVideoPlayer. It checks the server requests, the
 * surface view, and the monitor and state listener events, with either the system player or the
 * engine that the decode config picks for the device model. Other tests cover an unknown id, a
 * stream MediaPlayer cannot open, a forced decode type, listener removal during
 * PlayEventDispatcher dispatch, and the rules of getDecodeTypeByQuality. play and playsFilm share
 * the player and log fields.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayEvent;
import com.youku.player.manager.PlayEventDispatcher;
import com.youku.player.manager.strategy.PlayerDefinition;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.widget.SystemVideoView;
import com.youku.player.widget.YoukuScreenView;
import com.youku.player.widget.YoukuVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A video on demand, from setDataSource and play to the listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayOnDemandTest {

    private YoukuVideoPlayer player;
    private final List<String> log = new ArrayList<String>();

    @After
    public void tearDown() {
        if (player != null) {
            player.setPlayAdvert(true);   // a process-wide switch
        }
        PlayerTestSupport.release(player);
    }

    private void play(String vid) {
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setVideoStateListener(PlayerTestSupport.recorder(VideoStateListener.class, log));
        // Adverts are left on here, so a pre-roll plays first.
        player.setDataSource(new PlayItemBuilder(vid));
        player.play();
    }

    /** Plays vid to 3 s into the film (after the pre-roll); checks what the server, screen and listeners saw. */
    private void playsFilm(Class<?> surface) {
        play("v1001");
        // Waits until the advert is over and the position passes 13 s.
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && player.getCurrentPosition() > 13000, 20_000));
        List<String> asked = PlayerTestSupport.server().requests("/v3/common/h265/play");
        // The last play request named this id.
        assertTrue(asked.get(asked.size() - 1).contains("id=v1001"));
        assertEquals(130000, player.getDuration());
        // Plays at definition 3, with no preference set in this test.
        assertEquals(3, player.getCurrentDefinition());
        // The surface is of the given class and sits inside a YoukuScreenView.
        assertTrue(surface.isInstance(player.getSurfaceView()) && player.getSurfaceView().getParent() instanceof YoukuScreenView);
        // After the pre-roll the film is prepared and played, and its progress reaches the monitor.
        List<String> film = log.subList(log.indexOf("onAdvertPlay [ADVERT_PRE, AD_SHOW_COMPLETE]"), log.size());
        // Bare "onPrepared" and "onPlay" entries, with no arguments, are expected after the
        // pre-roll ends.
        assertTrue(film.toString(), film.contains("onPrepared") && film.contains("onPlay"));
        // An onPlay entry with arguments is also expected.
        assertTrue(film.stream().anyMatch(e -> e.startsWith("onPlay [")));
        // reduce keeps only the last progress entry.
        String progress = film.stream().filter(e -> e.startsWith("onProgressUpdated")).reduce((x, y) -> y).get();
        // The last progress entry gives duration 130000. The regex pulls out its first number, the
        // position, which must be past 12 s.
        assertTrue(progress, progress.endsWith(", 130000]") && Integer.parseInt(progress.replaceAll("\\D*(\\d+).*", "$1")) > 12000);
    }

    @Test
    public void playsOnSystemPlayer() {
        playsFilm(SystemVideoView.class);
    }

    @Test
    public void playsOnEngineWhenServerNamesIt() {
        ShadowBuild.setModel("NATIVE-ENGINE-BOX");   // the server's decode config names the engine for this model
        playsFilm(YoukuVideoView.class);
    }

    @Test
    public void unknownIdIsAnError() {
        play("nosuch");
        assertTrue(PlayerTestSupport.idleUntil(() -> log.toString().contains("PLAY_CONTROL=404"), 10_000));
        // Entry 1 is the load failure, with the 404 under NETWORK_FAILED.
        assertTrue(log.get(1).startsWith("onLoadFail [NETWORK_FAILED, {NETWORK_FAILED=404"));
        // No stream was prepared.
        assertFalse(log.toString().contains("onPrepared"));
    }

    /** A stream that MediaPlayer cannot take ends in the open error, not in silence. */
    @Test
    public void streamThatCannotBeOpenedIsAnError() {
        PlayerTestSupport.init();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null);   // the device's decoder knows no stream
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlayAdvert(false);
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        // Waits for an onError entry whose first value starts with FILESYSTEM.
        assertTrue(log.toString(), PlayerTestSupport.idleUntil(() -> log.toString().contains("onError [FILESYSTEM"), 10_000));
        assertFalse(log.contains("onPrepared"));
    }

    /** While the engine plays with the decode type that the host forced, the player reports that type. */
    @Test
    public void forcedDecodeTypeStaysWhileTheEnginePlays() {
        PlayerTestSupport.init();
        // Set before the player is made, so it applies to this play.
        YoukuVideoPlayer.setPlayerUsedPlayType(5);
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlayAdvert(false);
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("onPlay") && player.getCurrentPosition() > 11000, 20_000));
        // A forced type 5 puts the film on the engine's view.
        assertTrue(player.getSurfaceView() instanceof YoukuVideoView);
        assertEquals(5, player.getDecodeType());
    }

    /** A playback listener may remove itself while an event is dispatched; the ones after it still get the event. */
    @Test
    public void listenerRemovingItselfLetsTheOthersHearTheEvent() {
        final PlayEventDispatcher dispatcher = PlayEventDispatcher.getInstance();
        final List<String> heard = new ArrayList<String>();
        // This listener removes itself inside its own onNotify, while the dispatch is still
        // running.
        dispatcher.addPlaybackListener(new PlaybackRecorder(heard) {
            @Override
            public void onNotify(int type, int extra) {
                dispatcher.removePlaybackListener(this);
            }
        });
        PlaybackRecorder other = new PlaybackRecorder(heard);
        dispatcher.addPlaybackListener(other);
        // Dispatches directly, with no player.
        dispatcher.onNotify(8388865, 4);
        // Only other records the event, once; the first listener overrides onNotify and records
        // nothing.
        assertEquals(Arrays.asList("8388865 4"), heard);
        // The dispatcher is a shared instance, so the remaining listener is taken off.
        dispatcher.removePlaybackListener(other);
    }

    /**
     * Records only onNotify calls, as "type extra", into a shared list; the other callbacks are
     * ignored.
     */
    private static class PlaybackRecorder implements PlayEvent.PlaybackEventListener {
        private final List<String> heard;

        PlaybackRecorder(List<String> heard) {
            this.heard = heard;
        }

        @Override
        public void onNotify(int type, int extra) {
            heard.add(type + " " + extra);
        }

        @Override
        public void onError(int type, int arg1, int arg2) {
        }

        @Override
        public void onBufferState(int type, boolean isSystem, int progress) {
        }

        @Override
        public void onPlaybackResult(boolean current, int userAction, int result) {
        }

        @Override
        public void onBufferingSize(int size) {
        }
    }

    /** Decode type: a type forced by the host (-1 to 7, else 0) wins over the server's, the system flag over both. */
    @Test
    public void decoderFollowsDecodeType() {
        Application app = PlayerTestSupport.init();
        // Each pair is a forced type and the decode type expected: -1 and 9 give 0, while 1 and 5
        // are kept.
        int[][] forcedToType = {{-1, 0}, {9, 0}, {1, 1}, {5, 5}};
        for (int[] c : forcedToType) {
            YoukuVideoPlayer.setPlayerUsedPlayType(c[0]);
            // 3 is the quality, and the saved UA is the decode config that init stored.
            int type = PlayerDefinition.getDecodeTypeByQuality(3, PlayerUACheckUtils.getPlayerSaveUA(app));
            assertEquals(c[1], type);
            // isYoukuDecodeSupported is true exactly when the type is not 0, in every case here.
            assertEquals(type != 0, PlayerDefinition.isYoukuDecodeSupported(type));
        }
        // With the system flag on, the saved UA gives 0 for hd2.
        ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM = true;
        assertEquals(0, PlayerUACheckUtils.getPlayerSaveUA(app).hd2);
        // Put back because the flag is a static field shared with other tests.
        ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM = false;
    }
}

/*
 * Both tests run control() on the same video: once on the default model, once on a model that the
 * decode config maps to the engine. control() plays v1001 past 12 s. It then pauses, plays, seeks
 * three ways, adjusts the volume, stops and releases. Along the way it checks positions and the
 * calls the monitor and the state listener write into the shared log. log is cleared before each
 * step, so each check sees only that step's calls.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.youku.player.entity.PlayItemBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Pause, play, seek, volume and stop act on the player that plays the video (both decoders). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControlPlaybackTest {

    /**
     * Set back to null at the end of control(), so tearDown does not release the player a second
     * time.
     */
    private YoukuVideoPlayer player;
    private final List<String> log = new ArrayList<String>();

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    @Test
    public void controlsSystemPlayer() {
        control();
    }

    @Test
    public void controlsEngine() {
        ShadowBuild.setModel("NATIVE-ENGINE-BOX");   // the server's decode config names the engine for it
        control();
    }

    /** Runs action and waits for the seek it starts to land near target (ms). */
    private void seek(BooleanSupplier action, int target) {
        // Cleared first, so an earlier onSeekComplete cannot end the wait.
        log.clear();
        assertTrue(action.getAsBoolean());
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("onSeekComplete"), 5000));
        int at = player.getCurrentPosition();
        // Accepts positions in [target, target + 2500): a seek to 60000 passes for any position
        // from 60000 up to 62499.
        assertTrue(target + " ~ " + at, at >= target && at < target + 2500);
    }

    private void control() {
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setVideoStateListener(PlayerTestSupport.recorder(VideoStateListener.class, log));
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && player.getCurrentPosition() > 12000, 20_000));
        assertTrue(player.canPause() && player.canSeekForward() && player.canSeekBackward() && player.isPlaybackState());
        assertEquals(130000, player.getDuration());

        log.clear();
        player.pause();
        PlayerTestSupport.idleFor(500);
        // Sampled after 500 ms, then expected to be unchanged 2 s later.
        int paused = player.getCurrentPosition();
        PlayerTestSupport.idleFor(2000);
        assertEquals(paused, player.getCurrentPosition());
        assertTrue(log.contains("onPause") && !player.isPlaybackState());

        player.play();
        PlayerTestSupport.idleFor(2000);
        assertTrue(log.contains("onPlay") && player.getCurrentPosition() > paused + 1000);

        seek(() -> player.seekTo(60000), 60000);
        // The target is computed from the position before the action runs: from 60 500 ms,
        // fastForward(10) must land between 70 500 and 72 999.
        seek(() -> player.fastForward(10), player.getCurrentPosition() + 10000);
        // In the same way, fastBackward(20) must land 20 000 ms below the position read
        // beforehand.
        seek(() -> player.fastBackward(20), player.getCurrentPosition() - 20000);

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamVolume(5);
        // From volume 5, one step up returns 6 and one step down returns 5 again.
        assertEquals(6, player.adjustVolumn(true));
        assertEquals(5, player.adjustVolumn(false));

        log.clear();
        player.stop();
        PlayerTestSupport.idleFor(500);
        assertTrue(log.toString(), log.contains("onStop") && !player.isPlaybackState());

        // After release and one more second, the duration reads 0 and no listener call arrives.
        player.release();
        log.clear();
        PlayerTestSupport.idleFor(1000);
        assertEquals(0, player.getDuration());
        assertTrue(log.isEmpty());
        player = null;
    }
}

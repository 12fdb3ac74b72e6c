/*
 * Plays v1003, a paid video the viewer has not bought, and checks that play is a 30 s trial. The
 * monitor reports VIDEO_TRY, the duration is the trial's, and neither a seek nor a saved start
 * point beyond the trial yields a position over 30000 ms. assertWithinTrial scans every recorded
 * progress report.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.youku.player.entity.PlayItemBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A paid video the viewer has not bought plays its trial and stops there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaidVideoTest {

    private YoukuVideoPlayer player;

    @After
    public void tearDown() {
        if (player != null) {
            // Switched off before release so that later tests do not start from a saved point.
            player.setNeedContinuePlay(false);
        }
        PlayerTestSupport.release(player);
    }

    @Test
    public void playsTrialOnly() {
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        final List<String> log = new ArrayList<String>();
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlayAdvert(false);
        player.setDataSource(new PlayItemBuilder("v1003"));
        player.play();
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 9000, 20_000));
        assertTrue(log.contains("onVideoType [VIDEO_TRY]"));
        // The duration is the trial length, not the film's.
        assertEquals(30000, player.getDuration());

        // A seek past the trial lands at its end, and play is over there.
        player.seekTo(100000);
        assertTrue(PlayerTestSupport.idleUntil(() -> log.toString().contains("onPlayOver"), 20_000));
        assertTrue(log.contains("onComplete"));
        assertWithinTrial(log);

        // Nor does a saved point past the trial get beyond it.
        player.setNeedContinuePlay(true);
        PlayItemBuilder saved = new PlayItemBuilder("v1003");
        // 100 s is past the 30 s trial.
        saved.setStartPosition(100);
        log.clear();
        player.setDataSource(saved);
        player.play();
        assertTrue(PlayerTestSupport.idleUntil(() -> log.toString().contains("onPlayOver"), 20_000));
        assertWithinTrial(log);
    }

    private static void assertWithinTrial(List<String> log) {
        for (String s : log) {
            // Entries other than progress pass. Progress entries give their position between '['
            // and ',', and it must be 30000 or less.
            assertTrue(s, !s.startsWith("onProgressUpdated") || Integer.parseInt(s.substring(s.indexOf('[') + 1, s.indexOf(','))) <= 30000);
        }
    }
}

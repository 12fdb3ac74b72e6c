/*
 * Plays v1001 with header and tail skipping, and with a saved start point, and reads the positions
 * the monitor reports. start sets up a player without adverts that records monitor events into
 * log. play clears log, starts the item and returns the first position reported. The video's
 * header point is 10 s and its tail point 118 s, out of 130 s.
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

/** The header and tail skipped at the video's points, and play continued from the saved point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderTailTest {

    private YoukuVideoPlayer player;
    private final List<String> log = new ArrayList<String>();

    @After
    public void tearDown() {
        if (player != null) {
            // Turned off before release so that later tests start at the beginning rather than
            // from a saved point.
            player.setNeedContinuePlay(false);
        }
        PlayerTestSupport.release(player);
    }

    private void start() {
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlayAdvert(false);
    }

    /** Plays builder and returns the first position the monitor was told of. */
    private int play(PlayItemBuilder builder) {
        log.clear();
        player.setDataSource(builder);
        player.play();
        // Waits up to 20 s for the first progress report.
        assertTrue(PlayerTestSupport.idleUntil(() -> log.toString().contains("onProgressUpdated"), 20_000));
        for (String s : log) {
            if (s.startsWith("onProgressUpdated")) {
                // Entries read "onProgressUpdated [position, duration]", so the text between '['
                // and ',' is the position in ms.
                return Integer.parseInt(s.substring(s.indexOf('[') + 1, s.indexOf(',')));
            }
        }
        // Not reached once the wait above has succeeded.
        return -1;
    }

    @Test
    public void skipsHeaderAndTailAtVideoPoints() {
        start();
        player.setNeedSkipHeader(true);
        player.setNeedSkipTail(true);
        int first = play(new PlayItemBuilder("v1001"));
        assertTrue(log.contains("onSkipHeader [10]"));
        // The header point is 10 s, so the first report falls between 10000 and 10999 ms.
        assertTrue(String.valueOf(first), first >= 10000 && first < 11000);
        assertEquals(10, player.getVideoHeaderTime());
        assertEquals(118, player.getVideoTailTime());

        log.clear();
        // 110 s is 8 s before the 118 s tail point.
        player.seekTo(110000);
        assertTrue(PlayerTestSupport.idleUntil(() -> log.toString().contains("onPlayOver"), 20_000));
        // Told 5 s ahead of the tail point, then over at the tail point, not at the end (130 s).
        assertTrue(log.toString(), log.indexOf("onSkipTail [118]") >= 0 && log.indexOf("onSkipTail [118]") < log.indexOf("onComplete"));
        // No position of 119 s or later is ever reported.
        assertTrue(log.toString(), !log.toString().contains("onProgressUpdated [119"));
    }

    @Test
    public void continuesFromSavedPointOnlyWhenAsked() {
        start();
        player.setNeedSkipHeader(false);
        PlayItemBuilder saved = new PlayItemBuilder("v1001");
        saved.setStartPosition(50);
        // Without continue play, the 50 s start point is ignored and play starts under 1 s.
        assertTrue(play(saved) < 1000);

        player.setNeedContinuePlay(true);
        saved = new PlayItemBuilder("v1001");
        saved.setStartPosition(50);
        int first = play(saved);
        // With continue play, play starts at the saved 50 s, given here in ms.
        assertTrue(String.valueOf(first), first >= 50000 && first < 51000);
        assertTrue(log.toString(), !log.toString().contains("onSkipHeader"));
    }
}

/*
 * Drives a real player through its playlist against the shared server. start builds the player
 * with listeners that write item changes, playlist updates and monitor calls into one log. step
 * runs an action and reads from that log the hasPrevious/hasNext pair the monitor received for the
 * new item. The list test covers auto next, next, previous, index jumps and the failure before the
 * first item, and the series test covers page loading. A last test checks PagedPlayItemList's
 * cursor on its own, without a player.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.datasource.DataSourceListener;
import com.youku.player.manager.datasource.PagedPlayItemList;
import com.youku.player.manager.datasource.PlayItemListener;
import com.youku.player.manager.datasource.PlaylistListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list of videos and a paged series, stepped through by next, previous, index and auto next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaylistTest {

    private YoukuVideoPlayer player;
    /**
     * Shared by all the listeners, so the order of calls across them can be asserted; step clears
     * it before each action.
     */
    private final List<String> log = new ArrayList<String>();

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    /** A player whose item changes are logged as "item VID INDEX", and its monitor and playlist listener calls as they come. */
    private void start(ArrayList<PlayItemBuilder> items, int index, boolean series) {
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlaylistListener(new PlaylistListener() {
            @Override
            public void onPlaylistUpdated(ArrayList<PlayItemBuilder> builders, boolean canLoadMore, boolean isVideo) {
                // Records the size and the last vid, so "list 120 s2001_120" means all 120
                // episodes are in; it assumes a non-empty list.
                log.add("list " + builders.size() + " " + builders.get(builders.size() - 1).getVid());
            }

            @Override
            public void onLoadPlaylistFailed(int page, int errorCode, String detail) {
                log.add("failed " + page);
            }
        });
        player.setPlayerItemListener(new PlayItemListener() {
            @Override
            public void onPlayItemChanged(PlayItemBuilder builder, int i) {
                log.add("item " + builder.getVid() + " " + i);
            }
        });
        // Adverts are off, so each step reaches the film directly.
        player.setPlayAdvert(false);
        if (series) {
            // Set only for the series test; the list test leaves the player's default type.
            player.setPlayListTyep(DataSourceListener.normal);
        }
        player.setDataSource(items, index);
    }

    /**
     * Runs action (a second after the last one: the player takes one step a second) and waits until
     * item vid at index plays; returns the hasPrevious/hasNext the monitor was told for it.
     */
    private String step(Runnable action, String vid, int index) {
        // The pause also keeps one step's log entries out of the next, since the log is cleared
        // just after it.
        PlayerTestSupport.idleFor(1000);
        log.clear();
        action.run();
        // Waits for the item entry and for an onPlay call logged after it, so the item has
        // actually started and not just been chosen.
        assertTrue(log.toString(), PlayerTestSupport.idleUntil(() -> log.indexOf("item " + vid + " " + index) >= 0
                && log.lastIndexOf("onPlay") > log.indexOf("item " + vid + " " + index), 20_000));
        // The first state change logged from that item on belongs to it:
        // "onPreviousNextStateChange [true, false]" gives "[true, false]", and the result is null
        // if none came.
        for (String s : log.subList(log.indexOf("item " + vid + " " + index), log.size())) {
            if (s.startsWith("onPreviousNextStateChange")) {
                return s.substring(s.indexOf('['));
            }
        }
        return null;
    }

    @Test
    public void stepsThroughList() {
        start(new ArrayList<PlayItemBuilder>(Arrays.asList(new PlayItemBuilder("v1001"), new PlayItemBuilder("v1002"))), 0, false);
        player.appendDataSource(new PlayItemBuilder("v1003"));
        assertEquals(3, player.getVideoList().size());
        assertEquals("v1003", player.getVideoList().get(2).getVid());
        player.setNeedAutoNext(true);

        // At index 0 of 3 there is no previous item, but there is a next one.
        assertEquals("[false, true]", step(player::play, "v1001", 0));
        // v1001 ends at its tail point (skip tail is on by default) and the next item starts by itself.
        assertEquals("[true, true]", step(() -> player.seekTo(115000), "v1002", 1));
        assertTrue(log.contains("onSkipTail [118]"));
        // At the last index, 2, next reports none.
        assertEquals("[true, false]", step(player::next, "v1003", 2));
        assertEquals("[true, true]", step(player::previous, "v1002", 1));
        assertEquals("[false, true]", step(() -> player.playIndex(0), "v1001", 0));

        PlayerTestSupport.idleFor(1000);
        log.clear();
        player.previous();
        // From index 0, previous does not move; the monitor instead gets onLoadFail with a first
        // argument that starts with PREVIOUS_NOT_EXIST.
        assertTrue(PlayerTestSupport.idleUntil(() -> log.toString().contains("onLoadFail [PREVIOUS_NOT_EXIST"), 5000));
    }

    @Test
    public void loadsSeriesPagesAndStepsOnFromPlayingEpisode() {
        start(new ArrayList<PlayItemBuilder>(Arrays.asList(new PlayItemBuilder("s2001_5"))), 0, true);
        step(player::play, "s2001_5", 0);
        // 120 episodes in pages of 100: page 1, then page 2 on its own.
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("list 120 s2001_120"), 10_000));
        // Only the page requests are counted here. The first asks for page 1 and the second for
        // page 2, both of size 100, which hold 100 and 20 of the 120 episodes.
        List<String> pages = PlayerTestSupport.server().requests("/shows/s2001/reverse/videos");
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).contains("pz=100&pg=1") && pages.get(1).contains("pz=100&pg=2"));
        assertEquals(120, player.getVideoList().size());
        // Right after the full list arrives, the monitor is told that both directions are open.
        assertEquals("onPreviousNextStateChange [true, true]", log.get(log.lastIndexOf("list 120 s2001_120") + 1));

        PlayerTestSupport.idleFor(500);
        log.clear();
        // Answered synchronously from the loaded list, with no new page request, since the log
        // matches without any idling.
        player.requestVideoList();
        assertEquals(Arrays.asList("list 120 s2001_120", "onPreviousNextStateChange [true, true]"), log);
        // The next episode of the one playing, not of the list's first.
        assertEquals("[true, true]", step(player::next, "s2001_6", 5));
    }

    /** Next and previous by play order: 0 walks up the list, 1 walks down. */
    @Test
    public void cursorFollowsPlayOrder() {
        // The cursor starts at index 0. next moves to b and then c, and a next past the end
        // returns null and leaves the cursor at c, so previous returns b.
        PagedPlayItemList<String> list = new PagedPlayItemList<String>();
        list.addAll(Arrays.asList("a", "b", "c"));
        assertTrue(list.hasNext());
        assertFalse(list.hasPrevious());
        assertEquals("b", list.next());
        assertEquals("c", list.next());
        assertFalse(list.hasNext());
        assertEquals(null, list.next());
        assertEquals("b", list.previous());

        // Order 1 reverses the directions. From b at index 1, next goes down to a at index 0,
        // where hasNext is false, and previous goes back up to b.
        list.setPlayOrderType(1);
        assertTrue(list.hasNext() && list.hasPrevious());
        assertEquals("a", list.next());
        assertFalse(list.hasNext());
        assertEquals("b", list.previous());
    }
}

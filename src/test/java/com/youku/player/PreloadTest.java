/*
 * Checks preloading of the next episode's play info against the shared server. start sets a box
 * model, remembers how many requests the server has seen, initialises the library and waits until
 * it allows preload. It then plays two episodes with auto next and serial play until episode 1 is
 * past 5 s. playRequests looks only at the requests made after that mark, for one vid. One test
 * lets the library preload, and the other hands preloading to the host's callback.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Near the end of an episode the next one's play info is preloaded, on a box with the engine and P2P. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreloadTest {

    private YoukuVideoPlayer player;
    private final List<String> log = new ArrayList<String>();
    /**
     * The server's request count before the test, since the server and its log are shared by the
     * whole JVM.
     */
    private int mark;

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    /** Plays episodes 1 and 2 of the series in a row on a box whose decode config turns the engine and P2P on. */
    private void start(PreloadCallback callback) {
        ShadowBuild.setModel("NATIVE-P2P-BOX");
        mark = PlayerTestSupport.server().requests("/").size();
        PlayerTestSupport.init();
        // Preload is only waited for, not forced: the test fails if the library has not enabled it
        // within 10 s.
        assertTrue(PlayerTestSupport.idleUntil(PlayerUACheckUtils::isStartPreload, 10_000));
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setPlayerItemListener((builder, index) -> log.add("item " + builder.getVid()));
        player.setPreloadCallback(callback);
        player.setPlayAdvert(false);
        player.setNeedAutoNext(true);
        player.setNeedPlaySerial(true);
        player.setDataSource(new ArrayList<PlayItemBuilder>(Arrays.asList(new PlayItemBuilder("s2001_1"), new PlayItemBuilder("s2001_2"))), 0);
        player.play();
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("item s2001_1") && player.getCurrentPosition() > 5000, 20_000));
    }

    /** The play info requests for vid since the test began, as "preload=P serial=S". */
    private List<String> playRequests(String vid) {
        List<String> all = PlayerTestSupport.server().requests("/");
        List<String> out = new ArrayList<String>();
        for (String r : all.subList(mark, all.size())) {
            // The trailing & keeps s2001_2 from matching s2001_20 and the like.
            if (r.startsWith("GET /v3/common/h265/play?id=" + vid + "&")) {
                // Keeps only the preload and serial parameters, in that order, as "preload=1
                // serial=1". A request that lacks them in that order stays whole and fails the
                // comparisons.
                out.add(r.replaceAll(".*&(preload=\\d).*&(serial=\\d).*", "$1 $2"));
            }
        }
        return out;
    }

    @Test
    public void preloadsNextEpisode() {
        start(null);
        // Episode 2's info is preloaded while episode 1 plays; episode 1's own request carried
        // preload=0.
        assertTrue(PlayerTestSupport.idleUntil(() -> playRequests("s2001_2").size() == 1, 10_000));
        assertEquals(Arrays.asList("preload=1 serial=1"), playRequests("s2001_2"));
        assertEquals(Arrays.asList("preload=0 serial=1"), playRequests("s2001_1"));

        // Episode 1 ends at its tail point (52 s) and episode 2, preloaded, follows; then episode 3 is preloaded.
        player.seekTo(48000);
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("item s2001_2") && playRequests("s2001_3").size() == 1, 20_000));
        // After the switch, episode 2 has a second, ordinary request, and the preload has moved on
        // to episode 3.
        assertEquals(Arrays.asList("preload=1 serial=1", "preload=0 serial=1"), playRequests("s2001_2"));
    }

    @Test
    public void hostPreloadsThroughCallback() throws Exception {
        start(() -> log.add("startPreloadNextVideo"));
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("startPreloadNextVideo"), 10_000));
        // The host fetches the next episode's info itself and hands it over; the library asks for none.
        VideoInfo next = AppContext.getInstance().getPlayerClient().request(
                YoukuPlayerClient.getPlayDetailParam("s2001_2", null, false, true, "", false));
        // This info came from the host's own request through the library's client, and that
        // request is the single s2001_2 request counted below.
        player.setPreloadNextInfo(next);
        PlayerTestSupport.idleFor(2000);
        assertEquals(1, playRequests("s2001_2").size());
        // The callback fires once, and handing over the info does not make it fire again within
        // these 2 s.
        assertEquals(1, java.util.Collections.frequency(log, "startPreloadNextVideo"));

        player.seekTo(48000);
        // The switch to episode 2 must still happen after the host has handed the info over.
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("item s2001_2"), 20_000));
    }
}

/*
 * Checks which definition a video plays at, and how a switch to another definition works, against
 * the test video server. The first test plays v1001 with definition 2 preferred, reads back what
 * the decode config allows for this device, and then changes to 3 while playing. The second sets a
 * device model before init, so the server's player-type answer differs. The third drives
 * ResultList directly, with no player. Request counts are taken before playing because the
 * server's request log is shared, so each check is for exactly one more request.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.ResultList;
import com.youku.player.setting.PlayerSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Definitions of a playing video, and what the device and its decode config allow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefinitionTest {

    private YoukuVideoPlayer player;

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
        // The preferred definition is set through the static PlayerSettings, so it is put back to
        // 3 for the tests that expect play at 3.
        PlayerSettings.setPreferDefinition(3);
    }

    @Test
    public void playsPreferredDefinitionThenSwitches() {
        Application app = PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        final List<String> log = new ArrayList<String>();
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlayAdvert(false);
        player.setPreferDefinition(2);
        // Counted before play: mp4 is expected to be fetched for definition 2, and hd2 for
        // definition 3.
        final int mp4 = count("/media/v1001/guoyu/mp4.m3u8");
        final int hd2 = count("/media/v1001/guoyu/hd2.m3u8");
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        // Waits until more than 11 s has played, so the play info and the decode config have
        // loaded.
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 11000, 20_000));
        // The decode config for this device ("robolectric"): up to hd3, system player, no H.265.
        assertEquals(3, player.getSupportMaxDefinition(app));
        assertEquals("1,5,6,7,8", player.getSupportMaxDefinitionFormat(app));
        assertFalse(player.isSupportH265Device(app));
        assertFalse(YoukuVideoPlayer.isSupportYoukuPlayer(app));
        assertEquals("m3u8", YoukuVideoPlayer.getAdRequestFormat(app));
        List<String> asked = PlayerTestSupport.server().requests("/v3/common/h265/play");
        // The last play request carries the same format list that the device config gave.
        assertTrue(asked.get(asked.size() - 1).contains("format=1,5,6,7,8&"));
        assertEquals(Arrays.asList(1, 2, 3, 4), player.getSupportDefinitions());
        assertEquals(2, player.getCurrentDefinition());
        // Only the preferred definition's stream was fetched, and only once.
        assertEquals(mp4 + 1, count("/media/v1001/guoyu/mp4.m3u8"));

        final int before = player.getCurrentPosition();
        // Cleared so that index 0 holds the first event of the switch.
        log.clear();
        player.changeDefinition(3);
        // [0] marks the switch starting and [1] its end, and the position must also pass the one
        // taken before the switch.
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("onDefinitionChanged [1]") && player.getCurrentPosition() > before, 10_000));
        assertEquals("onDefinitionChanged [0]", log.get(0));
        assertEquals(3, player.getCurrentDefinition());
        assertEquals(hd2 + 1, count("/media/v1001/guoyu/hd2.m3u8"));
        // Each progress entry reads "onProgressUpdated [position, duration]". 19 is the length of
        // "onProgressUpdated [", so the text up to the comma is the position. None may fall below
        // before, which shows play went on instead of restarting.
        for (String e : log) {
            if (e.startsWith("onProgressUpdated")) {
                assertTrue(e, Integer.parseInt(e.substring(19, e.indexOf(','))) >= before);
            }
        }
        try {
            // 6 is outside 1 to 5, so it throws and fail is never reached.
            player.setPreferDefinition(6);
            fail("definitions run 1 to 5");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void decodeConfigOfNativeEngineDevice() {
        // The model is set before init so that the player-type request carries it as ua.
        ShadowBuild.setModel("NATIVE-ENGINE-BOX");
        Application app = PlayerTestSupport.init();
        // The answer is kept once worked out; a new player or a stop works it out again.
        PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
        List<String> asked = PlayerTestSupport.server().requests("/tv/v2/player/type");
        assertTrue(asked.get(asked.size() - 1).contains("&ua=NATIVE-ENGINE-BOX&"));
        assertTrue(YoukuVideoPlayer.isSupportYoukuPlayer(app));
        assertEquals("flv", YoukuVideoPlayer.getAdRequestFormat(app));
    }

    @Test
    public void definitionFallsBackToLowerOne() {
        ResultList streams = new ResultList();
        // The third argument is the definition each stream is stored under.
        streams.addUri("u1", 0, 1, 0);
        streams.addUri("u4", 0, 4, 0);
        streams.addUri("u2", 0, 2, 0);
        streams.addUri("", 0, 3, 0);
        // Asked for 5, which no stream has, it gives the highest one below, u4.
        assertEquals("u4", streams.getResultByDefinitionAndType(5, 0).playerConfig.path);
        // The definition-3 stream has no path, so asking for 3 falls to 2.
        assertEquals("u2", streams.getResultByDefinitionAndType(3, 0).playerConfig.path);
        // Another decoder takes a copy of the stream set to it.
        assertEquals(1, streams.getResultByDefinitionAndType(1, 1).getDecodeType());
        assertEquals(0, streams.getResultByDefinitionAndType(1, 0).getDecodeType());
        streams.sortResults();
        // After sorting, definitions come highest first, and 3 is left out.
        assertEquals(Arrays.asList(4, 2, 1), streams.getSupportDefinitions(0));
    }

    private static int count(String path) {
        return PlayerTestSupport.server().requests(path).size();
    }
}

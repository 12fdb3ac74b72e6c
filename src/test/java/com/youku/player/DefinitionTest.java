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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 4: definitions of a playing video, and what the device and its decode config allow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefinitionTest {

    private YoukuVideoPlayer player;

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
        forgetDecodeConfig();
    }

    @Test
    public void playsPreferredDefinitionThenSwitches() {
        forgetDecodeConfig();
        Application app = PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        final List<String> log = new ArrayList<String>();
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlayAdvert(false);
        player.setPreferDefinition(2);
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 11000, 20_000));
        // The decode config for this device ("robolectric"): up to hd3, system player, no H.265.
        assertEquals(3, player.getSupportMaxDefinition(app));
        assertEquals("1,5,6,7,8", player.getSupportMaxDefinitionFormat(app));
        assertFalse(player.isSupportH265Device(app));
        assertFalse(YoukuVideoPlayer.isSupportYoukuPlayer(app));
        assertEquals("m3u8", YoukuVideoPlayer.getAdRequestFormat(app));
        assertTrue(PlayerTestSupport.server().requests("/v3/common/h265/play").get(0).contains("format=1,5,6,7,8&"));
        assertEquals(Arrays.asList(1, 2, 3, 4), player.getSupportDefinitions());
        assertEquals(2, player.getCurrentDefinition());
        assertEquals(1, PlayerTestSupport.server().requests("/media/v1001/guoyu/mp4.m3u8").size());

        final int before = player.getCurrentPosition();
        log.clear();
        player.changeDefinition(3);
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("onDefinitionChanged [1]") && player.getCurrentPosition() > before, 10_000));
        assertEquals("onDefinitionChanged [0]", log.get(0));
        assertEquals(3, player.getCurrentDefinition());
        assertEquals(1, PlayerTestSupport.server().requests("/media/v1001/guoyu/hd2.m3u8").size());
        for (String e : log) {
            if (e.startsWith("onProgressUpdated")) {
                assertTrue(e, Integer.parseInt(e.substring(19, e.indexOf(','))) >= before);
            }
        }
        try {
            player.setPreferDefinition(6);
            fail("definitions run 1 to 5");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void decodeConfigOfNativeEngineDevice() {
        ShadowBuild.setModel("NATIVE-ENGINE-BOX");
        forgetDecodeConfig();
        Application app = PlayerTestSupport.init();
        assertTrue(PlayerTestSupport.server().requests("/tv/v2/player/type").get(0).contains("&ua=NATIVE-ENGINE-BOX&"));
        assertTrue(YoukuVideoPlayer.isSupportYoukuPlayer(app));
        assertEquals("flv", YoukuVideoPlayer.getAdRequestFormat(app));
    }

    @Test
    public void definitionFallsBackToLowerOne() {
        ResultList streams = new ResultList();
        streams.addUri("u1", 0, 1, 0);
        streams.addUri("u4", 0, 4, 0);
        streams.addUri("u2", 0, 2, 0);
        streams.addUri("", 0, 3, 0);
        assertEquals("u4", streams.getResultByDefinitionAndType(5, 0).playerConfig.path);
        assertEquals("u2", streams.getResultByDefinitionAndType(3, 0).playerConfig.path);
        // Another decoder takes a copy of the stream set to it.
        assertEquals(1, streams.getResultByDefinitionAndType(1, 1).getDecodeType());
        assertEquals(0, streams.getResultByDefinitionAndType(1, 0).getDecodeType());
        streams.sortResults();
        assertEquals(Arrays.asList(4, 2, 1), streams.getSupportDefinitions(0));
    }

    /** The decode config is read once a process; each test fetches its own. */
    private static void forgetDecodeConfig() {
        try {
            Field f = PlayerUACheckUtils.class.getDeclaredField("sPlayerDecodeConfig");
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PlayerSettings.setPlayerUA(RuntimeEnvironment.getApplication(), "");
    }
}

/*
 * One test turns on the system-decode flag and all three switches, initialises, and waits for the
 * saved P2P check. It confirms the switch request carried the accelerator's version. It then plays
 * v1001 without adverts, stops, and finds the same version in the vv statistics. Turning the third
 * switch off at the end must make isStartP2PVod() false. The flag and the switches are static, so
 * tearDown restores them for later tests.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.setting.ReleaseConfig;
import com.youku.service.acc.AcceleraterLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.VideoApiServer;

/** The accelerator starts, the acceleration ability address is asked, and playback goes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccelerationTest {

    /**
     * A field so that tearDown can release the player even when an assertion fails first.
     */
    private YoukuVideoPlayer player;

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
        ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM = false;
        YoukuVideoPlayer.setAliUASWitchWithInit(true, true, true);
    }

    @Test
    public void abilityAllowsAcceleratedPlayback() {
        final VideoApiServer server = PlayerTestSupport.server();
        ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM = true; // a system-decode build counts as P2P-capable
        // Set before init() runs.
        YoukuVideoPlayer.setAliUASWitchWithInit(true, true, true);
        PlayerTestSupport.init();
        assertTrue(PlayerTestSupport.idleUntil(() -> PlayerUACheckUtils.checkSaveP2PIsValid(RuntimeEnvironment.getApplication()), 10_000));
        // The last switch.php request is checked, since the shared server may have logged earlier
        // ones.
        List<String> asked = server.requests("/ottp2p/switch.php");
        assertTrue(asked.get(asked.size() - 1).contains("version=" + AcceleraterLauncher.getVersion()));
        assertTrue(PlayerUACheckUtils.isStartP2PVod());

        Activity activity = PlayerTestSupport.activity();
        player = PlayerTestSupport.player(activity);
        // Adverts are off, so the position wait measures the film.
        player.setPlayAdvert(false);
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        PlayerTestSupport.idleUntil(() -> player.getSurfaceView() != null, 10_000);
        PlayerTestSupport.surfaceReady(player);
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && player.getCurrentPosition() > 1000, 20_000));
        // Counted before stop(), so only a vv request sent after it ends the wait.
        final int before = server.requests("/openapi-wireless/statis/vv").size();
        player.stop();
        assertTrue(PlayerTestSupport.idleUntil(() -> server.requests("/openapi-wireless/statis/vv").size() > before, 10_000));
        List<String> vv = server.requests("/openapi-wireless/statis/vv");
        assertTrue(vv.get(vv.size() - 1).contains("p2pversion=" + AcceleraterLauncher.getVersion()));

        // The host turns P2P off: the saved ability no longer counts.
        YoukuVideoPlayer.setAliUASWitchWithInit(true, true, false);
        assertEquals(false, PlayerUACheckUtils.isStartP2PVod());
    }
}

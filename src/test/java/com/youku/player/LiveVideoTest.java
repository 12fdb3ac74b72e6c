/*
 * Plays a live item built from a live id and a channel name, against the test server's live API.
 * It checks the requests and the events recorded from both PlayerMonitor and VideoStateListener
 * into one log. The failure test first plays an unknown id. It then builds PlayInfo directly from
 * LiveInfo objects for the off-air and failed answers, without any player.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youku.player.entity.LiveInfo;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A live item (live id and name) gets its stream from the live API and plays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveVideoTest {

    private YoukuVideoPlayer player;
    private final List<String> log = new ArrayList<String>();

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    private void play(String liveId) {
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setVideoStateListener(PlayerTestSupport.recorder(VideoStateListener.class, log));
        // The two-argument builder makes a live item, as the onPlay check below shows.
        player.setDataSource(new PlayItemBuilder(liveId, "Channel 24"));
        player.play();
    }

    @Test
    public void livePlays() {
        play("l3001");
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 3000, 20_000));
        // The stream URL was asked of the live API with this zid.
        assertFalse(PlayerTestSupport.server().requests("/tv/v3/live/playurl?zid=l3001&").isEmpty());
        assertFalse(PlayerTestSupport.server().requests("/live/l3001/hd2.m3u8").isEmpty());   // the best stream
        assertTrue(log.toString().contains("onPlay [com.youku.player.manager.datasource.LivePlayItem"));
        // No advert plays for a live item, even though adverts were not turned off.
        assertFalse(log.toString().contains("onAdvertPlay"));
    }

    /** An unknown channel reaches the listener as the server's error; off air gives the broadcast video; a failed request its code. */
    @Test
    public void liveFailures() {
        play("nosuch");
        assertTrue(PlayerTestSupport.idleUntil(() -> log.toString().contains("onLoadFail"), 10_000));
        // The server's 404 and its message reach the listener.
        assertTrue(log.toString().contains("PLAY_CONTROL=404, PLAY_CONTROL_LIVE=no live channel nosuch"));

        LiveInfo offAir = new LiveInfo();
        offAir.status = "success";
        offAir.live_code = 2;
        offAir.results = new LiveInfo.LiveBean();
        offAir.results.broadcast_video = "v1001";
        PlayInfo info = PlayInfo.fromLiveInfo(offAir);
        // Off air (live_code 2) gives status 2 and no stream.
        assertTrue(info.statusCode == 2 && info.isStreamEmpty());
        // The broadcast video id is kept as the backup to play.
        assertEquals("v1001", info.getString(PlayInfo.KEY_LIVE_BACKUP_VIDEO_ID));

        LiveInfo failed = new LiveInfo();
        failed.status = "failed";
        failed.code = 503;
        failed.desc = "busy";
        info = PlayInfo.fromLiveInfo(failed);
        // A failed status copies code and desc and is not a success.
        assertTrue(info.statusCode == 503 && "busy".equals(info.desc) && !info.isSuccess());
    }
}

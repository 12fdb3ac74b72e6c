/*
 * Checks the statistics the player sends to the shared server: VV begin and end with the host's
 * extra params, the heartbeat, advert and session events, the switches that leave VV to the host,
 * and the saving and resending of a VV that fails to send. Each test first counts the server's
 * requests on a path, then looks only at the requests after that count, because the server and its
 * log last for the whole JVM. initPlayer must run before start, which sets the advert flag and the
 * video and then plays.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.youku.player.base.api.URLContainer;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.statis.vv.StatisticsDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

import stubs.server.VideoApiServer;

/** VV begin and end, heartbeat, acceleration and advert statistics reach the statistics server with the host's params. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatisticsTest {

    /**
     * One server for the whole JVM, so requests from other tests stay in its log.
     */
    private final VideoApiServer server = PlayerTestSupport.server();
    private YoukuVideoPlayer player;
    private Activity activity;

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    /** Requests to path received since the first from of them. */
    private List<String> since(String path, int from) {
        List<String> all = server.requests(path);
        // from must not exceed the current count, or subList throws.
        return all.subList(from, all.size());
    }

    private int count(String path) {
        return server.requests(path).size();
    }

    private void start(String vid, boolean advert) {
        player.setPlayAdvert(advert);
        player.setDataSource(new PlayItemBuilder(vid));
        player.play();
    }

    private void initPlayer() {
        PlayerTestSupport.init();
        activity = PlayerTestSupport.activity();
        player = PlayerTestSupport.player(activity);
    }

    @Test
    public void playSendsStatisticsWithHostParams() {
        // Counted before init, so every request from init on is counted as this test's.
        final int vv = count("/openapi-wireless/statis/vv");
        final int events = count("/openapi-wireless/analytics/");
        initPlayer();
        player.setExtraParamsListener(new ExtraParamsListener() {
            public String getFrom() { return "HOST_PAGE"; }
            public int getFromNo() { return 7; }
            public String getUserId() { return "u42"; }
            public String getSessionId() { return "s-host"; }
            public HashMap<String, String> getExtraParams() {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("channel", "c9");
                return m;
            }
        });
        // The session is started before playing, so the startSession event is among the events
        // checked at the end.
        player.startSession(activity);
        start("v1001", true);
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && count("/openapi-wireless/statis/vv") > vv, 30_000));
        String begin = since("/openapi-wireless/statis/vv", vv).get(0);
        assertTrue(begin, begin.contains("&type=begin&vid=v1001&playcode=200&sessionid=s-host&"));
        // The host listener's from, fromno and uid values and the extra channel param appear in
        // the begin. The two adverts go as adcount=2, with their ids joined by "|" plus a trailing
        // "|", URL-encoded as %7C.
        assertTrue(begin, begin.contains("&from=HOST_PAGE&fromno=7&uid=u42&") && begin.contains("&channel=c9&vip=0&adcount=2&ie=ad101%7Cad102%7C&"));

        PlayerTestSupport.idleFor(60_000);   // the heartbeat goes at once, then every 60 s
        player.stop();
        player.endSession(activity);
        player.onKillProcess(activity);
        // vv + 2 means the begin and the end; the wait also covers the onKillProcess event.
        assertTrue(PlayerTestSupport.idleUntil(() -> count("/openapi-wireless/statis/vv") == vv + 2
                && server.requests("/openapi-wireless/analytics/onKillProcess").size() > 0, 10_000));
        // The second request after the mark is the end, and it carries complete=0.
        String end = since("/openapi-wireless/statis/vv", vv).get(1);
        assertTrue(end, end.contains("&type=end&vid=v1001&sessionid=s-host&") && end.contains("&uid=u42&") && end.contains("&complete=0&"));
        String sent = since("/openapi-wireless/analytics/", events).toString();
        // The heartbeat is sent with a playtime of 0 first, and later with a playtime starting
        // with 7.
        assertTrue(sent, sent.contains("/playHeart?event=playHeart&guid=&userId=u42&vid=v1001&")
                && sent.contains("&current_playtime=0&") && sent.contains("&current_playtime=7"));
        assertTrue(sent, sent.contains("/adPlayStart?") && sent.contains("/adPlayEnd?") && sent.contains("&eventName=adstart&"));
        assertTrue(sent, sent.contains("&succStartP2p=") && sent.contains("/startSession?") && sent.contains("/endSession?"));
    }

    /** The host takes over VV begin and end: the library sends neither unless told, and its end closes the host's begin. */
    @Test
    public void sendByUserSwitches() {
        initPlayer();
        // With both switches false, a plain play and stop send no VV at all.
        player.setVVBeginIsSendByUser(false);
        player.setVVEndIsSendByUser(false);
        final int vv = count("/openapi-wireless/statis/vv");
        start("v1001", false);
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 11000, 20_000));
        player.stop();
        PlayerTestSupport.idleFor(1000);
        // The count is unchanged after playing past 11 s and stopping.
        assertEquals(vv, count("/openapi-wireless/statis/vv"));

        start("v1001", false);
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 11000, 20_000));
        // The host sends its own begin with its play code; setVVEndIsSendByUser(true) then lets
        // the library's stop send the end.
        player.sendVVBegin4Error("v1001", "-100");
        player.setVVEndIsSendByUser(true);
        player.stop();
        // Other tests' late sends may reach the shared server too: look for these two, in order.
        assertTrue(PlayerTestSupport.idleUntil(() -> since("/openapi-wireless/statis/vv", vv).toString()
                .matches(".*&type=begin&vid=v1001&playcode=-100&.*&type=end&vid=v1001&.*"), 10_000));
    }

    /** A failed load sends a VV begin with its play code; a VV that can't be sent is saved and sent first next time. */
    @Test
    public void errorBeginAndResendOfSavedVv() throws Exception {
        initPlayer();
        final int vv = count("/openapi-wireless/statis/vv");
        start("nosuch", true);
        // A vid the server does not know makes the load fail, and the begin carries 404 as its
        // play code.
        assertTrue(PlayerTestSupport.idleUntil(() -> count("/openapi-wireless/statis/vv") > vv, 10_000));
        String begin = since("/openapi-wireless/statis/vv", vv).get(0);
        assertTrue(begin, begin.contains("&type=begin&") && begin.contains("&playcode=404&"));

        int port;
        // Opens and closes a socket on port 0 to get a port with nothing listening on it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String domain = URLContainer.YOUKU_WIRELESS_STATIS_DOMAIN;
        // The statistics domain is a mutable static. It is restored in finally, so later tests
        // reach the shared server again.
        URLContainer.YOUKU_WIRELESS_STATIS_DOMAIN = "http://127.0.0.1:" + port + "/openapi-wireless/";
        VideoApiServer later = null;
        try {
            player.sendVVBegin4Error("v1002", "-1");   // nothing listens yet: saved
            // The failed send is written to the file named by DATANAME among the app's files.
            assertTrue(PlayerTestSupport.idleUntil(() -> activity.getFileStreamPath(StatisticsDataManager.DATANAME).exists(), 10_000));
            // A second server is started on the same port, so the sends can now arrive.
            later = VideoApiServer.start(port);
            player.sendVVBegin4Error("v1002", "-2");
            final VideoApiServer s = later;
            // Expects two requests: the saved -1 first, then the new -2.
            assertTrue(PlayerTestSupport.idleUntil(() -> s.requests("/openapi-wireless/statis/vv").size() == 2, 10_000));
            assertTrue(s.requests("/openapi-wireless/statis/vv").get(0).contains("&playcode=-1&"));
            assertTrue(s.requests("/openapi-wireless/statis/vv").get(1).contains("&playcode=-2&"));
        } finally {
            URLContainer.YOUKU_WIRELESS_STATIS_DOMAIN = domain;
            if (later != null) {
                // Stopped so that its port and threads do not outlive the test.
                later.stop();
            }
        }
    }
}

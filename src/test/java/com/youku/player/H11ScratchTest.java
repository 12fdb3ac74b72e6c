package com.youku.player;

import android.app.Activity;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.datasource.PlaylistListener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H11ScratchTest {
    private YoukuVideoPlayer player;

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    @Test
    public void preload() throws Exception {
        ShadowLog.stream = System.out;
        org.robolectric.shadows.ShadowBuild.setModel("NATIVE-P2P-BOX");
        java.lang.reflect.Field f = com.youku.player.base.utils.PlayerUACheckUtils.class.getDeclaredField("sPlayerDecodeConfig");
        f.setAccessible(true);
        f.set(null, null);
        android.app.Application app = PlayerTestSupport.init();
        boolean ok = PlayerTestSupport.idleUntil(() -> com.youku.player.base.utils.PlayerUACheckUtils.isStartPreload(), 10_000);
        System.out.println("XX p2p " + ok);
        Activity activity = PlayerTestSupport.activity();
        player = PlayerTestSupport.player(activity);
        final List<String> log = new ArrayList<String>();
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlayAdvert(false);
        player.setNeedAutoNext(true);
        player.setNeedPlaySerial(true);
        ArrayList<PlayItemBuilder> list = new ArrayList<PlayItemBuilder>();
        list.add(new PlayItemBuilder("s2001_1"));
        list.add(new PlayItemBuilder("s2001_2"));
        player.setDataSource(list, 0);
        player.play();
        PlayerTestSupport.idleUntil(() -> player.getSurfaceView() != null, 10_000);
        PlayerTestSupport.surfaceReady(player);
        ok = PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 0, 20_000);
        System.out.println("XX playing " + ok + " " + log);
        log.clear();
        ok = PlayerTestSupport.idleUntil(() -> log.toString().contains("onPlay,"), 90_000);
        System.out.println("XX next " + ok + " " + log);
        for (String r : PlayerTestSupport.server().requests("/")) System.out.println("XX req " + r.substring(0, Math.min(r.length(), 200)));
    }

    @Test
    public void paid() {
        ShadowLog.stream = System.out;
        PlayerTestSupport.init();
        YoukuVideoPlayer.setPlayerUsedPlayType(1);
        Activity activity = PlayerTestSupport.activity();
        player = PlayerTestSupport.player(activity);
        final List<String> log = new ArrayList<String>();
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlayAdvert(false);
        player.setDataSource(new PlayItemBuilder("v1003"));
        player.play();
        PlayerTestSupport.idleUntil(() -> player.getSurfaceView() != null, 10_000);
        PlayerTestSupport.surfaceReady(player);
        boolean ok = PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 0, 20_000);
        System.out.println("XX paid " + ok + " " + log + player.getDuration());
        log.clear();
        System.out.println("XX seek " + player.seekTo(100000));
        ok = PlayerTestSupport.idleUntil(() -> log.toString().contains("onPlayOver"), 40_000);
        System.out.println("XX paidend " + ok + " " + log + player.getCurrentPosition());
    }

    @Test
    public void series() {
        ShadowLog.stream = System.out;
        PlayerTestSupport.init();
        Activity activity = PlayerTestSupport.activity();
        player = PlayerTestSupport.player(activity);
        final List<String> log = new ArrayList<String>();
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlaylistListener(new PlaylistListener() {
            public void onPlaylistUpdated(ArrayList<PlayItemBuilder> items, boolean more, boolean b) { log.add("upd " + items.size() + " " + more + " " + b); }
            public void onLoadPlaylistFailed(int t, int c, String d) { log.add("fail " + t + c + d); }
        });
        player.setPlayAdvert(false);
        player.setPlayListTyep(com.youku.player.manager.datasource.DataSourceListener.normal);
        player.setDataSource(new PlayItemBuilder("s2001_5"));
        player.play();
        PlayerTestSupport.idleUntil(() -> player.getSurfaceView() != null, 10_000);
        PlayerTestSupport.surfaceReady(player);
        boolean ok = PlayerTestSupport.idleUntil(() -> log.toString().contains("upd 120"), 20_000);
        System.out.println("XX series " + ok + " " + log);
        player.requestVideoList();
        System.out.println("XX series " + ok + " " + log + PlayerTestSupport.server().requests("/shows"));
        log.clear();
        player.next();
        ok = PlayerTestSupport.idleUntil(() -> log.toString().contains("onPlay,"), 20_000);
        System.out.println("XX snext " + ok + " " + log + player.getVideoList().size());
    }
}

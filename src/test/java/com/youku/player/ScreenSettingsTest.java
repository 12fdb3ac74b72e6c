package com.youku.player;

import static org.junit.Assert.assertTrue;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youku.player.entity.PlayItemBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 13: screen settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenSettingsTest {

    private YoukuVideoPlayer player;
    private final List<String> log = new ArrayList<String>();

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    private void dump(String what) {
        SurfaceView v = player.getSurfaceView();
        ViewGroup screen = (ViewGroup) v.getParent();
        System.out.println("XX " + what + " screen " + screen.getWidth() + "x" + screen.getHeight() + " view " + v + " " + v.getWidth() + "x" + v.getHeight() + " keep " + v.getKeepScreenOn());
        for (int i = 0; i < screen.getChildCount(); i++) {
            View c = screen.getChildAt(i);
            System.out.println("XX   child " + c + (c instanceof ImageView ? " drawable " + ((ImageView) c).getDrawable() : ""));
        }
    }

    @Test
    public void screen() {
        org.robolectric.shadows.ShadowBuild.setModel("NATIVE-ENGINE-BOX");
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setSurfaceHolderCallback(PlayerTestSupport.recorder(SurfaceHolder.Callback.class, log));
        player.setWaterMark("watermark");
        player.setPlayerIsSmall(true);
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        boolean ok = PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && player.getCurrentPosition() > 3000, 20_000);
        dump("start");
        player.setPlayerScreenPercent(50);
        PlayerTestSupport.idleFor(300);
        dump("50");
        player.setPlayerScreenPercent(100, 2, 320, 240);
        PlayerTestSupport.idleFor(300);
        dump("100,4:3");
        player.setOnScreenKeep(false);
        PlayerTestSupport.idleFor(300);
        dump("keep false");
        player.setOnScreenKeep(true);
        PlayerTestSupport.idleFor(300);
        dump("keep true");
        System.out.println("XX " + log.stream().filter(s -> !s.startsWith("onProgress")).collect(java.util.stream.Collectors.toList()));
        System.out.println("XX " + PlayerTestSupport.server().requests("/"));
        player.setPlayerIsSmall(false);
        assertTrue(ok);
    }
}

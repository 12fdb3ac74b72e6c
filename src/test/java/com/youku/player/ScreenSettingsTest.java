/*
 * Plays one video on a real player and checks the screen view's layout and the watermark view. It
 * also checks the small-player flag in the play request, keep-screen-on on the playing BasePlayer,
 * and the surface callbacks of the system player. start initialises the library and builds the
 * player. play sets v1001 and waits until the advert is over and 12 s have played, so the surface
 * and sizes are settled before any check.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayerManager2;
import com.youku.player.player.BasePlayer;
import com.youku.player.widget.SystemVideoView;
import com.youku.player.widget.YoukuVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Screen settings: video size in the screen view, watermark, small player, keep screen on, surfaces. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenSettingsTest {

    private YoukuVideoPlayer player;

    @After
    public void tearDown() {
        if (player != null) {
            // Small-player mode is turned off while the player is still alive, before release.
            player.setPlayerIsSmall(false);
        }
        PlayerTestSupport.release(player);
    }

    private void start() {
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
    }

    private void play() {
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && player.getCurrentPosition() > 12000, 20_000));
    }

    @Test
    public void screenSettings() throws Exception {
        ShadowBuild.setModel("NATIVE-ENGINE-BOX");   // the engine reports the picture's size (470x320 here) on open
        start();
        player.setWaterMark("watermark");            // example/res/drawable/watermark.png, 64x24
        player.setPlayerIsSmall(true);
        play();
        SurfaceView view = player.getSurfaceView();
        ViewGroup screen = (ViewGroup) view.getParent();
        // The small player's screen is 320x414 here, and the sizes checked below are all worked
        // out within it.
        assertTrue(view instanceof YoukuVideoView && screen.getWidth() == 320 && screen.getHeight() == 414);
        List<String> asked = PlayerTestSupport.server().requests("/v3/common/h265/play?id=v1001&");
        assertTrue(asked.get(asked.size() - 1).contains("&is_fullscreen=0&"));   // the small player

        player.setPlayerScreenPercent(50);           // half the screen's width, the picture's shape
        PlayerTestSupport.idleFor(200);
        // Half of 320 gives a width of 160, and the 470x320 picture gives a height of 160*320/470
        // = 108.9, cut to 108. Centred, left is (320-160)/2 = 80 and top is (414-108)/2 = 153.
        assertEquals("80,153 160x108", bounds(view));
        player.setPlayerScreenPercent(50, 1, 320, 414);   // 16:9 in half of the given 320x414
        PlayerTestSupport.idleFor(200);
        // Mode 1 uses 16:9, so a width of 160 gives a height of 160*9/16 = 90 and a top of
        // (414-90)/2 = 162.
        assertEquals("80,162 160x90", bounds(view));

        ImageView mark = null;
        for (int i = 0; i < screen.getChildCount(); i++) {
            View c = screen.getChildAt(i);
            // Keeps the last visible ImageView child; if there is none, mark stays null and the
            // next line fails.
            mark = c instanceof ImageView && c.getVisibility() == View.VISIBLE ? (ImageView) c : mark;
        }
        Drawable d = mark.getDrawable();
        assertTrue(d.getIntrinsicWidth() == 64 && d.getIntrinsicHeight() == 24);

        // Reads the manager's private player field by reflection, to see the flag the playing
        // player actually holds.
        BasePlayer playing = (BasePlayer) field(PlayerManager2.getInstance(), "player");
        player.setOnScreenKeep(false);
        assertFalse(playing.getIsKeep());
        player.setOnScreenKeep(true);
        assertTrue(playing.getIsKeep());
    }

    /** The system player builds a surface view per video: the host's callback hears each, getSurfaceView follows. */
    @Test
    public void surfaceCallbackHearsEachSystemSurface() {
        start();
        List<String> surfaces = new ArrayList<String>();
        player.setSurfaceHolderCallback(PlayerTestSupport.recorder(SurfaceHolder.Callback.class, surfaces));
        play();
        SurfaceView film = player.getSurfaceView();
        assertTrue(film instanceof SystemVideoView);
        // the advert's surface (when adverts play), then the film's: created, changed
        int n = surfaces.size();
        // The recorder logs each call with the holder's toString, so these entries match the
        // film's holder. The last two are its created and changed calls, with the 0, 1280, 720
        // that surfaceReady sends.
        assertEquals("surfaceCreated [" + film.getHolder() + "]", surfaces.get(n - 2));
        assertEquals("surfaceChanged [" + film.getHolder() + ", 0, 1280, 720]", surfaces.get(n - 1));
    }

    private static String bounds(View v) {
        // Gives "left,top WxH", as in "80,153 160x108".
        return v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

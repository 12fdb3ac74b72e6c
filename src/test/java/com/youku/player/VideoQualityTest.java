/*
 * Tests ApiManager's quality queries and changes against a player screen and its
 * mediaPlayerDelegate. It first checks that a change is refused before any video plays. It then
 * plays v1001 with preferred definition 3 and waits for the decoder's surface and the video info.
 * Next it checks the offered qualities and that changes return 0 when refused and 1 when accepted.
 * Finally it swaps in video info with only standard definition, and checks that an activity that
 * is not a player screen gives ClassCastException.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfo;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.ui.interf.IBaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Video quality through ApiManager on a player screen that plays a video from the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoQualityTest {

	/**
	 * An empty concrete subclass that Robolectric can build. The test relies on IBaseActivity
	 * setting up mediaPlayerDelegate and its videoPlayer during setup().
	 */
	public static class PlayerScreen extends IBaseActivity {
	}

	private YoukuVideoPlayer player;

	@After
	public void tearDown() {
		PlayerTestSupport.release(player);
	}

	@Test
	public void qualitiesOfPlayingVideoAndChange() {
		PlayerTestSupport.init();
		ApiManager api = ApiManager.getInstance();
		final PlayerScreen screen = Robolectric.buildActivity(PlayerScreen.class).setup().get();
		player = screen.mediaPlayerDelegate.videoPlayer;
		try {
			// With no video info yet, a change request throws IllegalArgumentException instead of
			// returning a code.
			api.changeVideoQuality(VideoQuality.HIGHT, screen);
			fail("no video plays yet");
		} catch (IllegalArgumentException expected) {
		}

		player.setPlayAdvert(false);
		// Set before setDataSource and play; the value 3 is what getCurrentDefinition must still
		// report after the refused 1080p change.
		player.setPreferDefinition(3);
		player.setDataSource(new PlayItemBuilder("v1001"));
		final SurfaceView initial = player.getSurfaceView();
		player.play();
		// the decoder's own view takes the place of the screen's first one
		PlayerTestSupport.idleUntil(() -> player.getSurfaceView() != initial, 10_000);
		PlayerTestSupport.surfaceReady(player);
		assertTrue(PlayerTestSupport.idleUntil(() -> screen.mediaPlayerDelegate.videoInfo != null, 20_000));

		// v1001 plays as m3u8 streams: 1080p is offered only for segment lists
		assertEquals(Arrays.asList(VideoQuality.SUPER, VideoQuality.HIGHT, VideoQuality.STANDARD),
				api.getSupportedVideoQuality(screen));
		// An unsupported quality returns 0 and leaves the current definition as it was.
		assertEquals(0, api.changeVideoQuality(VideoQuality.P1080, screen));
		assertEquals(3, player.getCurrentDefinition());
		// An accepted change returns 1 at once, but the definition changes only later, hence the
		// wait for 2.
		assertEquals(1, api.changeVideoQuality(VideoQuality.HIGHT, screen));
		assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentDefinition() == 2, 10_000));

		// another video, in standard definition only, now plays on the screen: its qualities count, not the last one's
		VideoInfo sdOnly = JSON.parseObject("{\"results\":{\"m3u8_flv\":[{\"url\":\"sd.m3u8\"}]}}", VideoInfo.class);
		// Replacing videoInfo directly shows that changeVideoQuality reads the screen's current
		// info each time, so HIGHT is now refused with 0.
		screen.mediaPlayerDelegate.videoInfo = new VideoUrlInfo(sdOnly);
		assertEquals(0, api.changeVideoQuality(VideoQuality.HIGHT, screen));

		// A plain activity is not an IBaseActivity, so both ApiManager calls fail on the cast.
		Activity other = PlayerTestSupport.activity();
		try {
			api.getSupportedVideoQuality(other);
			fail("not a player screen");
		} catch (ClassCastException expected) {
		}
		try {
			api.changeVideoQuality(VideoQuality.STANDARD, other);
			fail("not a player screen");
		} catch (ClassCastException expected) {
		}
	}
}

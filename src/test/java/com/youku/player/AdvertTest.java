/*
 * Each test builds a player through start(), on the engine or on MediaPlayer, with its monitor
 * writing call names into log. It then plays a video and checks what the screen shows, the order
 * of the monitor's calls and the requests the server logged. The server's log outlives a single
 * test, so start() records its size and requests() looks only at later entries. advertEnds() and
 * calls() filter those requests and log entries, and shown() and find() search the activity's
 * content views. tearDown restores the advert setting and the static isSupportYoukuPlayerInit
 * flag.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.player.statis.advert.CookieCallback;
import com.youku.player.widget.PauseAdvertView;
import com.youku.player.widget.VideoAdvertView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.VideoApiServer;

/** Video adverts (pre-roll, true-view skip, mid-roll, tracking, cookies) and pause adverts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdvertTest {

    private final VideoApiServer server = PlayerTestSupport.server();
    /**
     * Filled by the recorder with entries such as "onAdvertPlay [ADVERT_PRE, AD_SHOW_START]".
     */
    private final List<String> log = new ArrayList<String>();
    private Activity activity;
    private YoukuVideoPlayer player;
    /**
     * Size of the server's request log when start() ran; requests() skips everything before it.
     */
    private int seen;

    @After
    public void tearDown() {
        if (player != null) {
            // Tests may turn adverts off, so they are turned back on before the player is
            // released.
            player.setPlayAdvert(true);
        }
        PlayerTestSupport.release(player);
        PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
    }

    /** A player on the native engine (decode type 1) or on Android's MediaPlayer, its monitor logging to log. */
    private void start(boolean engine) {
        // Taken before init(), so requests made during initialisation count as this test's.
        seen = server.requests("/").size();
        PlayerTestSupport.init();
        if (engine) {
            ReleaseConfig.PLAYER_DECODE_TYPE_VALUE = 1;
        }
        // Forced false after init(), whatever initialisation left in the static flag.
        PlayerUACheckUtils.isSupportYoukuPlayerInit = false;
        activity = PlayerTestSupport.activity();
        player = PlayerTestSupport.player(activity);
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
    }

    private void play(String vid, boolean adverts) {
        player.setPlayAdvert(adverts);
        player.setDataSource(new PlayItemBuilder(vid));
        player.play();
    }

    /** The server's requests since start() whose paths start with prefix. */
    private List<String> requests(String prefix) {
        List<String> all = server.requests("/"), out = new ArrayList<String>();
        // Keeps only GET requests made since start(): requests("/adv?vid=v1004") matches "GET
        // /adv?vid=v1004&..." but not the same path requested before start().
        for (String r : all.subList(seen, all.size())) {
            if (r.startsWith("GET " + prefix)) out.add(r);
        }
        return out;
    }

    /** The advert ends sent to the statistics, as "ie=ID&endtype=N". */
    private List<String> advertEnds() {
        List<String> out = new ArrayList<String>();
        for (String r : requests("/openapi-wireless/analytics/custom")) {
            // From "...ie=ad101&...&endtype=1..." the two replaceAll calls keep "ie=ad101" and
            // "&endtype=1", giving "ie=ad101&endtype=1". Only one endtype digit is kept, and a
            // request lacking either field leaves its whole text in the result.
            if (r.contains("eventName=adend")) out.add(r.replaceAll(".*(ie=ad\\d+).*", "$1") + r.replaceAll(".*(&endtype=\\d).*", "$1"));
        }
        return out;
    }

    /** The monitor's calls that match regex, in order. */
    private List<String> calls(String regex) {
        List<String> out = new ArrayList<String>();
        for (String s : log) {
            // matches() needs the whole entry to fit the regex, not just a part of it.
            if (s.matches(regex)) out.add(s);
        }
        return out;
    }

    /** Whether the screen shows a view of type (YoukuScreenView adds its overlays once it holds a video view). */
    private boolean shown(Class<? extends View> type) {
        View v = find((ViewGroup) activity.findViewById(android.R.id.content), type);
        // A missing view, or one that is GONE or INVISIBLE, counts as not shown.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Searches depth first in child order: a child of the type is returned before any of
            // its descendants, and the first match anywhere wins.
            T found = type.isInstance(v) ? type.cast(v) : v instanceof ViewGroup ? find((ViewGroup) v, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Waits, past the start of the video, until the mid-roll fetched three minutes ahead of 185 s is on disk. */
    private void awaitMidRollFetched() {
        final File midRoll = new File(AppContext.getContext().getCacheDir(), "v1004_0_midadv.m3u8");
        // Waits for the cached mid-roll playlist to be non-empty, then expects exactly one advert
        // request for v1004 since start().
        assertTrue(PlayerTestSupport.idleUntil(() -> midRoll.length() > 0, 20_000));
        assertEquals(1, requests("/adv?vid=v1004").size());
        // A short idle after the fetch, before the caller seeks.
        PlayerTestSupport.idleFor(500);
    }

    @Test
    public void preRollIsSkippedThenTheVideoAndItsMidRollPlayWithTrackingAndCookies() {
        start(true);
        player.setUserCookie("uid=7");
        // The host's cookie is fixed at adsid=host1; updates from the library are ignored.
        player.setAdPlayRequestCookie(new CookieCallback() {
            @Override
            public void updateAdCookie(String newCookie) {
            }

            @Override
            public String getAdCookie() {
                return "adsid=host1";
            }
        });
        play("v1004", true);

        assertTrue(PlayerTestSupport.idleUntil(() -> player.isAdvertInPlayback() && shown(VideoAdvertView.class), 20_000));
        assertTrue(player.isTrueViewAdvert());
        // The advert cannot be closed at first; closing becomes possible only after the skip
        // delay.
        assertFalse(player.canCloseTrueViewAdvert());
        // ad101 may be skipped after 5 s of it.
        assertTrue(PlayerTestSupport.idleUntil(player::canCloseTrueViewAdvert, 20_000));
        assertTrue(player.closeTrueViewAdvert());
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && player.getCurrentPosition() > 0, 20_000));
        assertFalse(shown(VideoAdvertView.class));
        // One mid-roll point, at 185 s.
        assertEquals(Arrays.asList(185f), player.getMidPointsInfo());

        awaitMidRollFetched();
        // 180 000 ms is 5 s before the 185 s point, so the film reaches the break shortly after
        // the seek.
        player.seekTo(180_000);
        assertTrue(PlayerTestSupport.idleUntil(player::isAdvertInPlayback, 20_000));
        // While the mid-roll plays, getDuration() reports the advert's 10 000 ms, not the film's.
        assertEquals(10_000, player.getDuration());
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback(), 30_000));
        // A position past 186 000 ms means the film resumed beyond the 185 s break.
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 186_000, 10_000));
        assertEquals(Arrays.asList("onAdvertPlay [ADVERT_PRE, AD_SHOW_START]", "onAdvertPlay [ADVERT_PRE, AD_SHOW_COMPLETE]",
                "onMidAdvertWillPlay", "onAdvertPlay [ADVERT_MID, AD_SHOW_START]", "onAdvertPlay [ADVERT_MID, AD_SHOW_COMPLETE]"),
                calls("on(Mid)?Advert.*"));

        assertTrue(PlayerTestSupport.idleUntil(() -> requests("/track/ad?ad=ad201").size() == 3, 10_000));
        String tracked = requests("/track/ad").toString();
        // ad101 carries at=1 and is skipped after 5 s; ad201 carries at=3 with half and over
        // events, over the three ad201 requests awaited above.
        assertTrue(tracked, tracked.contains("ad=ad101&vid=v1004&at=1") && tracked.contains("ev=skip&ve=5"));
        assertTrue(tracked, tracked.contains("ad=ad201&vid=v1004&at=3") && tracked.contains("ev=half") && tracked.contains("ev=over"));
        // Track4AD's timings go to the statistics with each advert's end: ad101 skipped (1), ad201 played out (2).
        assertTrue(PlayerTestSupport.idleUntil(() -> advertEnds().size() == 2, 10_000));
        assertEquals(Arrays.asList("ie=ad101&endtype=1", "ie=ad201&endtype=2"), advertEnds());
        // The host's advert cookie and the user cookie go with the play info (pre-roll) and mid-roll requests.
        assertTrue(server.cookies("/v3/common/h265/play").contains("/v3/common/h265/play uid=7;adsid=host1"));
        assertTrue(server.cookies("/adv").contains("/adv uid=7;adsid=host1"));
    }

    /** A skippable first advert that comes without skip tracking: the skip is still sent without a crash. */
    @Test
    public void skippableAdvertWithoutSkipTrackingCanBeSkipped() {
        start(false);
        // A hand-built pre-roll whose SKIP block has only its time and two texts, with no tracking
        // entry.
        AdInfo noSkipTracking = JSON.parseObject("{\"VAL\":[{\"AT\":1,\"AL\":15,\"RS\":\"" + server.getBaseUrl()
                + "ad/ad101.m3u8\",\"EM\":{\"SKIP\":{\"T\":5,\"TX1\":\"skip after 5 s\",\"TX2\":\"press OK\"}}}]}", AdInfo.class);
        AdvertManager.getInstance().initOADInfo(noSkipTracking);
        assertTrue(AdvertManager.getInstance().isTrueViewAdvert());
        AdvertManager.getInstance().sendExposeSkipAdvert();
        // Initialising again after the skip was sent must still give a true-view advert.
        AdvertManager.getInstance().initOADInfo(noSkipTracking);
        assertTrue(AdvertManager.getInstance().isTrueViewAdvert());
    }

    @Test
    public void onMediaPlayerTheAdvertsPlayOnTheirOwnPlayerAndTheVideoResumesAfterTheMidRoll() {
        start(false);
        play("v1004", true);
        assertTrue(PlayerTestSupport.idleUntil(player::isAdvertInPlayback, 20_000));
        // On MediaPlayer, the pre-roll's own player reports 15 000 ms.
        assertEquals(15_000, player.getDuration());
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && player.getCurrentPosition() > 0, 40_000));
        awaitMidRollFetched();
        player.seekTo(180_000);
        assertTrue(PlayerTestSupport.idleUntil(player::isAdvertInPlayback, 20_000));
        assertEquals(10_000, player.getDuration());
        assertTrue(PlayerTestSupport.idleUntil(() -> !player.isAdvertInPlayback() && player.getCurrentPosition() >= 185_000, 30_000));
        // Each advert is fetched as its own playlist, by ids=ad101 and by ids=ad201.
        assertTrue(requests("/ad/").containsAll(Arrays.asList("GET /ad/all.m3u8?ids=ad101", "GET /ad/all.m3u8?ids=ad201")));
    }

    @Test
    public void withAdvertsOffTheVideoPlaysThroughItsBreakWithoutAdverts() {
        start(true);
        play("v1004", false);
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 0, 20_000));
        assertFalse(player.isAdvertInPlayback());
        awaitMidRollFetched();
        // 183 000 ms is 2 s before the break. The wait ends at 187 000 ms or as soon as an advert
        // starts, and the next line rejects the latter.
        player.seekTo(183_000);
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 187_000 || player.isAdvertInPlayback(), 20_000));
        assertFalse(player.isAdvertInPlayback());
        // The mid-roll tip still comes, as the code sends it; no advert plays or starts.
        assertEquals(new ArrayList<String>(), calls("on(Mid)?Advert(?!WillPlay).*"));
        assertEquals(new ArrayList<String>(), requests("/track/ad"));
    }

    @Test
    public void pauseShowsTheServersAdvertThenAGivenOneUntilClosed() {
        start(false);
        play("v1001", false);
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 1000, 20_000));
        // Cleared once playback has started, so only pause-advert calls are left for the order
        // check below.
        log.clear();
        player.pause();
        PauseAdvertView view = find((ViewGroup) activity.findViewById(android.R.id.content), PauseAdvertView.class);
        ImageView image = find(view, ImageView.class);
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("onShowPauseAdvert"), 10_000));
        assertEquals(View.VISIBLE, view.getVisibility());
        // The bitmap of the server's advert is 400 pixels wide.
        assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(1, requests("/adv?vid=v1001").size());
        // Exactly one pause-advert request for v1001, and it carries position=10.
        assertTrue(requests("/adv?vid=v1001").get(0).contains("position=10"));

        player.setPauseAdvertShow(false);
        PlayerTestSupport.idleFor(100);
        assertEquals(View.GONE, view.getVisibility());
        player.setPauseAdvertShow(true);
        PlayerTestSupport.idleFor(100);
        assertEquals(View.VISIBLE, view.getVisibility());
        player.closePauseAdvert();
        assertEquals(View.GONE, view.getVisibility());

        AdInfo given = JSON.parseObject("{\"VAL\":[{\"AT\":2,\"RS\":\"" + server.getBaseUrl() + "img/given.png?w=200&h=100\"}]}", AdInfo.class);
        // Width 300 and height 150 set the image view's layout, while the bitmap keeps the 200
        // given in the image URL.
        player.setPauseAdvertShowData(given, null, 300, 150, true);
        assertTrue(PlayerTestSupport.idleUntil(() -> view.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(300, image.getLayoutParams().width);
        // Show from the server, dismiss on setPauseAdvertShow(false), show on true, dismiss on
        // close, then show for the given advert.
        assertEquals(Arrays.asList("onShowPauseAdvert", "onDismissPauseAdvert", "onShowPauseAdvert", "onDismissPauseAdvert",
                "onShowPauseAdvert"), calls("on\\w+PauseAdvert"));
        // Two ad301 tracking requests are awaited, for start and over.
        assertTrue(PlayerTestSupport.idleUntil(() -> requests("/track/ad?ad=ad301&vid=v1001").size() == 2, 10_000));
        String tracked = requests("/track/ad?ad=ad301&vid=v1001").toString();
        assertTrue(tracked, tracked.contains("ev=start") && tracked.contains("ev=over"));
    }
}

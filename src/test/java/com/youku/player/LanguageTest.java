/*
 * Plays v1001 with language yueyu preferred, then changes to guoyu while playing. It checks the
 * per-language stream requests on the test server and the language and cl parameters of the play
 * request. Counts per language path are taken before play because the server's request log is
 * shared. The second test checks LanguageBean equality and hashing on its own.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Audio languages of a playing video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanguageTest {

    private YoukuVideoPlayer player;

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    @Test
    public void playsPreferredLanguageThenChangesAtSamePosition() {
        PlayerTestSupport.init();
        player = PlayerTestSupport.player(PlayerTestSupport.activity());
        final List<String> log = new ArrayList<String>();
        player.setPlayerMonitor(PlayerTestSupport.recorder(PlayerMonitor.class, log));
        player.setPlayAdvert(false);
        final int yue = count("/media/v1001/yueyu/");
        final int guo = count("/media/v1001/guoyu/");
        player.setDataSource(new PlayItemBuilder("v1001"));
        // Before the play info is loaded there is no language yet.
        assertNull(player.getCurrentLanguage());
        // Set after setDataSource but before play, and it still takes effect for this play.
        player.setPreferLangCode("yueyu");
        player.play();
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 11000, 20_000));
        assertEquals("yueyu", player.getCurrentLanguage().langcode);
        List<String> langs = new ArrayList<String>();
        for (VideoInfo.LanguageBean b : player.getLanguages()) {
            langs.add(b.langcode + " " + b.lang);
        }
        // Both languages are offered with guoyu first, so index 0 below is guoyu.
        assertEquals("[guoyu 国语, yueyu 粤语]", langs.toString());
        assertEquals(yue + 1, count("/media/v1001/yueyu/"));
        // Only the preferred language's stream was fetched; the guoyu count is unchanged.
        assertEquals(guo, count("/media/v1001/guoyu/"));
        assertTrue(lastPlayRequest().contains("language=yueyu&cl=0"));

        final int before = player.getCurrentPosition();
        log.clear();
        player.changeLanguage(player.getLanguages().get(0));
        // [0] comes at the start of the change and [1] when it is done, and play must pass its
        // earlier position.
        assertTrue(PlayerTestSupport.idleUntil(() -> log.contains("onLanguageChanged [1]") && player.getCurrentPosition() > before, 10_000));
        assertEquals("guoyu", player.getCurrentLanguage().langcode);
        assertEquals("onLanguageChanged [0]", log.get(0));
        assertEquals(guo + 1, count("/media/v1001/guoyu/"));
        // The new play request asks for guoyu, and its cl value has gone from 0 to 1.
        assertTrue(lastPlayRequest().contains("language=guoyu&cl=1"));
        // Playback goes on from where it was.
        for (String e : log) {
            if (e.startsWith("onProgressUpdated")) {
                // 19 is the length of "onProgressUpdated [", so this parses the position before
                // the comma.
                assertTrue(e, Integer.parseInt(e.substring(19, e.indexOf(','))) >= before);
            }
        }
    }

    /** A language that comes without a code still compares and hashes, as a list or set of languages needs. */
    @Test
    public void languageWithoutCodeComparesAndHashes() {
        VideoInfo.LanguageBean none = new VideoInfo.LanguageBean();
        VideoInfo.LanguageBean guoyu = new VideoInfo.LanguageBean();
        guoyu.langcode = "guoyu";
        // Two beans that were never given a code are equal.
        assertEquals(new VideoInfo.LanguageBean(), none);
        assertFalse(none.equals(guoyu) || guoyu.equals(none));
        // The two codeless beans count as one, so the set holds 2.
        assertEquals(2, new HashSet<VideoInfo.LanguageBean>(Arrays.asList(none, guoyu, new VideoInfo.LanguageBean())).size());
    }

    private static int count(String path) {
        return PlayerTestSupport.server().requests(path).size();
    }

    private static String lastPlayRequest() {
        List<String> asked = PlayerTestSupport.server().requests("/v3/common/h265/play");
        return asked.get(asked.size() - 1);
    }
}

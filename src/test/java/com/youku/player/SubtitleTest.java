/*
 * Tests subtitles end to end through the player, and the parser on its own. The first test plays
 * v1001 with adverts off and subtitles on and finds the SubtitleView in the window. It then checks
 * the offered languages, picks English with a big yellow style and seeks until a known line shows
 * and then clears. After that it checks that a quality switch fetches the English file again and
 * that turning subtitles off hides the view. The second test feeds hand-built JSON cues to
 * SubtitleParser and looks up lines by position in milliseconds.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.youku.player.base.parser.SubtitleParser;
import com.youku.player.base.utils.SubtitleUtils;
import com.youku.player.entity.Attachment;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.Subtitle;
import com.youku.player.widget.SubtitleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Subtitles of a playing video, fetched, parsed and shown in step with playback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubtitleTest {

    /**
     * Kept in a field so tearDown releases it even when an assertion fails halfway; it stays null
     * in parserFindsLineForPosition, so tearDown then gets null.
     */
    private YoukuVideoPlayer player;

    @After
    public void tearDown() {
        PlayerTestSupport.release(player);
    }

    @Test
    public void showsChosenSubtitleInStepWithPlayback() {
        PlayerTestSupport.init();
        Activity activity = PlayerTestSupport.activity();
        player = PlayerTestSupport.player(activity);
        player.setPlayAdvert(false);
        player.setSubtitleEnable(true);
        player.setDataSource(new PlayItemBuilder("v1001"));
        player.play();
        // The wait's result is asserted, so the test stops here unless playback passes 10000 ms
        // within the 20000 ms limit.
        assertTrue(PlayerTestSupport.idleUntil(() -> player.getCurrentPosition() > 10000, 20_000));
        // Looked up only after playback has started; if no SubtitleView is in the tree, find gives
        // null and the later checks fail on it.
        final SubtitleView view = find(activity.getWindow().getDecorView());

        List<String> langs = new ArrayList<String>();
        for (Attachment a : player.getSubtitleLang()) {
            // Each entry becomes "type lang", so the string compare checks the order of the
            // languages as well as their content.
            langs.add(a.type + " " + a.lang);
        }
        assertEquals("[subtitle chs, subtitle en]", langs.toString());
        // Baseline count taken before English is chosen, so the later check counts only the
        // fetches that follow from here.
        final int en = PlayerTestSupport.server().requests("/subtitle/v1001/en.json").size();
        player.setSubtitleLang("en");
        player.setSubtitleSize(Subtitle.Size.BIG);
        player.setSubtitleColor(Subtitle.Color.YELLOW);
        // Position in milliseconds; the next wait only needs the known line to appear within 10 s
        // of this seek.
        player.seekTo(64000);
        assertTrue(PlayerTestSupport.idleUntil(() -> "Here comes the storm.".equals(view.getTitleStr()), 10_000));
        assertEquals(View.VISIBLE, view.getVisibility());
        // Subtitle.Size.BIG is expected to map to the largest font index and Subtitle.Color.YELLOW
        // to the view's yellow constant.
        assertEquals(SubtitleView.FONT_SIZE_INDEX_MAX, view.getFontSizeIndex());
        assertEquals(SubtitleView.FONT_COLOR_YELLOW, view.getFontColor());
        // Between cues the view keeps its visibility but its text becomes the empty string.
        assertTrue(PlayerTestSupport.idleUntil(() -> "".equals(view.getTitleStr()), 10_000));

        // A quality switch restarts the video; the chosen subtitle comes back with it.
        player.changeDefinition(1);
        // The equality needs exactly two new fetches since the baseline, which covers choosing
        // English and the restart; a third fetch would also fail it.
        assertTrue(PlayerTestSupport.idleUntil(() -> PlayerTestSupport.server().requests("/subtitle/v1001/en.json").size() == en + 2
                && view.getVisibility() == View.VISIBLE, 10_000));

        player.setSubtitleEnable(false);
        // Turning subtitles off must give GONE, not INVISIBLE.
        assertTrue(PlayerTestSupport.idleUntil(() -> view.getVisibility() == View.GONE, 2_000));
    }

    @Test
    public void parserFindsLineForPosition() {
        SubtitleParser parser = new SubtitleParser();
        // Times come both with milliseconds and without them ("00:01:05"), so both forms must
        // parse.
        parser.parserSubtitle("{\"version\":\"1\",\"results\":[" + cue("00:00:01.000", "00:00:04.000", "one") + ","
                + cue("00:00:04.000", "00:00:06.500", "two") + "," + cue("00:01:05", "00:01:10", "three") + "]}");
        // A position equal to a cue's start already counts as inside it.
        assertEquals("one", parser.getSubtitleString(1000));
        // The second both ends one line and starts the next: the current line shows, then the next.
        assertEquals("one", parser.getSubtitleString(4200));
        assertEquals("two", parser.getSubtitleString(4900));
        assertEquals("two", parser.getSubtitleString(6999));
        // 30000 ms falls between the second cue and the third, which starts at 65000 ms, so there
        // is no line.
        assertEquals("", parser.getSubtitleString(30000));
        // 66000 ms lies in the 65 to 70 s cue, whose times carry no milliseconds.
        assertEquals("three", parser.getSubtitleString(66000));
        // Going back to an earlier position still finds the first line, so lookups are not limited
        // to moving forward.
        assertEquals("one", parser.getSubtitleString(2000));

        // A null input leaves the cues parsed before in place.
        parser.parserSubtitle(null);
        assertEquals("one", parser.getSubtitleString(2000));
        // Text that is not JSON clears the cues, so every position then gives "".
        parser.parserSubtitle("not json");
        assertEquals("", parser.getSubtitleString(2000));
    }

    private static String cue(String start, String end, String text) {
        // The text goes through SubtitleUtils.encode; the asserts expect plain text back, so the
        // parser turns it back.
        return "{\"start\":\"" + start + "\",\"end\":\"" + end + "\",\"text\":\"" + SubtitleUtils.encode(text) + "\"}";
    }

    /**
     * Depth-first search of the view tree. It gives the first SubtitleView in child order, or null
     * if there is none.
     */
    private static SubtitleView find(View v) {
        if (v instanceof SubtitleView) {
            return (SubtitleView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SubtitleView s = find(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }
}

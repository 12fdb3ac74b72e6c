/*
 * Runs the SoUpdateManager update against the test server. startSoUpdate asks about a version, the
 * listener is asked whether to download, and onComfirm(true) accepts. Download, unzip and load are
 * then reported through the recorded YoukuLibLoadListener. The final check reads this process's
 * memory map to see that the libraries were loaded from the app's files directory.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.youku.player.base.solib.SoUpdateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The player library update, from the version question to the loaded libraries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryUpdateTest {

    @After
    public void tearDown() {
        PlayerTestSupport.release(null);
    }

    @Test
    public void downloadsChecksUnzipsAndLoadsLibraries() throws Exception {
        Application app = PlayerTestSupport.init();
        final List<String> log = new ArrayList<String>();
        SoUpdateManager manager = SoUpdateManager.getInstance();
        manager.initSoLoadListener(PlayerTestSupport.recorder(YoukuLibLoadListener.class, log));
        manager.startSoUpdate();
        // Waits for the first callback, which is the download question.
        assertTrue(PlayerTestSupport.idleUntil(() -> !log.isEmpty(), 10_000));
        assertTrue("the server offers the library zip (built with gcc)", log.contains("onAskForDownload [true]"));

        manager.onComfirm(true);
        // Waits until the last entry is the load result.
        assertTrue(PlayerTestSupport.idleUntil(() -> log.get(log.size() - 1).startsWith("onLoadResult"), 10_000));
        assertEquals("onLoadResult [true]", log.get(log.size() - 1));
        assertEquals("onDownloadComplete", log.get(log.size() - 2));
        // Entry 0 is the question, so the first progress report comes right after it.
        assertTrue(log.get(1).startsWith("onProgressUpdate"));
        String loaded = new String(Files.readAllBytes(Paths.get("/proc/self/maps")), StandardCharsets.UTF_8);
        for (String lib : new String[] {"libmath_codecs.so", "libsmartlangdet.so", "libstream_ghost.so"}) {
            // The canonical path is used because the map lists resolved file paths.
            assertTrue(lib, loaded.contains(new File(app.getFilesDir(), "solib/" + lib).getCanonicalPath()));
        }
        // The zip was downloaded only once.
        assertEquals(1, PlayerTestSupport.server().requests("/lib/").size());
    }
}

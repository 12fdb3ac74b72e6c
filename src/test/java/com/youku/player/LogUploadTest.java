/*
 * Checks the log file written at init, and the upload of saved records between startUploadLog and
 * stopUploadLog. Initialization runs with the test server as API host. After that, one upload is
 * expected on start and one on sendGleanInfo, and none after stop. Upload counts are taken
 * relative to before because the server's request log is shared.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.SubtitleUtils;
import com.youku.player.manager.GleanManager;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.Site;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.server.VideoApiServer;

/** The log directory, and LG's records sent to the upload address from startUploadLog to stopUploadLog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadTest {

    @After
    public void tearDown() {
        // Stops uploading so that later tests send nothing.
        YoukuVideoPlayer.stopUploadLog(RuntimeEnvironment.getApplication());
        LG.initLogger(LG.TAG, false, false);
        PlayerTestSupport.release(null);
    }

    @Test
    public void savesLogAndUploadsRecordsUntilStopped() throws Exception {
        final VideoApiServer server = PlayerTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // not initialised yet: nothing to upload, and no throw
        YoukuVideoPlayer.startUploadLog(app);
        YoukuVideoPlayer.stopUploadLog(app);
        ReleaseConfig.setApiHost(server.getBaseUrl());
        YoukuVideoPlayer.initialization(app, new PlayDataParams(app, new Site("1"), "30", "LogTest"), true, false, true);
        // Waits for the background decode config, so init has finished; the result is not
        // asserted.
        PlayerTestSupport.idleUntil(() -> PlayerSettings.getPlayerUA(app).length() > 0, 10_000);

        File[] logs = new File(Environment.getExternalStorageDirectory(), LG.TAG + "log").listFiles();
        // Exactly one log file is in the directory.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("initialization success end."));

        LG.saveRecord(LG.PLAYER_PLAY_URL, server.getBaseUrl() + "media/v1001/hd2.m3u8");
        final int before = server.requests("/uploadlog/upload/").size();
        YoukuVideoPlayer.startUploadLog(app);
        // Starting the upload sends one request.
        assertTrue(PlayerTestSupport.idleUntil(() -> server.requests("/uploadlog/upload/").size() == before + 1, 10_000));
        GleanManager.sendGleanInfo(); // as at a VV end
        // A second request is sent while upload is on.
        assertTrue(PlayerTestSupport.idleUntil(() -> server.requests("/uploadlog/upload/").size() == before + 2, 10_000));
        YoukuVideoPlayer.stopUploadLog(app);
        GleanManager.sendGleanInfo(); // within the day: not sent
        // The condition is never true, so this just runs the looper for 500 ms to let any late
        // upload arrive.
        PlayerTestSupport.idleUntil(() -> false, 500);

        List<String> uploads = server.requests("/uploadlog/upload/");
        assertEquals(before + 2, uploads.size());
        String last = uploads.get(uploads.size() - 1);
        // The recorded request starts with the method and path, and the body follows the next
        // space.
        assertTrue(last.startsWith("POST /uploadlog/upload/ "));
        // The space after the path is searched for from index 5, past "POST ", and the decoded
        // body holds the saved record as key=value.
        assertTrue(SubtitleUtils.decode(last.substring(last.indexOf(' ', 5) + 1)).contains(LG.PLAYER_PLAY_URL + "=" + server.getBaseUrl() + "media/v1001/hd2.m3u8"));
    }
}

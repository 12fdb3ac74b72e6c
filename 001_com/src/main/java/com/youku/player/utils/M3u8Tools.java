package com.youku.player.utils;

import android.os.Environment;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.StringUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class M3u8Tools {

    private static final String M3U8_HEAD = "#EXTM3U";

    private static final String M3U8_INF_HEAD = "#EXTINF:";

    private static final String HTTP_PREFIX = "http://";

    private static final String HTTPS_PREFIX = "https://";

    private static final String M3U8_POSTFIX = ".m3u8";

    /**
     * Returns null for an empty URL or a failed fetch, parse or write. If the playlist's segments
     * are already absolute http or https URLs, the list comes back empty and the original URL is
     * returned.
     * Otherwise a rewritten copy is saved under external storage as "<millis>.m3u8" and its path
     * is returned.
     */
    public static String createLocalM3u8Uri(String m3u8_url) {
        // Build a local copy of the m3u8 playlist.
        if (m3u8_url == null || "".equals(m3u8_url)) {
            return null;
        }

        List<String> contentList = new ArrayList<String>();
        // Resolve m3u8 content.
        if (!m3u8Parser(m3u8_url, contentList)) {
            return null;
        }

        if (contentList.size() > 0) {
            // Generate local m3u8 local file. 本地文件名使用当前时间。
            String saveDir = Environment.getExternalStorageDirectory() + "/Android/data/m3u8/";
            File file = createM3u8File(saveDir, System.currentTimeMillis() + ".m3u8", contentList);
            return file != null ? file.getAbsolutePath() : null;
        } else {
            return m3u8_url;
        }
    }

    /**
     * Parse m3u8 file url and collect its lines, turning relative ts urls into
     * absolute ones. If the ts urls are already absolute, the list is cleared.
     */
    private static boolean m3u8Parser(String m3u8_url, List<String> lines) {
        // Get the content of m3u8 URL.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet getMethod = new HttpGet(m3u8_url);
        HttpResponse response = null;
        try {
            response = httpClient.execute(getMethod);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean nextIsSegment = false;
        BufferedReader reader = null;
        try {
            // Parse response content.
            if (response != null) {
                InputStream in = response.getEntity().getContent();
                reader = new BufferedReader(new InputStreamReader(in));
                // Relative segment lines are resolved against the playlist's own URL.
                URL playlistUrl = new URL(m3u8_url);
                String line = "";
                int retryCount = 0;

                // The header must appear within the first five lines. Lines before it are skipped,
                // and a sixth line still searched for returns false.
                boolean isCheckHeadTitle = true;
                while ((line = reader.readLine()) != null) {
                    if (isCheckHeadTitle) {
                        if (retryCount >= 5) {
                            return false;
                        }
                        if (!line.contains(M3U8_HEAD)) {
                            retryCount++;
                            continue;
                        } else {
                            isCheckHeadTitle = false;
                        }
                    }

                    // An #EXTINF tag marks the next line as a segment URI.
                    if (line.startsWith(M3U8_INF_HEAD)) {
                        nextIsSegment = true;
                    } else if (nextIsSegment) {
                        nextIsSegment = false;
                        // The decision rests on the first segment only. If it is absolute http or
                        // https, the collected lines are discarded and true tells the caller to keep
                        // the original URL.
                        if (line.startsWith(HTTP_PREFIX) || line.startsWith(HTTPS_PREFIX)) {
                            lines.clear();
                            return true;
                        }
                        line = new URL(playlistUrl, line).toString();
                    }
                    lines.add(line);
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit, including the early returns inside the loop.
            safeClose(reader);
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Generate m3u8 local file.
     * 
     * @param m3u8Dir
     * @param m3u8Name
     * @param m3u8Content
     * @return the file, or null if an argument is empty or the file cannot be written
     */
    private static File createM3u8File(String m3u8Dir, String m3u8Name, List<String> m3u8Content) {
        if (StringUtil.isEmpty(m3u8Dir) || StringUtil.isEmpty(m3u8Name) || m3u8Content == null
                || m3u8Content.size() <= 0) {
            return null;
        }
        if (!m3u8Name.endsWith(M3U8_POSTFIX)) {
            m3u8Name = m3u8Name + M3U8_POSTFIX;
        }

        File file = new File(m3u8Dir, m3u8Name);

        PrintWriter printWriter = null;
        try {
            if (null != file) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
            }

            file.createNewFile();
            printWriter = new PrintWriter(new FileWriter(file, false));

            for (String content : m3u8Content) {
                if (!StringUtil.isEmpty(content)) {
                    printWriter.print(content);
                    printWriter.print("\n");
                }
            }
            printWriter.flush();
        } catch (Exception e) {
            LG.printStackTrace(e);
            return null;
        } finally {
            safeClose(printWriter);
        }
        return file;
    }

    /**
     * Close closeable object and ignore all exceptions.
     * 
     * @param closeable maybe null
     */
    private static final void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}

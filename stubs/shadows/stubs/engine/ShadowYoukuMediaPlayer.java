/*
 * Drives a single static playback state machine that every entry point shares, so only one movie,
 * one preloaded stream and one mid-roll advert exist at a time. An open loads the playlist and
 * posts the player type and success to the main looper. StartMovie, SeekMovie and SwitchMovie go
 * through one tick of buffering, after which the repeating tick advances the clock and moves the
 * phase from playing to the advert and back, or to ended and then idle with MSG_PLAY_END.
 * StopMovie clears every pending callback, so messages queued for an earlier open are never
 * delivered. Calls must come in the order create, open, start, and seeks are refused before the
 * start and during an advert.
 */
package stubs.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.youku.jni.YoukuMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the native player engine: the libraries math_codecs, smartlangdet, stream_ghost and
 * mediacodec_hw that YoukuMediaPlayer loads, and its native methods. A plain Robolectric shadow
 * (registered in robolectric.properties): it loads no library and decodes and draws nothing. It
 * reads the playlist it is given (http(s) URL or local file; the duration is the sum of its
 * #EXTINF or "#stream duration=" lengths, no #EXT-X-ENDLIST in an #EXTINF playlist means live),
 * keeps a play clock and reports back through YoukuMediaPlayer.RecvMessage on the main looper,
 * one tick every TICK_MS. Natives not shadowed here (SetSurfaceView, SurfaceViewReady,
 * SurfaceChangeEnd, SetVideoView, SelectPlayerType, SetDebugLogOFF, SetSoPath, SetPreloadEnable,
 * GetSliceDomainName) keep Robolectric's default for an instrumented native: they do nothing.
 */
@Implements(value = YoukuMediaPlayer.class, isInAndroidSdk = false)
public class ShadowYoukuMediaPlayer {

    // The codes YoukuMediaPlayer reads in RecvMessage (its TEA_PLAYER_MSG).
    static final int MSG_OPEN_SUCCESS = 1;
    static final int MSG_OPEN_ERR = 2;
    static final int MSG_BUFFERING_START = 4;
    static final int MSG_WILL_PLAY = 6;
    static final int MSG_PLAY_END = 8;
    static final int MSG_CURRENT_POS = 9;
    static final int MSG_PLAYER_TYPE = 16;
    static final int MSG_BUFFERING_END = 21;
    static final int MSG_SWITCH_DONE = 23;
    static final int MSG_MID_AD_POS = 24;
    static final int MSG_MID_AD_STATUS = 25;

    // Player types YoukuMediaPlayer accepts for an open: decode type 1 is software, 2 to 7 hardware.
    static final int HARDWARE_PLAYER = 1;
    static final int SOFTWARE_PLAYER = 4;
    // ERR_OPEN_FORMAT_TYPE: video format error, data read error.
    static final int OPEN_FORMAT_ERROR = 1;
    static final int OPEN_READ_ERROR = 2;
    // arg2 of the buffering messages: 1 for an open, 2 for a seek or a definition switch.
    static final int BUFFER_OPEN = 1;
    static final int BUFFER_SEEK = 2;
    // arg1 of MSG_MID_AD_STATUS, as PlayerManager2's mid advert listener reads it.
    static final int AD_START = 0;
    static final int AD_END = 1;

    public static final int TICK_MS = 500;

    private static final int IDLE = 0, OPENED = 1, BUFFERING = 2, PLAYING = 3, AD = 4, ENDED = 5;

    static class Stream {
        String url;
        int duration;   // ms, 0 for live
    }

    private static Handler handler;
    private static int phase = IDLE;
    private static boolean paused;
    private static long lastTick;
    private static Stream movie;
    private static Stream preloaded;
    private static int position;
    private static int endPos;
    private static int screenWidth, screenHeight;
    private static Stream ad;
    private static int adPoint, adStart, adPos;
    private static boolean adEnabled = true;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    @Implementation
    protected static void __staticInitializer__() {
        // No library is loaded.
    }

    @Implementation
    protected static synchronized boolean MoviePlayerCreate(int sdk_version, int video_width, int video_height) {
        MoviePlayerRelease();
        // Sized portrait-first by the caller; the picture fills the screen in landscape.
        screenWidth = Math.max(video_width, video_height);
        screenHeight = Math.min(video_width, video_height);
        return true;
    }

    @Implementation
    protected static synchronized boolean MoviePlayerRelease() {
        ReleaseMovie();
        preloaded = null;
        endPos = 0;
        return true;
    }

    @Implementation
    protected static boolean OpenMovie(String path, int decodeType) {
        return OpenMoviePos(path, decodeType, 0, null);
    }

    @Implementation
    protected static synchronized boolean OpenMoviePos(String path, int decodeType, int position, String str_cookie) {
        StopMovie();
        Stream s = (preloaded != null && preloaded.url.equals(path)) ? preloaded : null;
        preloaded = null;
        int error = OPEN_FORMAT_ERROR;
        if (s == null) {
            try {
                s = load(path, str_cookie);
            } catch (IOException e) {
                error = OPEN_READ_ERROR;
            }
        }
        if (s == null) {
            movie = null;
            post(MSG_OPEN_ERR, error, error == OPEN_READ_ERROR ? lastHttpCode : 0);
            return false;
        }
        movie = s;
        ShadowYoukuMediaPlayer.position = clamp(position);
        phase = OPENED;
        post(MSG_PLAYER_TYPE, decodeType == 1 ? SOFTWARE_PLAYER : HARDWARE_PLAYER, 0);
        post(MSG_OPEN_SUCCESS, 0, 0);
        return true;
    }

    /** Reads the stream now, so that the open that follows for the same path starts at once. */
    @Implementation
    protected static synchronized boolean PreLoadMoviePos(String path, int decodeType, int position) {
        try {
            preloaded = load(path, null);
        } catch (IOException e) {
            preloaded = null;
        }
        return preloaded != null;
    }

    /** With isVerify 1 the movie ends at position (ms), as when its tail is skipped. */
    @Implementation
    protected static synchronized void SetCurrentEndPos(int isVerify, int position) {
        endPos = (isVerify == 1 && position > 0) ? position : 0;
    }

    @Implementation
    protected static synchronized boolean StartMovie() {
        if (movie == null || phase != OPENED) {
            return false;
        }
        buffer(BUFFER_OPEN, false);
        return true;
    }

    @Implementation
    protected static synchronized boolean StopMovie() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        phase = IDLE;
        paused = false;
        return true;
    }

    @Implementation
    protected static synchronized boolean PauseMovie() {
        if (movie == null || phase == IDLE) {
            return false;
        }
        paused = true;
        handler.removeCallbacks(TICK);
        return true;
    }

    @Implementation
    protected static synchronized boolean PlayMovie() {
        if (movie == null || phase == IDLE) {
            return false;
        }
        if (paused) {
            paused = false;
            if (phase == PLAYING || phase == AD || phase == ENDED) {
                startClock();
            }
        }
        return true;
    }

    /** Called from YoukuMediaPlayer's seek timer thread. */
    @Implementation
    protected static synchronized int SeekMovie(int msec) {
        if (movie == null || phase == IDLE || phase == OPENED || phase == AD) {
            return -1;
        }
        position = clamp(msec);
        buffer(BUFFER_SEEK, false);
        return 0;
    }

    @Implementation
    protected static synchronized boolean ReleaseMovie() {
        StopMovie();
        movie = null;
        ad = null;
        adEnabled = true;
        position = 0;
        return true;
    }

    @Implementation
    protected static synchronized int GetMovieDuration() {
        return movie == null ? 0 : movie.duration;
    }

    @Implementation
    protected static synchronized int GetMovieWidth() {
        return movie == null ? 0 : screenWidth;
    }

    @Implementation
    protected static synchronized int GetMovieHeight() {
        return movie == null ? 0 : screenHeight;
    }

    @Implementation
    protected static String GetSdkVersion() {
        return "stand-in engine 1";
    }

    /** Switches to the other definition's stream in place, at the same position. */
    @Implementation
    protected static synchronized boolean SwitchMovie(String newUrl) {
        if (movie == null || phase == IDLE) {
            return false;
        }
        Stream s;
        try {
            s = load(newUrl, null);
        } catch (IOException e) {
            s = null;
        }
        if (s == null) {
            post(MSG_SWITCH_DONE, 0, position);
            return false;
        }
        movie = s;
        position = clamp(position);
        if (phase == PLAYING || phase == ENDED || phase == BUFFERING) {
            buffer(BUFFER_SEEK, true);
        } else {
            post(MSG_SWITCH_DONE, 1, position);
        }
        return true;
    }

    @Implementation
    protected static synchronized int GetInsertADDuration() {
        return ad == null ? 0 : ad.duration;
    }

    /** The mid-roll advert in path plays from startTime (ms in the advert) when the movie reaches endTime (ms). */
    @Implementation
    protected static synchronized void SetInsertADPath(String path, int startTime, int endTime) {
        if (phase == AD) {
            return;
        }
        try {
            ad = load(path, null);
        } catch (IOException e) {
            ad = null;
        }
        adStart = Math.max(0, startTime);
        adPoint = endTime;
    }

    @Implementation
    protected static synchronized void SetInsertADEnable(String decodePath, int is_pre_decode_mid_ad, int ad_start_time, int is_verify) {
        if (decodePath != null && decodePath.length() > 0) {
            SetInsertADPath(decodePath, 0, ad_start_time);
        }
        adEnabled = is_verify != 0;
    }

    // ---- the clock ----

    /**
     * Buffering takes one tick; then the engine plays (WILL_PLAY arg1 is 1 only after an open). A
     * seek or switch ends a pause, as YoukuPlayer plays on at WILL_PLAY; a pause while buffering holds.
     */
    private static void buffer(final int kind, final boolean switched) {
        handler().removeCallbacksAndMessages(null);
        phase = BUFFERING;
        paused = false;
        post(MSG_BUFFERING_START, 0, kind);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (ShadowYoukuMediaPlayer.class) {
                    send(MSG_BUFFERING_END, 0, kind);
                    if (switched) {
                        send(MSG_SWITCH_DONE, 1, position);
                    }
                    send(MSG_WILL_PLAY, kind == BUFFER_OPEN ? 1 : 0, 0);
                    send(MSG_CURRENT_POS, position, 0);
                    phase = PLAYING;
                    if (!paused) {
                        startClock();
                    }
                }
            }
        }, TICK_MS);
    }

    private static void startClock() {
        handler.removeCallbacks(TICK);
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(TICK, TICK_MS);
    }

    private static synchronized void tick() {
        long now = SystemClock.uptimeMillis();
        int step = (int) (now - lastTick);
        lastTick = now;
        if (phase == AD) {
            adPos += step;
            if (adPos >= ad.duration) {
                // Ends with the status alone: a position at the advert's length would end it as
                // PlayerManager2 ends an advert played by its own player.
                send(MSG_MID_AD_STATUS, AD_END, adPoint / 1000);
                ad = null;
                phase = PLAYING;
            } else {
                send(MSG_MID_AD_POS, adPos, 0);
            }
        } else if (phase == PLAYING) {
            position += step;
            int end = endPos > 0 && (movie.duration == 0 || endPos < movie.duration) ? endPos : movie.duration;
            if (ad != null && adEnabled && position >= adPoint && (end == 0 || adPoint < end)) {
                position = adPoint;
                adPos = Math.min(adStart, ad.duration);
                phase = AD;
                // The advert starts before the point's position is reported, as the engine does.
                send(MSG_MID_AD_STATUS, AD_START, adPoint / 1000);
                send(MSG_CURRENT_POS, position, 0);
            } else if (end > 0 && position >= end) {
                position = end;
                send(MSG_CURRENT_POS, position, 0);
                phase = ENDED;
            } else {
                send(MSG_CURRENT_POS, position, 0);
            }
        } else if (phase == ENDED) {
            phase = IDLE;
            send(MSG_PLAY_END, 0, 0);
            return;
        } else {
            return;
        }
        handler.postDelayed(TICK, TICK_MS);
    }

    private static int clamp(int msec) {
        if (msec < 0) {
            return 0;
        }
        return (movie.duration > 0 && msec > movie.duration) ? movie.duration : msec;
    }

    private static Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void post(final int type, final int arg1, final int arg2) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                send(type, arg1, arg2);
            }
        });
    }

    private static void send(int type, int arg1, int arg2) {
        YoukuMediaPlayer.RecvMessage(type, arg1, arg2);
    }

    // ---- reading the stream ----

    private static int lastHttpCode;

    /** Null when the text holds no segment lengths; IOException when it can't be read. */
    static Stream load(String url, String cookie) throws IOException {
        String text = read(url, cookie);
        Stream s = new Stream();
        s.url = url;
        boolean extinf = false, endList = false;
        long ms = 0;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                ms += seconds(line.substring(8));
                extinf = true;
            } else if (line.startsWith("#stream duration=")) {
                ms += seconds(line.substring(17));
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                endList = true;
            }
        }
        if (ms == 0) {
            return null;
        }
        s.duration = (extinf && !endList) ? 0 : (int) ms;
        return s;
    }

    private static long seconds(String value) {
        try {
            return Math.round(Double.parseDouble(value.trim().split("[,\\s]")[0]) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(String url, String cookie) throws IOException {
        lastHttpCode = 0;
        InputStream in;
        if (url == null || url.length() == 0) {
            throw new IOException("no path");
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (cookie != null && cookie.length() > 0) {
                c.setRequestProperty("Cookie", cookie);
            }
            lastHttpCode = c.getResponseCode();
            if (lastHttpCode != HttpURLConnection.HTTP_OK) {
                c.disconnect();
                throw new IOException("HTTP " + lastHttpCode);
            }
            in = c.getInputStream();
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
        }
        // A playlist is small; a media file is not read past its first megabyte.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while (out.size() < (1 << 20) && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}

// Stand-in for the video API servers that URLContainer names (they can't be had here); see the class comment.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video API servers whose domains URLContainer builds: play info, detail and
 * series lists, related videos, pre-roll, mid-roll and pause adverts, live, decode config,
 * acceleration ability, library and app version, statistics/VV/advert tracking and log upload. Those
 * servers can't be had here. The player authorisation and the advert sdk config are not served: nothing
 * in the library requests them.
 *
 * It listens on 127.0.0.1 and builds every answer from the request's parameters and the catalogue
 * in stubs/resources/stubs/server/catalogue.json. It also serves the media it lists: m3u8
 * playlists whose #EXTINF lengths add up to each duration, tiny MPEG-TS segments, subtitle files,
 * generated PNG images. A paid video answers as for a viewer who has not paid: its streams stop at
 * the trial time. Every request is recorded; read them with {@link #requests(String)}.
 *
 * Point the library at it with ReleaseConfig.setApiHost(server.getBaseUrl()).
 * Run alone: java -cp CLASSES:stubs/resources stubs.server.VideoApiServer [port]
 */
public class VideoApiServer {

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Object> cat;
    private final List<String> received = new CopyOnWriteArrayList<String>();
    private final List<String> cookies = new CopyOnWriteArrayList<String>();
    private final String base;
    private final String startedAt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());

    @SuppressWarnings("unchecked")
    private VideoApiServer(int port) throws IOException {
        InputStream in = VideoApiServer.class.getResourceAsStream("catalogue.json");
        if (in == null) throw new IOException("stubs/server/catalogue.json is not on the class path");
        cat = (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static VideoApiServer start(int port) throws IOException {
        VideoApiServer s = new VideoApiServer(port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/": the value for ReleaseConfig.setApiHost. */
    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Requests received so far whose path starts with pathPrefix, as "METHOD /path?query[ body]". */
    public List<String> requests(String pathPrefix) {
        List<String> out = new ArrayList<String>();
        for (String r : received) {
            if (r.substring(r.indexOf(' ') + 1).startsWith(pathPrefix)) out.add(r);
        }
        return out;
    }

    /** Cookie headers received so far with requests whose path starts with pathPrefix, as "/path cookie". */
    public List<String> cookies(String pathPrefix) {
        List<String> out = new ArrayList<String>();
        for (String c : cookies) {
            if (c.startsWith(pathPrefix)) out.add(c);
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        VideoApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getBaseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            received.add(ex.getRequestMethod() + " " + p + (rawQuery == null ? "" : "?" + rawQuery)
                    + (body.isEmpty() ? "" : " " + body));
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) cookies.add(p + " " + cookie);
            Map<String, String> q = query(rawQuery);
            String[] s = p.split("/");
            if (p.equals("/v3/common/h265/play") || p.equals("/common/v3/hasadv/play")) {
                json(ex, playInfo(q, ex.getRemoteAddress().getAddress().getHostAddress()), true);
            } else if (p.equals("/adv")) {
                json(ex, advert(q), true);
            } else if (p.equals("/tv/v2/player/type")) {
                json(ex, decodeConfig(q), false);
            } else if (p.equals("/layout/smarttv/play/detail")) {
                json(ex, detail(q.get("id")), false);
            } else if (p.equals("/layout/smarttv/movie/relate")) {
                json(ex, related(q), false);
            } else if (s.length == 6 && p.startsWith("/layout/smarttv/shows/") && s[5].equals("series")) {
                json(ex, seriesAll(s[4]), false);
            } else if (s.length == 5 && s[1].equals("shows") && p.endsWith("/reverse/videos")) {
                json(ex, seriesPage(s[2], q), false);
            } else if (p.equals("/ottp2p/switch.php")) {
                json(ex, acc(q), false);
            } else if (p.equals("/tv/v3/live/playurl")) {
                json(ex, live(q.get("zid")), false);
            } else if (p.equals("/tv/player/so_updates/latest")) {
                json(ex, library(q), false);
            } else if (p.equals("/tv/player/version/latest")) {
                json(ex, appVersion(q.get("client_id")), false);
            } else if (p.startsWith("/openapi-wireless/") || p.startsWith("/tv/v1/app/statis/")
                    || p.startsWith("/track/") || p.startsWith("/uploadlog/")) {
                json(ex, obj("status", "success", "code", 200), false);
            } else if (s.length >= 5 && s[1].equals("media")) {
                media(ex, s);
            } else if (s.length >= 3 && s[1].equals("ad")) {
                adMedia(ex, s, q);
            } else if (s.length >= 4 && s[1].equals("live")) {
                liveMedia(ex, s);
            } else if (s.length == 3 && s[1].equals("img") && s[2].endsWith(".png")) {
                image(ex, s[2].substring(0, s[2].length() - 4), q);
            } else if (s.length == 4 && s[1].equals("subtitle") && s[3].endsWith(".json")) {
                subtitle(ex, s[2], s[3].substring(0, s[3].length() - 5));
            } else if (s.length == 3 && s[1].equals("lib") && s[2].equals(str(map(cat, "library"), "zip")) && libraryZip() != null) {
                send(ex, 200, "application/zip", libraryZip());
            } else {
                send(ex, 404, "application/json", Json.write(error(404, "no such path " + p)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- play info

    private Map<String, Object> playInfo(Map<String, String> q, String clientIp) {
        String vid = q.get("id");
        Map<String, Object> v = video(vid);
        if (v == null) return error(404, "no video with id " + vid);
        List<String> langs = strs(v, "languages");
        String lang = langs.contains(q.get("language")) ? q.get("language") : langs.get(0);
        Map<String, Object> paid = map(v, "paid");
        Map<String, Object> r = obj("status", "success", "code", 200, "videoid", vid, "videoid_play", vid,
                "title", str(v, "title"), "cats", str(v, "cats"), "desc", str(v, "desc"),
                "totalseconds", num(v, "duration"), "is_panorama", Boolean.TRUE.equals(v.get("vr")) ? 1 : 0,
                "vip", 0, "lang", lang, "img_hd", base + "img/" + vid + ".png", "show_vthumburl", base + "img/" + vid + ".png");
        if (v.get("showid") != null) {
            int seq = num(v, "seq");
            Map<String, Object> show = show(str(v, "showid"));
            r.putAll(obj("showid", str(v, "showid"), "showname", str(show, "title"), "show_videoseq", seq, "has_episode", 1));
            if (seq < num(show, "episodes")) {
                Map<String, Object> next = video(str(v, "showid") + "_" + (seq + 1));
                r.put("next_video", obj("videoid", str(next, "vid"), "title", str(next, "title"), "showid", str(v, "showid"),
                        "show_videoseq", seq + 1, "duration", num(next, "duration"), "img", base + "img/" + str(next, "vid") + ".png"));
            }
        }
        if (paid != null) {
            // The viewer has not paid: a time trial, and streams that stop at the trial time.
            r.putAll(obj("paid", 1, "show_paid", 1, "pay_type", num(paid, "pay_type"), "try_type", "time",
                    "try_time", num(paid, "trial"), "vip_prompt", obj("reason", str(paid, "reason"), "link", str(paid, "link"))));
        }
        List<Object> audio = new ArrayList<Object>();
        for (String l : langs) {
            Map<String, Object> def = map(map(cat, "languages"), l);
            audio.add(obj("langid", str(def, "id"), "lang", str(def, "name"), "langcode", l, "isplay", l.equals(lang), "videoid", vid));
        }
        r.put("audiolang", audio);
        if ("1".equals(q.get("point")) && v.get("points") != null) r.put("points", v.get("points"));
        if (map(v, "subtitles") != null) {
            List<Object> att = new ArrayList<Object>();
            for (String l : map(v, "subtitles").keySet()) {
                att.add(obj("lang", l, "type", "subtitle", "attrachmenturl", base + "subtitle/" + vid + "/" + l + ".json"));
            }
            r.put("attachment", att);
        }
        String sid = q.get("sessionid") == null ? "" : q.get("sessionid");
        r.put("sid_data", obj("sid", sid, "token", md5(sid + vid).substring(0, 8), "oip", clientIp));
        r.put("results", streams(v, lang, q));
        List<String> pre = strs(v, "pre_ads");
        if (map(map(cat, "adverts"), q.get("adext")) != null) pre = Collections.singletonList(q.get("adext"));
        if (!pre.isEmpty()) r.put("adv_result", adInfo(pre, 1, vid, q));
        return r;
    }

    /** Stream lists per definition that the request's format list allows; segment lists only for rst=flv. */
    private Map<String, Object> streams(Map<String, Object> v, String lang, Map<String, String> q) {
        List<String> codes = q.get("format") == null ? null : Arrays.asList(q.get("format").split(","));
        String vid = str(v, "vid");
        int seconds = playable(v);
        int segLen = num(cat, "segment_seconds");
        List<String> pre = strs(v, "pre_ads");
        String adv = pre.isEmpty() ? "" : base + "ad/all.m3u8?ids=" + String.join(",", pre);
        Map<String, Object> results = new LinkedHashMap<String, Object>();
        for (String d : strs(v, "definitions")) {
            Map<String, Object> f = map(map(cat, "formats"), d);
            if (codes != null && !codes.contains(str(f, "code"))) continue;
            int bytesPerSecond = num(f, "kbps") * 125;
            String path = base + "media/" + vid + "/" + lang + "/" + d;
            if (f.get("m3u8") != null && (codes == null || codes.contains("6"))) {
                results.put(str(f, "m3u8"), Collections.singletonList(obj("fileid", vid + lang + d, "id", 0,
                        "url", path + ".m3u8", "seconds", seconds, "milliseconds_video", seconds * 1000,
                        "milliseconds_audio", seconds * 1000, "size", (long) seconds * bytesPerSecond, "adv", adv)));
            }
            if ("flv".equals(q.get("rst"))) {
                List<Object> segs = new ArrayList<Object>();
                for (int n = 0; n * segLen < seconds; n++) {
                    int len = Math.min(segLen, seconds - n * segLen);
                    segs.add(obj("fileid", vid + lang + d + n, "id", n, "url", path + "/" + n + ".ts", "seconds", len,
                            "milliseconds_video", len * 1000, "milliseconds_audio", len * 1000, "size", (long) len * bytesPerSecond));
                }
                results.put(str(f, "seg"), segs);
            }
        }
        return results;
    }

    /** Seconds of a video that a viewer who has not paid may fetch. */
    private int playable(Map<String, Object> v) {
        Map<String, Object> paid = map(v, "paid");
        return paid == null ? num(v, "duration") : Math.min(num(paid, "trial"), num(v, "duration"));
    }

    // ---------------------------------------------------------------- adverts

    /** /adv: position 10 is the pause image advert, 8 the mid-roll. */
    private Map<String, Object> advert(Map<String, String> q) {
        Map<String, Object> v = video(q.get("vid"));
        List<String> ids = new ArrayList<String>();
        int at = 0;
        if (v != null && "10".equals(q.get("position")) && v.get("pause_ad") != null) {
            ids.add(str(v, "pause_ad"));
            at = 2;
        } else if (v != null && "8".equals(q.get("position"))) {
            ids.addAll(strs(v, "mid_ads"));
            at = 3;
        }
        return adInfo(ids, at, q.get("vid"), q);
    }

    /** AdInfo: AT 1 pre-roll, 2 pause image, 3 mid-roll; tracking URLs point back at /track/ad. */
    private Map<String, Object> adInfo(List<String> ids, int at, String vid, Map<String, String> q) {
        List<Object> val = new ArrayList<Object>();
        int skip = 0;
        for (String id : ids) {
            Map<String, Object> a = map(map(cat, "adverts"), id);
            if (a == null) continue;
            boolean image = Boolean.TRUE.equals(a.get("image"));
            int al = num(a, "duration");
            String t = base + "track/ad?ad=" + id + "&vid=" + enc(vid) + "&at=" + at + "&sid=" + enc(q.get("sessionid"))
                    + (at == 3 ? "&ps=" + enc(q.get("ps")) + "&pt=" + enc(q.get("pt")) : "") + "&ev=";
            Map<String, Object> item = obj("AT", at, "IE", id, "VID", vid, "AL", al, "W", num(a, "width"), "H", num(a, "height"),
                    "RS", image ? base + "img/" + id + ".png" : base + "ad/" + id + ".m3u8", "RST", image ? "img" : "m3u8",
                    "VQT", q.get("dq"), "SUS", track(0, t + "start"), "SUE", track(0, t + "over"));
            // The half-way report goes through the tracking SDK (SDK 1), the others by plain request.
            if (!image) item.put("SU", Collections.<Object>singletonList(obj("T", al / 2, "U", t + "half", "SDK", 1)));
            if (Boolean.TRUE.equals(a.get("detail"))) {
                item.putAll(obj("CU", base + "img/" + id + "_detail.png", "CUF", 1, "CUM", track(0, t + "detail")));
            }
            if (num(a, "skip_after") > 0 && val.isEmpty()) {
                skip = 1;
                List<String> tx = strs(a, "skip_texts");
                item.put("EM", obj("SKIP", obj("T", num(a, "skip_after"), "TX1", tx.get(0), "TX2", tx.get(1),
                        "IMP", track(0, t + "skip&ve=##VE##"))));
            }
            val.add(item);
        }
        Map<String, Object> r = obj("VAL", val, "SKIP", skip, "P", 0);
        if (at != 2 && !val.isEmpty()) r.put("RSALL", base + "ad/all.m3u8?ids=" + String.join(",", ids));
        if (at == 1 && !val.isEmpty()) r.put("loading_page", base + "img/loading.png");
        return r;
    }

    private static List<Object> track(int t, String url) {
        return Collections.<Object>singletonList(obj("T", t, "U", url, "SDK", 0));
    }

    // ---------------------------------------------------------------- config answers

    private Map<String, Object> decodeConfig(Map<String, String> q) {
        Map<String, Object> decode = map(cat, "decode");
        Map<String, Object> r = new LinkedHashMap<String, Object>(map(decode, "defaults"));
        String ua = q.get("ua") == null ? "" : q.get("ua");
        if (map(map(decode, "models"), ua) != null) r.putAll(map(map(decode, "models"), ua));
        r.putAll(obj("id", 1 + Math.abs(ua.hashCode() % 1000), "name", ua, "ua", ua, "so_version", q.get("so_version"),
                "sdk", q.get("sdk"), "enable", true, "comment", "api level " + q.get("api_level") + ", " + q.get("os"),
                "created_at", startedAt, "updated_at", startedAt));
        return ok(r);
    }

    private Map<String, Object> acc(Map<String, String> q) {
        Map<String, Object> a = map(cat, "acc");
        int mem = parseInt(q.get("mem"), 0), cpu = parseInt(q.get("cpu"), 0);
        // A clock the device can't read (0) is not counted as too low.
        String fail = mem < num(a, "min_mem_mb") ? "memory " + mem + " MB below " + num(a, "min_mem_mb")
                : cpu > 0 && cpu < num(a, "min_cpu_mhz") ? "cpu " + cpu + " MHz below " + num(a, "min_cpu_mhz") : "";
        return obj("p2pswitch", fail.isEmpty() ? 1 : 0, "failreason", fail);
    }

    private Map<String, Object> library(Map<String, String> q) throws IOException {
        Map<String, Object> lib = map(cat, "library");
        boolean zip = lib.get("zip") != null && libraryZip() != null;
        return ok(obj("user_agent", q.get("ua"), "version", str(lib, "version"),
                "url", zip ? base + "lib/" + str(lib, "zip") : "", "md5", zip ? md5(libraryZip()) : "",
                "created_at", startedAt, "updated_at", startedAt));
    }

    /** The app's newest version for its client id; other client ids get the failed answer. */
    private Map<String, Object> appVersion(String clientId) {
        Map<String, Object> app = map(cat, "app");
        if (!str(app, "client_id").equals(clientId)) return error(404, "no app for client_id " + clientId);
        return obj("status", "success", "code", 200, "version_code", num(app, "version_code"),
                "version_name", str(app, "version_name"), "url", base + str(app, "url"), "desc", str(app, "desc"));
    }

    private byte[] libZip;

    /**
     * The library zip: the catalogue's "libs", each an empty shared object built on first use with
     * this machine's gcc (so they really load); null, and no zip offered, when gcc can't build one.
     */
    private synchronized byte[] libraryZip() {
        if (libZip == null) {
            try {
                java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("stub-libs");
                java.nio.file.Path c = java.nio.file.Files.write(dir.resolve("empty.c"), new byte[0]);
                java.nio.file.Path so = dir.resolve("empty.so");
                Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", so.toString(), c.toString())
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (gcc.waitFor() != 0) return null;
                byte[] lib = java.nio.file.Files.readAllBytes(so);
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(b);
                for (String name : strs(map(cat, "library"), "libs")) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(name));
                    zip.write(lib);
                    zip.closeEntry();
                }
                zip.close();
                libZip = b.toByteArray();
            } catch (Exception e) {
                return null;
            }
        }
        return libZip;
    }

    // ---------------------------------------------------------------- detail, series, related, live

    private Map<String, Object> detail(String id) {
        Map<String, Object> show = show(id);
        Map<String, Object> v = show != null ? video(id + "_1") : video(id);
        if (v == null) return error(404, "no show or video with id " + id);
        List<Object> audio = new ArrayList<Object>();
        for (String l : strs(v, "languages")) {
            audio.add(obj("langcode", l, "lang", str(map(map(cat, "languages"), l), "name"), "vid", str(v, "vid")));
        }
        Map<String, Object> d = obj("title", show != null ? str(show, "title") : str(v, "title"), "showid", str(v, "showid"),
                "videoid", str(v, "vid"), "cats", str(v, "cats"), "desc", show != null ? str(show, "desc") : str(v, "desc"),
                "img", base + "img/" + id + ".png", "duration", num(v, "duration"), "paid", map(v, "paid") != null ? 1 : 0,
                "completed", 1, "audiolang", audio, "show_videotype", "正片", "show_videostage", 1,
                "episode_total", String.valueOf(show != null ? num(show, "episodes") : 1));
        if (show != null) {
            d.put("firstepisode_videoid", id + "_1");
            d.put("lastepisode_videoid", id + "_" + num(show, "episodes"));
        }
        return obj("status", "success", "detail", d);
    }

    /** DetailTVList: every episode of a show. */
    private Map<String, Object> seriesAll(String showid) {
        Map<String, Object> show = show(showid);
        if (show == null) return error(404, "no show with id " + showid);
        List<Object> list = new ArrayList<Object>();
        for (int n = 1; n <= num(show, "episodes"); n++) {
            list.add(obj("videoid", showid + "_" + n, "title", str(show, "title") + " " + n, "img", base + "img/" + showid + "_" + n + ".png",
                    "stg", n, "video_stage", n, "show_videostage", String.valueOf(n), "show_videoseq", n, "index", n - 1));
        }
        return obj("status", "success", "total", list.size(), "completed", 1, "results", list);
    }

    /** SeriesList: one page of pz episodes; order 2 lists the newest first. */
    private Map<String, Object> seriesPage(String showid, Map<String, String> q) {
        Map<String, Object> show = show(showid);
        if (show == null) return error(404, "no show with id " + showid);
        int total = num(show, "episodes"), pz = Math.max(1, parseInt(q.get("pz"), 20)), pg = Math.max(1, parseInt(q.get("pg"), 1));
        List<Object> list = new ArrayList<Object>();
        for (int i = (pg - 1) * pz; i < Math.min(total, pg * pz); i++) {
            int n = "2".equals(q.get("order")) ? total - i : i + 1;
            Map<String, Object> v = video(showid + "_" + n);
            list.add(obj("videoid", str(v, "vid"), "title", str(v, "title"), "duration", num(v, "duration"), "cats", str(v, "cats"),
                    "img", base + "img/" + str(v, "vid") + ".png", "show_videoseq", n, "stg", n, "state", 1, "limit", 0,
                    "streamtypes", strs(v, "definitions")));
        }
        return obj("status", "success", "total", total, "pz", pz, "pg", pg, "showcats", str(show, "cats"),
                "show_update", false, "results", list);
    }

    /** Other videos of the catalogue (and each show's first episode), same category first. */
    private Map<String, Object> related(Map<String, String> q) {
        Map<String, Object> self = video(q.get("sid"));
        if (self == null && show(q.get("sid")) != null) self = video(q.get("sid") + "_1");
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Object o : list(cat, "videos")) all.add(video(str(o, "vid")));
        for (Object o : list(cat, "shows")) all.add(video(str(o, "showid") + "_1"));
        List<Object> same = new ArrayList<Object>(), other = new ArrayList<Object>();
        for (Map<String, Object> v : all) {
            if (self != null && (str(v, "vid").equals(str(self, "vid")) || (v.get("showid") != null && v.get("showid").equals(self.get("showid"))))) continue;
            Map<String, Object> item = obj("videoid", str(v, "vid"), "title", str(v, "title"), "duration", num(v, "duration"),
                    "cats", str(v, "cats"), "img", base + "img/" + str(v, "vid") + ".png", "showid", str(v, "showid"));
            (self != null && str(v, "cats").equals(str(self, "cats")) ? same : other).add(item);
        }
        same.addAll(other);
        int pz = Math.max(1, parseInt(q.get("pz"), 20)), pg = Math.max(1, parseInt(q.get("pg"), 1));
        List<Object> page = same.subList(Math.min(same.size(), (pg - 1) * pz), Math.min(same.size(), pg * pz));
        return obj("status", "success", "total", same.size(), "pg", pg, "pz", pz, "results", new ArrayList<Object>(page));
    }

    private Map<String, Object> live(String zid) {
        Map<String, Object> ch = channel(zid);
        if (ch == null) return error(404, "no live channel " + zid);
        Map<String, Object> results = obj("broadcast_video", str(ch, "backup_video"));
        if (!Boolean.TRUE.equals(ch.get("on_air"))) {
            return obj("status", "success", "code", 200, "live_code", 2, "desc", "off air", "results", results);
        }
        for (String d : strs(ch, "definitions")) {
            results.put(d, obj("m3u8_url", base + "live/" + zid + "/" + d + ".m3u8", "rtmp_url", ""));
        }
        return obj("status", "success", "code", 200, "live_code", 1, "desc", str(ch, "title"), "results", results);
    }

    // ---------------------------------------------------------------- media

    /** /media/VID/LANG/DEF.m3u8 and /media/VID/LANG/DEF/N.ts; a paid video stops at its trial time. */
    private void media(HttpExchange ex, String[] s) throws IOException {
        Map<String, Object> v = video(s[2]);
        String def = s[4].replace(".m3u8", "");
        if (v == null || !strs(v, "languages").contains(s[3]) || !strs(v, "definitions").contains(def)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int segLen = num(cat, "segment_seconds");
        if (s.length == 5 && s[4].endsWith(".m3u8")) {
            StringBuilder b = m3u8Head(segLen, 0);
            segments(b, base + "media/" + s[2] + "/" + s[3] + "/" + def + "/", playable(v), segLen);
            send(ex, 200, "application/vnd.apple.mpegurl", b.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (s.length == 6 && s[5].endsWith(".ts")) {
            int n = parseInt(s[5].replace(".ts", ""), -1);
            if (n < 0 || n * segLen >= num(v, "duration")) send(ex, 404, "text/plain", new byte[0]);
            else if (n * segLen >= playable(v)) send(ex, 403, "text/plain", "trial over: not paid".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "video/mp2t", segment(n));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** /ad/ID.m3u8, /ad/ID/N.ts and /ad/all.m3u8?ids=A,B (the adverts one after another). */
    private void adMedia(HttpExchange ex, String[] s, Map<String, String> q) throws IOException {
        Map<String, Object> ads = map(cat, "adverts");
        int segLen = num(cat, "segment_seconds");
        if (s.length == 3 && s[2].endsWith(".m3u8")) {
            String name = s[2].replace(".m3u8", "");
            List<String> ids = name.equals("all") && q.get("ids") != null ? Arrays.asList(q.get("ids").split(",")) : Collections.singletonList(name);
            StringBuilder b = m3u8Head(segLen, 0);
            for (int i = 0; i < ids.size(); i++) {
                Map<String, Object> a = map(ads, ids.get(i));
                if (a == null || Boolean.TRUE.equals(a.get("image"))) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                if (i > 0) b.append("#EXT-X-DISCONTINUITY\n");
                segments(b, base + "ad/" + ids.get(i) + "/", num(a, "duration"), segLen);
            }
            send(ex, 200, "application/vnd.apple.mpegurl", b.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (s.length == 4 && map(ads, s[2]) != null && parseInt(s[3].replace(".ts", ""), -1) >= 0
                && parseInt(s[3].replace(".ts", ""), -1) * segLen < num(map(ads, s[2]), "duration")) {
            send(ex, 200, "video/mp2t", segment(parseInt(s[3].replace(".ts", ""), 0)));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** /live/ZID/DEF.m3u8: a sliding window of the last three segments; /live/ZID/DEF/SEQ.ts. */
    private void liveMedia(HttpExchange ex, String[] s) throws IOException {
        Map<String, Object> ch = channel(s[2]);
        String def = s[3].replace(".m3u8", "");
        if (ch == null || !Boolean.TRUE.equals(ch.get("on_air")) || !strs(ch, "definitions").contains(def)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        int segLen = num(ch, "segment_seconds");
        long now = System.currentTimeMillis() / 1000 / segLen;
        if (s.length == 4) {
            StringBuilder b = m3u8Head(segLen, now - 2);
            for (long n = now - 2; n <= now; n++) {
                b.append("#EXTINF:").append(segLen).append(".000,\n").append(base).append("live/").append(s[2]).append('/')
                        .append(def).append('/').append(n).append(".ts\n");
            }
            send(ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
        } else if (s.length == 5 && parseInt(s[4].replace(".ts", ""), -1) >= 0 && Long.parseLong(s[4].replace(".ts", "")) <= now) {
            send(ex, 200, "video/mp2t", segment((int) Long.parseLong(s[4].replace(".ts", ""))));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static StringBuilder m3u8Head(int segLen, long sequence) {
        return new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(segLen)
                .append("\n#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
    }

    private static void segments(StringBuilder b, String segBase, int seconds, int segLen) {
        for (int n = 0; n * segLen < seconds; n++) {
            b.append("#EXTINF:").append(Math.min(segLen, seconds - n * segLen)).append(".000,\n").append(segBase).append(n).append(".ts\n");
        }
    }

    /** A tiny MPEG-TS body: two null packets, the first carrying the segment number. */
    private static byte[] segment(int n) {
        byte[] b = new byte[376];
        Arrays.fill(b, (byte) 0xFF);
        for (int k = 0; k < 2; k++) {
            b[k * 188] = 0x47;
            b[k * 188 + 1] = 0x1F;
            b[k * 188 + 2] = (byte) 0xFF;
            b[k * 188 + 3] = 0x10;
        }
        b[4] = (byte) n;
        return b;
    }

    /** /subtitle/VID/LANG.json in the form SubtitleParser reads, the text encoded as SubtitleUtils decodes it. */
    @SuppressWarnings("unchecked")
    private void subtitle(HttpExchange ex, String vid, String lang) throws IOException {
        Map<String, Object> v = video(vid);
        List<Object> cues = v == null || map(v, "subtitles") == null ? null : list(map(v, "subtitles"), lang);
        if (cues == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        List<Object> results = new ArrayList<Object>();
        for (Object c : cues) {
            List<Object> cue = (List<Object>) c;
            results.add(obj("start", cue.get(0), "end", cue.get(1), "text", encodeSubtitle((String) cue.get(2))));
        }
        json(ex, obj("version", "1", "total", results.size(), "languages", lang, "results", results), false);
    }

    /** Pairs (k, t^k) with k from md5("25677"), each byte then XORed with md5("") (the empty key), in Base64. */
    private static String encodeSubtitle(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] k1 = md5("25677").getBytes(StandardCharsets.UTF_8), k2 = md5("").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[t.length * 2];
        for (int i = 0; i < t.length; i++) {
            out[2 * i] = k1[i % k1.length];
            out[2 * i + 1] = (byte) (t[i] ^ k1[i % k1.length]);
        }
        for (int i = 0; i < out.length; i++) out[i] ^= k2[i % k2.length];
        return Base64.getEncoder().encodeToString(out);
    }

    /** /img/NAME.png: a solid image, sized as the advert NAME says, else by w and h, else 320x180. */
    private void image(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        Map<String, Object> a = map(map(cat, "adverts"), name);
        int w = a != null ? num(a, "width") : parseInt(q.get("w"), 320), h = a != null ? num(a, "height") : parseInt(q.get("h"), 180);
        BufferedImage img = new BufferedImage(Math.max(1, Math.min(w, 1920)), Math.max(1, Math.min(h, 1080)), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- catalogue look-ups

    /** A catalogue video, or episode N of a show as "SHOWID_N" built from the show's episode template. */
    private Map<String, Object> video(String vid) {
        if (vid == null) return null;
        for (Object o : list(cat, "videos")) {
            if (vid.equals(str(o, "vid"))) return asMap(o);
        }
        int u = vid.lastIndexOf('_');
        Map<String, Object> show = u > 0 ? show(vid.substring(0, u)) : null;
        int n = u > 0 ? parseInt(vid.substring(u + 1), -1) : -1;
        if (show == null || n < 1 || n > num(show, "episodes") || !vid.equals(str(show, "showid") + "_" + n)) return null;
        Map<String, Object> v = new LinkedHashMap<String, Object>(map(show, "episode"));
        v.putAll(obj("vid", vid, "title", str(show, "title") + " " + n, "showid", str(show, "showid"), "seq", n,
                "cats", str(show, "cats"), "desc", str(show, "desc")));
        return v;
    }

    private Map<String, Object> show(String showid) {
        for (Object o : list(cat, "shows")) {
            if (str(o, "showid").equals(showid)) return asMap(o);
        }
        return null;
    }

    private Map<String, Object> channel(String zid) {
        for (Object o : list(cat, "live")) {
            if (str(o, "zid").equals(zid)) return asMap(o);
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> ok(Object results) {
        return obj("status", "success", "code", 200, "desc", "", "results", results);
    }

    private static Map<String, Object> error(int code, String desc) {
        return obj("status", "failed", "code", code, "desc", desc);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> map(Object m, String k) {
        return m == null || k == null ? null : asMap(((Map<?, ?>) m).get(k));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object m, String k) {
        Object o = m == null ? null : ((Map<String, Object>) m).get(k);
        return o instanceof List ? (List<Object>) o : Collections.emptyList();
    }

    private static List<String> strs(Object m, String k) {
        List<String> out = new ArrayList<String>();
        for (Object o : list(m, k)) out.add(String.valueOf(o));
        return out;
    }

    private static String str(Object m, String k) {
        Object o = m == null ? null : ((Map<?, ?>) m).get(k);
        return o == null ? null : String.valueOf(o);
    }

    private static int num(Object m, String k) {
        Object o = m == null ? null : ((Map<?, ?>) m).get(k);
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                // keeps the raw value, e.g. the "%124" that joins the two ABIs
            }
            if (!q.containsKey(k)) q.put(k, v);
        }
        return q;
    }

    private static String md5(Object data) {
        try {
            byte[] in = data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(in)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** JSON answer; adverts and play info also hand out the advert cookie when the request has none. */
    private void json(HttpExchange ex, Map<String, Object> body, boolean adCookie) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (adCookie && (cookie == null || !cookie.contains("adsid="))) {
            ex.getResponseHeaders().add("Set-Cookie", "adsid=" + md5(ex.getRemoteAddress() + ":" + System.nanoTime()).substring(0, 16) + "; Path=/");
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}

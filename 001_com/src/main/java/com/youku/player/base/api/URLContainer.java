/*
 * Builds the request URLs the player sends to its server: detail, related titles, episode lists,
 * play and ad requests, decode config, statistics, live, library updates and acceleration ability.
 * Each URL joins a base domain held in a mutable static field with a shared query string kept in
 * commmonParams. initServer chooses the domain set from two flags, official or test and isCibn,
 * and a non-empty ReleaseConfig.PLAYER_SDK_API_HOST then replaces all of them. initCommonParams
 * builds commmonParams from AppContext play params and DeviceInfo, so both methods must run before
 * the builders; until then the builders use the field initializers' domains and the text "null"
 * for the shared query. Play and ad URLs also add the device parameters from
 * getAdvertRequestParams and are signed through APISignatureUtils.urlSignature.
 */
package com.youku.player.base.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.APISignatureUtils;
import com.youku.player.base.utils.MD5Utils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.Util;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.statis.vv.Track;
import com.youku.player.utils.DeviceInfo;
import com.youku.player.utils.ProcessUtils;
import com.youku.player.utils.SystemInfo;

public class URLContainer {

       /**
        * Sets the same seven domain fields in each of the four flag branches. Worked case:
        * officialServer=false and isCibn=true gives main and play the test CIBN TV domain, layout
        * the test CIBN layout domain, statistics and acceleration the non-CIBN test constants, the
        * CIBN sdkconfig URL and TEST_YOUKU_STORE. Calling it again overwrites every field and
        * LG.UPLOAD_LOG_URL.
        */
       public static void initServer(boolean officialServer,boolean isCibn){
           LG.d(TAG,"initServer officialServer="+officialServer+" ,isCibn: "+isCibn);

           //正式环境
           if (officialServer) {
               if(isCibn){
                   YOUKU_WIRELESS_MAIN_DOMAIN = OFFICIAL_CIBN_TV_DOMAIN;
                   YOUKU_WIRELESS_LAYOUT_DOMAIN = OFFICIAL_CIBN_LAYOUT_DOMAIN;
                   YOUKU_WIRELESS_STATIS_DOMAIN = OFFICIAL_CIBN_STATIC_DOMAIN;
                   YOUKU_WIRELESS_ACC_ABILITY_DOMAIN = OFFICIAL_CIBN_ACC_DOMAIN;
                   YOUKU_WIRELESS_AD_SDKCONFIG_URL = OFFICIAL_CIBN_SDKCONFIG_URL;
                   OFFICIAL_STORE_STATIS_DOMAIN = OFFICIAL_CIBN_STORE;
                   YOUKU_WIRELESS_PLAY_DOMAIN = OFFICIAL_CIBN_TV_DOMAIN;
               }else{
                   YOUKU_WIRELESS_MAIN_DOMAIN = OFFICIAL_YOUKU_WIRELESS_TV_DOMAIN;
                   YOUKU_WIRELESS_LAYOUT_DOMAIN = OFFICIAL_YOUKU_WIRELESS_LAYOUT_DOMAIN;
                   YOUKU_WIRELESS_STATIS_DOMAIN = OFFICIAL_YOUKU_WIRELESS_STATIS_DOMAIN;
                   YOUKU_WIRELESS_ACC_ABILITY_DOMAIN = OFFICIAL_YOUKU_WIRELESS_ACC_ABILITY_DOMAIN;
                   YOUKU_WIRELESS_AD_SDKCONFIG_URL = OFFICIAL_YOUKU_SDKCONFIG_URL;
                   OFFICIAL_STORE_STATIS_DOMAIN = OFFICIAL_YOUKU_STORE;
                   YOUKU_WIRELESS_PLAY_DOMAIN = OFFICIAL_YOUKU_WIRELESS_TV_DOMAIN;
               }
           }else{
               //测试环境
               if(isCibn){
                   YOUKU_WIRELESS_MAIN_DOMAIN = TEST_CIBN_TV_DOMAIN;
                   YOUKU_WIRELESS_LAYOUT_DOMAIN = TEST_CIBN_LAYOUT_DOMAIN;
                   YOUKU_WIRELESS_STATIS_DOMAIN = TEST_YOUKU_WIRELESS_STATIS_DOMAIN;
                   YOUKU_WIRELESS_ACC_ABILITY_DOMAIN = TEST_YOUKU_WIRELESS_ACC_ABILITY_DOMAIN ;
                   YOUKU_WIRELESS_AD_SDKCONFIG_URL = OFFICIAL_CIBN_SDKCONFIG_URL;
                   OFFICIAL_STORE_STATIS_DOMAIN = TEST_YOUKU_STORE;
                   YOUKU_WIRELESS_PLAY_DOMAIN = TEST_CIBN_TV_DOMAIN;
               }else{
                   YOUKU_WIRELESS_MAIN_DOMAIN = TEST_YOUKU_WIRELESS_TV_DOMAIN;
                   YOUKU_WIRELESS_LAYOUT_DOMAIN = TEST_YOUKU_WIRELESS_LAYOUT_DOMAIN;
                   YOUKU_WIRELESS_STATIS_DOMAIN = TEST_YOUKU_WIRELESS_STATIS_DOMAIN;
                   YOUKU_WIRELESS_ACC_ABILITY_DOMAIN = TEST_YOUKU_WIRELESS_ACC_ABILITY_DOMAIN ;
                   YOUKU_WIRELESS_AD_SDKCONFIG_URL = OFFICIAL_YOUKU_SDKCONFIG_URL;
                   OFFICIAL_STORE_STATIS_DOMAIN = TEST_YOUKU_STORE;
                   YOUKU_WIRELESS_PLAY_DOMAIN = TEST_YOUKU_WIRELESS_TV_DOMAIN;
               }
           }
           // A host set through ReleaseConfig.setApiHost takes the place of every domain above.
           String host = ReleaseConfig.PLAYER_SDK_API_HOST;
           if (!TextUtils.isEmpty(host)) {
               // Adds a trailing slash when it is missing, so the suffixes below form paths: host
               // "h" becomes "h/" and its layout domain "h/layout/".
               host = host.endsWith("/") ? host : host + "/";
               YOUKU_WIRELESS_MAIN_DOMAIN = host;
               YOUKU_WIRELESS_LAYOUT_DOMAIN = host + "layout/";
               YOUKU_WIRELESS_STATIS_DOMAIN = host + "openapi-wireless/";
               // No trailing slash here, because getAccAbilityUrl appends "/switch.php" itself.
               YOUKU_WIRELESS_ACC_ABILITY_DOMAIN = host + "ottp2p";
               YOUKU_WIRELESS_AD_SDKCONFIG_URL = host + "sdkconfig.xml";
               // Ends in "?", like the built-in store URLs, because getAPPUrl appends the caller's
               // query text straight after it.
               OFFICIAL_STORE_STATIS_DOMAIN = host + "tv/v1/app/statis/player_apps?";
               YOUKU_WIRELESS_PLAY_DOMAIN = host;
           }
           // Assigned on every call, so a later call with an empty host puts the log upload URL
           // back to LG.OFFICIAL_UPLOAD_LOG_URL.
           LG.UPLOAD_LOG_URL = TextUtils.isEmpty(host) ? LG.OFFICIAL_UPLOAD_LOG_URL : host + "uploadlog/upload/";
       }
    private static final String TAG = "URLContainer";

    //正式
    private static final String OFFICIAL_CIBN_TV_DOMAIN = "http://api.partner-tv.example/";
    /**
     * Derived constants always share the host of their TV domain, so changing a TV domain also
     * moves its layout domain.
     */
    private static final String OFFICIAL_CIBN_LAYOUT_DOMAIN = OFFICIAL_CIBN_TV_DOMAIN + "layout/";
    private static final String OFFICIAL_CIBN_PLAY_DOMAIN = "http://play.api.partner-tv.example/";//播放
    //测试环境
    private static final String TEST_CIBN_TV_DOMAIN = "http://test.partner.api.video-tv.example/";
    private static final String TEST_CIBN_LAYOUT_DOMAIN = TEST_CIBN_TV_DOMAIN+ "layout/";
    //统计接口
    private static final String OFFICIAL_CIBN_STATIC_DOMAIN = "http://statis.api.partner-tv.example/openapi-wireless/";
    //点播能力
    private static final String OFFICIAL_CIBN_ACC_DOMAIN = "http://desktop.partner-tv.example/ottp2p";
    //Tv市场打点
    private static final String OFFICIAL_CIBN_STORE = "http://store.api.partner-tv.example/tv/v1/app/statis/player_apps?";

    //正式
    private static final String OFFICIAL_YOUKU_WIRELESS_TV_DOMAIN = "http://tv.api.video-tv.example/";
    private static final String OFFICIAL_YOUKU_WIRELESS_LAYOUT_DOMAIN = OFFICIAL_YOUKU_WIRELESS_TV_DOMAIN + "layout/";
    private static final String OFFICIAL_YOUKU_PLAY_DOMAIN = "http://play.tv.api.video-tv.example/";
    //测试
    private static final String TEST_YOUKU_WIRELESS_TV_DOMAIN = "http://test.tv.api.video-tv.example/";
    private static final String TEST_YOUKU_WIRELESS_LAYOUT_DOMAIN = TEST_YOUKU_WIRELESS_TV_DOMAIN + "layout/";
    //Tv市场打点
    private static final String OFFICIAL_YOUKU_STORE = "http://store.tv.api.video-tv.example/tv/v1/app/statis/player_apps?";
    private static final String TEST_YOUKU_STORE =  "http://10.103.31.31:8000/tv/v1/app/statis/player_apps?";
    /**
     * Mutable despite its name: it holds whichever store URL initServer picked last, and the CIBN
     * store URL before initServer runs.
     */
    private static String OFFICIAL_STORE_STATIS_DOMAIN =  OFFICIAL_CIBN_STORE;

    //主要的几个域名
    public static String YOUKU_WIRELESS_MAIN_DOMAIN = OFFICIAL_YOUKU_WIRELESS_TV_DOMAIN;
    private static String YOUKU_WIRELESS_LAYOUT_DOMAIN = OFFICIAL_YOUKU_WIRELESS_LAYOUT_DOMAIN;
    /**
     * Starts as the separate play host, but initServer sets it to the same value as the main
     * domain in every branch.
     */
    private static String YOUKU_WIRELESS_PLAY_DOMAIN = OFFICIAL_YOUKU_PLAY_DOMAIN;

    public  static String OFFICIAL_YOUKU_WIRELESS_STATIS_DOMAIN = "http://statis.api.video-tv.example/openapi-wireless/";
    private  static String TEST_YOUKU_WIRELESS_STATIS_DOMAIN = "http://test1.api.video-tv.example/openapi-wireless/";
    public static String YOUKU_WIRELESS_STATIS_DOMAIN = OFFICIAL_YOUKU_WIRELESS_STATIS_DOMAIN;

    //点播能力域名
    public static final String TEST_YOUKU_WIRELESS_ACC_ABILITY_DOMAIN = "http://10.10.73.237/ottp2p";
    public static final String OFFICIAL_YOUKU_WIRELESS_ACC_ABILITY_DOMAIN = "http://desktop.video-tv.example/ottp2p";
    public static String YOUKU_WIRELESS_ACC_ABILITY_DOMAIN = OFFICIAL_YOUKU_WIRELESS_ACC_ABILITY_DOMAIN;

    public final static int SID_DATA_CTYPE = 30;
    public final static int DECAPI_OTT_FLAG = 4;
    public final static String SID_DATA_EV = "1";

    //sdkconfig url

    public static  final String OFFICIAL_YOUKU_SDKCONFIG_URL = "http://valf.atm.video-tv.example/sdkconfig.xml";
    public static  final String OFFICIAL_CIBN_SDKCONFIG_URL = "http://valf.atm.partner-tv.example/sdkconfig.xml";

    /**
     * Defaults to the CIBN sdkconfig URL until initServer chooses one.
     */
    public static String YOUKU_WIRELESS_AD_SDKCONFIG_URL=OFFICIAL_CIBN_SDKCONFIG_URL;

    /**
     * Path fragment appended to the play domain in getVideoAdUrl; it ends in "id=" so the video id
     * follows it directly.
     */
    public static final String H265_URL = "v3/common/h265/play?id=";
    public static final String H264_URL = "common/v3/hasadv/play?id=";

    /* 获取详细信息,显示详细信息页时访问*/
    public static String getDetailInfoById(String id) {
        // The format value comes from int and String concatenation: 6+","+1+","+5+","+7+"&" gives
        // "6,1,5,7&", and its trailing "&" joins commmonParams to the query.
        StringBuilder str = new StringBuilder();
        str.append(YOUKU_WIRELESS_LAYOUT_DOMAIN).append("smarttv/play/detail?id=")
            .append(id)
            .append("&format=")
            .append(6+","+1+","+5+","+7+"&")
            .append(commmonParams);

        LG.d(TAG, "getDetailInfoById url = " + str.toString());
        return str.toString();
    }

    // 与当前影片相关的影片列表
    public static String getRelatedMovie(String sid, String format) {
        // Always asks for page 1 with 20 items; sid and format go into the URL as given, with no
        // encoding.
        String url = YOUKU_WIRELESS_LAYOUT_DOMAIN
                + "smarttv/movie/relate?pg=1&pz=20&sid="
                + sid + "&format=" + format + "&" + commmonParams;
        LG.d(TAG, "getRelatedMovie url = " + url);
        return url;
    }

    //剧集获取
    public static String getDramaListTotal(String showId) {
        // showId is a path segment, so the shared query follows the "?" directly.
        String url = YOUKU_WIRELESS_LAYOUT_DOMAIN + "smarttv/shows/"+ showId +"/series?" + commmonParams;
        LG.d(TAG, "ShowListUrl url = " +  url);
        return url;
    }

    public static String getDramaListByPage(String showId,int pz,int pg,String order,String format) {
        // Uses the main domain, not the layout domain; commmonParams sits in the middle, so the
        // paging values follow it with their own "&".
        String url = YOUKU_WIRELESS_MAIN_DOMAIN + "shows/"+ showId +"/reverse/videos?" + commmonParams + "&format=" + format+ "&pz=" + pz + "&pg=" + pg + "&order=" + order;
        LG.d(TAG, "ShowListUrl url = " +  url);
        return url;
    }


    /**
     * Builds the signed play and ad request. The caller's definition goes to format, while dq
     * comes from the stored preference through getAdDefinition, so the two can differ.
     */
    public static String getVideoAdUrl(String vid, String language,
                                       int cl, String sid, String definition, String rst, String pt, String h265,
                                       int preload, String adext, boolean isLiveVodVideo) {


            // hd3_limit is 3 when the app is flagged by getFromAliAPP, else 0 when
            // getFromYOUKUCIBNAPP is true, else 1; the first check wins when both flags are set.
            int hd3Limit = 1;
            if(PlayerSettings.getFromAliAPP(AppContext.getContext())){
                hd3Limit = 3;
            }else if(PlayerSettings.getFromYOUKUCIBNAPP(AppContext.getContext()))
                hd3Limit =0;

            int serial = 0;
            if (PlayerSettings.getNeedSerial()) {
                    serial = 1;
            }
            // is_fullscreen is the inverse of the small-player setting: 0 for a small player, 1
            // otherwise.
            int is_fullscreen = 1;
             if (PlayerSettings.getPlayerIsSmall()) {
                is_fullscreen = 0;
             }

        StringBuilder str = new StringBuilder(1024);
        // Uses the play domain, which initServer sets to the same value as the main domain.
        str.append(YOUKU_WIRELESS_PLAY_DOMAIN)
                .append(H265_URL).append(vid)
                .append("&format=")
                .append(definition)
                .append("&point=1&language=")
                .append(language).append("&cl=")
                .append(cl).append("&site=")
                .append(AppContext.getInstance().playParams.site)
                .append("&position=")
                .append(pt)
                .append("&is_fullscreen=")
                .append(is_fullscreen)
                .append("&player_type=tvdevice&sessionid=")
                .append(sid)
                .append("&device_type=tv&device_brand=")
                .append(DeviceInfo.BRAND)
                .append("&aw=a&rst=")
                .append(rst).append("&mac=")
                .append(DeviceInfo.MAC)
                .append("&version=1.0&ctype=")
                .append(AppContext.getInstance().playParams.cType)
                .append("&did=")
                .append(AppContext.getInstance().playParams.GUID)
                .append("&ouid=")
                .append(AppContext.getInstance().playParams.OUID)
                .append("&hd3_limit=").append(hd3Limit)
                .append("&streamcoding=").append(h265)
                .append("&dq=").append(getAdDefinition())
                .append("&preload=").append(preload)
                .append("&with_channel=0")
                .append("&adext=").append(adext)
                .append("&serial=").append(serial)
                .append("&appsign=").append(ProcessUtils.getPackageSignature(AppContext.getContext()))
                .append("&").append(commmonParams);

                // Every pair from getAdvertRequestParams begins with "&", so the string can follow
                // commmonParams with no separator.
                str.append(getAdvertRequestParams(AppContext.getContext()));

        // The URL is signed only after all parameters are in place; the signed form is what gets
        // recorded under PLAYER_REQUEST_URL, logged and returned.
        String url = APISignatureUtils.urlSignature(str.toString());
        LG.saveRecord(LG.PLAYER_REQUEST_URL, url);
        LG.d(TAG, "getVideoAdUrl url = " + url);
        return url;
    }

    public static String getPlayerAuthr(String manufacture,String ua,String cpu){
        // The three caller values go in raw, with no encoding or signing, so any reserved
        // characters in them stay in the query as they are.
        String mURL = YOUKU_WIRELESS_MAIN_DOMAIN + "ykew/cibn/player/sdk_settings?manufacture="
                    + manufacture + "&model=" + ua  + "&cpu=" + cpu+"&"+commmonParams;
        return mURL;

    }


    // 贴片图片广告
    public static String getAdImageUrl(String vid, int is_fullscreen, String adext, int vr) {

        // Ad request for position 10, with rst fixed to m3u8 and the session id read straight from
        // the play params with no fallback.
        StringBuilder str = new StringBuilder(1000);

        int serial = 0;
        if (PlayerSettings.getNeedSerial()) {
            serial = 1;
        }


        str.append(YOUKU_WIRELESS_MAIN_DOMAIN)
                .append("adv?vid=").append(vid)
                .append("&site=").append(AppContext.getInstance().playParams.site)
                .append("&position=10")
                .append("&is_fullscreen=").append(is_fullscreen)
                .append("&player_type=tvdevice&sessionid=")
                .append(AppContext.getInstance().playParams.sessionId)
                .append("&device_type=tv&device_brand=")
                .append(DeviceInfo.BRAND)
                .append("&aw=a&rst=")
                .append("m3u8")
                .append("&mac=")
                .append(DeviceInfo.MAC).append("")
                .append("&version=1.0&ouid=")
                .append(AppContext.getInstance().playParams.OUID)
                .append("&serial=").append(serial)
                .append("&adext=").append(adext)
                .append("&vr=").append(vr)
                .append("&").append(commmonParams);

        str.append(getAdvertRequestParams(AppContext.getContext()));


        String url = APISignatureUtils.urlSignature(str.toString());
        LG.d(TAG, "getAdUrl url = " + url);
        return url;
    }

    // 插片 停留插片广告
    public static String getMidAdUrl(String vid, int is_fullscreen, String adext, int ps, int pt, int vl, String vr) {

        // rst becomes flv when PlayerUACheckUtils.isSupportYoukuPlayer reports support for the
        // context, and stays m3u8 otherwise.
        boolean flashPreAd = PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext());
        String rst = "m3u8";
        if (flashPreAd) {
            rst = "flv";
        }
        String sessionId = "";


        // Falls back to Track.getSessionId when the play params hold a null or empty session id.
        sessionId = !TextUtils.isEmpty(AppContext.getInstance().playParams.sessionId) ? AppContext.getInstance().playParams.sessionId : Track.getSessionId();

        int serial = 0;
        if (PlayerSettings.getNeedSerial()) {
            serial = 1;
        }

        StringBuilder str = new StringBuilder(1000);

        // Same adv endpoint as getAdImageUrl but position 8, and it adds the ps, pt and vl values
        // and the stored ad definition as dq.
        str.append(YOUKU_WIRELESS_MAIN_DOMAIN)
                .append("adv?vid=")
                .append(vid)
                .append("&site=")
                .append(AppContext.getInstance().playParams.site)
                .append("&position=8")
                .append("&is_fullscreen=")
                .append(is_fullscreen)
                .append("&ps=").append(ps)
                .append("&pt=").append(pt)
                .append("&vl=").append(vl)
                .append("&dq=").append(getAdDefinition())
                .append("&player_type=tvdevice&sessionid=")
                .append(sessionId)
                .append("&device_type=tv&device_brand=")
                .append(DeviceInfo.BRAND)
                .append("&vr=")
                .append(vr)
                .append("&aw=a&rst=").append(rst)
                .append("&mac=")
                .append(DeviceInfo.MAC).append("")
                .append("&version=1.0&adext=").append(adext)
                .append("&serial=").append(serial)
                .append("&ouid=").append(AppContext.getInstance().playParams.OUID)
                .append("&")
                .append(commmonParams);

        str.append(getAdvertRequestParams(AppContext.getContext()));

        String url = APISignatureUtils.urlSignature(str.toString());
        LG.d(TAG, "getMidAdUrl url = " + url);
        return url;
    }

    //ua获取解码是否支持接口
    public static String getPlayerDecodeConfig(String version) {
        StringBuilder sb = new StringBuilder(512);

        // so_version is fixed at 2.1.0 here and api_level is the device SDK level; the signed URL
        // is recorded under PLAYER_UA_URL.
        sb.append(YOUKU_WIRELESS_MAIN_DOMAIN)
                .append("tv/v2/player/type?")
                .append("so_version=2.1.0&api_level=").append(Build.VERSION.SDK_INT)
                .append("&os=").append(DeviceInfo.OS).append("&")
                .append(commmonParams);
        String url = APISignatureUtils.urlSignature(sb.toString());
        LG.saveRecord(LG.PLAYER_UA_URL, url);
        LG.d(TAG, "getPlayerDecodeConfig url = " + url);
        return url;
    }

    public static String getVVUrl(String vvUrl) {
        StringBuilder sb = new StringBuilder(512);
        // vvUrl is appended right after commmonParams with no separator, so it needs its own
        // leading "&" to start a new parameter; this URL is not signed.
        sb.append(YOUKU_WIRELESS_STATIS_DOMAIN)
                .append("statis/vv?").append(commmonParams)
                .append(vvUrl);

        LG.d(TAG, "getVVUrl sendVVUrl = " + sb.toString());

        return sb.toString();
    }

    public static String getAPPUrl(String appUrl) {
        // Adds no shared parameters; the caller's text goes straight after the store URL's "?".
        String url = OFFICIAL_STORE_STATIS_DOMAIN+appUrl;
        LG.d(TAG, "getAPPUrl url = " + url);
        return url;
    }

    /**
     * Null until initCommonParams runs. Every builder that concatenates it reads whatever value
     * was set last, so changes to GUID, GDID or network state appear only after another
     * initCommonParams call.
     */
    public static String commmonParams;

    /**
     * pid is always added, even when empty; guid, ngdid, ver, operator, network and packagename
     * appear only when non-empty. ua, sdk, ppid, uuid, chip and media are always added. Each value
     * goes through Util.URLEncoder.
     */
    public static void initCommonParams(String version) {
        StringBuilder sb = new StringBuilder();
        sb.append("pid=").append(Util.URLEncoder(AppContext.getInstance().playParams.pid));

        if (!TextUtils.isEmpty(AppContext.getInstance().playParams.GUID)) {
            sb.append("&guid=").append(Util.URLEncoder(AppContext.getInstance().playParams.GUID));
        }
        if (!TextUtils.isEmpty(AppContext.getInstance().playParams.GDID)) {
            sb.append("&ngdid=").append(Util.URLEncoder(AppContext.getInstance().playParams.GDID));
        }
        if (!TextUtils.isEmpty(version)) {
                sb.append("&ver=" + Util.URLEncoder(version));
        }
        if (!TextUtils.isEmpty(DeviceInfo.OPERATOR)) {
            sb.append("&operator=" + Util.URLEncoder(DeviceInfo.OPERATOR));
        }

        if (!TextUtils.isEmpty(DeviceInfo.NETWORKTYPE)) {
            sb.append("&network=" + Util.URLEncoder(DeviceInfo.NETWORKTYPE));
        }

        if (!TextUtils.isEmpty(ProcessUtils.getPackageName(AppContext.getContext()))) {
            sb.append("&packagename=").append(Util.URLEncoder(ProcessUtils.getPackageName(AppContext.getContext())));
        }

        sb.append("&ua=").append(Util.URLEncoder(SystemInfo.getDeviceModel()));
        sb.append("&sdk="+Util.URLEncoder("2.1.0.620"));
        sb.append("&ppid=" + Util.URLEncoder("YOUR_PPID"));
        sb.append("&uuid=" + Util.URLEncoder(DeviceInfo.getUUID()));
        sb.append("&chip=" + Util.URLEncoder(DeviceInfo.getYunosChip()));
        sb.append("&media=" + Util.URLEncoder(DeviceInfo.getYunosMedia()));

        commmonParams = sb.toString();
        LG.d(TAG, "commmonParams = " + commmonParams);
    }

    public static String getAccAbilityUrl(String version) {
        // Both readings are scaled down by integer division: a max frequency of 1500000 gives
        // "1500", and an app memory of 2097152 gives "2048".
        String cpu = String.valueOf(SystemInfo.getCPUMaxFreq() / 1000);
        String memery = String.valueOf(SystemInfo.getAppMem() / 1024L);
        String model = SystemInfo.getDeviceModel();
        // Joins the two ABI strings with the literal "%124" between them.
        String platform = Build.CPU_ABI + "%124" + Build.CPU_ABI2;


        // Uses the acceleration domain with no commmonParams and no signing; pid and model go in
        // unencoded, and product always has an empty value.
        StringBuilder builder = new StringBuilder(YOUKU_WIRELESS_ACC_ABILITY_DOMAIN);
        builder.append("/switch.php").append("?pid=").append(AppContext.getInstance().playParams.pid)
                .append("&version=").append(version).append("&cpu=").append(cpu);
        builder.append("&mem=").append(memery).append("&platform=").append(platform);
        builder.append("&product=").append("&model=").append(model).append("&osver=").append(Build.VERSION.SDK_INT);
        return builder.toString();
    }

    //直播
    public static String getLiveUrl(String liveId, String liveName) {
        StringBuilder str = new StringBuilder(512);
        // A null or empty liveId gives an empty zid rather than the text "null".
        str.append(YOUKU_WIRELESS_MAIN_DOMAIN)
                .append("tv/v3/live/playurl?")
                .append("zid=").append(TextUtils.isEmpty(liveId) ? "" : liveId)
                .append("&")
                .append(commmonParams);
        String url = APISignatureUtils.urlSignature(str.toString());
        LG.d(TAG, "getLiveUrl url = " + url);
        return url;
    }

    public static String getSoUpdateUrl(String version) {
        String so_version = PlayerSettings.getSoVersion(AppContext.getContext());

        // The installed library version comes from PlayerSettings; the device model is encoded
        // here as ua and also appears in commmonParams.
        String url = YOUKU_WIRELESS_MAIN_DOMAIN + "tv/player/so_updates/latest?ua=" + Util.URLEncoder(SystemInfo.getDeviceModel()) + "&so_version=" + so_version + "&" + commmonParams;

        LG.d(TAG, "getSoUpdateUrl soUpdateUrl = " + url);
        return url;
    }

    public static String getAdDefinition() {
        String def = "hd2";
        // Maps the stored preference 1 to 5 onto ad definition names; any other value, including
        // 0, keeps the default hd2, as does 3.
        switch (PlayerSettings.getPreferDefinition()) {
            case 1:
                def = "flv";
                break;
            case 2:
                def = "mp4";
                break;
            case 3:
                def = "hd2";
                break;
            case 4:
                def = "1080P";
                break;
            case 5:
                def = "4K";
                break;
        }
        return def;
    }

    public static String getAuthString(int ccode, String ckey, int vid, int tm, String userIp) {
        String sign = "";
        StringBuilder userSign = new StringBuilder();
        // The five values are joined with no separators: ccode 1, ckey "k", vid 2, tm 3 and userIp
        // "ip" give "1k23ip" before hashing.
        userSign.append(ccode).append(ckey).append(vid).append(tm).append(userIp);
        sign = MD5Utils.getMD5Lower(userSign.toString());
        if (!TextUtils.isEmpty(sign)) {
            // Keeps only the first six characters of the lowercase MD5 hex; an empty digest is
            // returned as the empty string.
            sign = sign.substring(0, 6);
        }
        return sign;
    }

    /**
     * 获取广告请求公用参数
     */
    public static String getAdvertRequestParams(Context context) {

        // Each pair starts with "&" so the result can be appended after any query. Screen width,
        // height and density go in raw; the other values are URL-encoded.
        StringBuilder sb = new StringBuilder();
        sb.append("&mdl=").append(Util.URLEncoder(SystemInfo.getDeviceModel()));
        sb.append("&osv=").append(Util.URLEncoder(Build.VERSION.RELEASE));
        sb.append("&os=").append(Util.URLEncoder(DeviceInfo.OS));
        sb.append("&dvw=").append(DeviceInfo.WT);
        sb.append("&dvh=").append(DeviceInfo.HT);
        sb.append("&dprm=").append(DeviceInfo.DM);
        sb.append("&im=").append(Util.URLEncoder(DeviceInfo.IMEI));
        sb.append("&aid=").append(Util.URLEncoder(DeviceInfo.DEVICEID));

        LG.d(TAG, "getAdvertRequestParams : " + sb.toString());

        return sb.toString();
    }

    /**
     * Loopback prefix ending in ":", so the caller appends a port to form the local address.
     */
    public static final String P2PACC_LOCAL_HOST = "http://127.0.0.1:";


}

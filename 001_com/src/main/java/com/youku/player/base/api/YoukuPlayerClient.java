/*
 * Builds typed request descriptors for the player's network calls and runs them through one HTTP
 * client. Each static factory gets a URL from URLContainer, pairs it with a JSONParser for the
 * result class and an OpenAPIValidator, and sets isCryptType on some of them. A caller passes the
 * returned RequestParam to request, which hands its baseURL and the param to the HttpApi made in
 * the constructor. getPlayDetailParam also reads device and settings state, and writes the chosen
 * codec and a new session id back to shared player state before it builds its URL.
 */
package com.youku.player.base.api;

import android.os.Build;
import android.text.TextUtils;

import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.api.validator.OpenAPIValidator;
import com.youku.player.base.entity.HardwarePlayer;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.JSONParser;
import com.youku.player.base.utils.MD5Utils;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.AccResult;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.DetailTV;
import com.youku.player.entity.DetailTVList;
import com.youku.player.entity.LiveInfo;
import com.youku.player.entity.PlayAuthrConfig;
import com.youku.player.entity.PlayerDecodeConfig;
import com.youku.player.entity.PlayerSoUpdate;
import com.youku.player.entity.RequestResult;
import com.youku.player.entity.SeriesList;
import com.youku.player.entity.VideoInfo;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.utils.SystemInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YoukuPlayerClient {
    private static final String TAG = "YoukuPlayerClient";

    private static final String NAME_PLAT = "plat";
    private static final String NAME_SVER = "sver";
    private static final String NAME_POID = "poid";
    private static final String NAME_PARTNER = "partner";
    private static final String NAME_SYSVER = "sysver";

    private HttpApi httpApi = null;
    /**
     * These are static, so every instance shares the two values and each new client overwrites
     * what the previous one stored.
     */
    private static String clientVersion = "";
    private static String systemVersion = "";

    /**
     * The HTTP client is created only here, and both request methods depend on it, so a client
     * must be constructed before any request is sent.
     */
    public YoukuPlayerClient(String clientVer,String systemVer) {
        httpApi = new BasicHttpApi(AbstractHttpApi.createHttpClient(), clientVer);
        clientVersion=clientVer;
        systemVersion=systemVer;
    }

    /**
     * Sends a bare URL with no RequestParam, so no parser or validator is supplied and nothing is
     * returned to the caller.
     */
    public void request(final String url) throws ParseException,
            com.youku.player.base.api.exception.SecurityException, PlayerException, IOException{
        httpApi.doHttpRequest(url, null);
    }

    /**
     * The URL comes from param.baseURL, which the factories below set through setURL; the result
     * type follows the param's generic type.
     */
    public <T> T request(final RequestParam<T> param) throws ParseException,
            com.youku.player.base.api.exception.SecurityException, PlayerException, IOException {
        return httpApi.doHttpRequest(param.baseURL, param);
    }

    public static RequestParam<VideoInfo> getPlayDetailParam(String vid, VideoInfo.LanguageBean lang, boolean changeLang,
            boolean preload, String pre_ad_previewid,boolean needCaption) {
        // Every capability check reads the global AppContext context, so this must run after the
        // application context is set up.
        String formatStr = PlayerUACheckUtils.isSupportMaxDefinitionFormat(AppContext.getContext());


        // The stream format requested is flv when the device supports the Youku player and m3u8
        // otherwise.
        String rst = PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext()) ? "flv" : "m3u8";
        boolean isSupportH265 = PlayerUACheckUtils.isSupportH265Device(AppContext.getContext());
        String h265 = isSupportH265 ? "h265" : "h264";
        // The device-derived codec is overridden only outside the official-domain build, on a
        // device that supports the Youku player, with the client-decode setting on. The H264
        // setting is checked first, so h264 wins if both settings are on; if neither is on, the
        // device default stays.
        if ( !ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN && PlayerUACheckUtils.isSupportYoukuPlayer(AppContext.getContext())
                && PlayerSettings.getPlayTypeDecodeClient(AppContext.getContext())) {
            if (PlayerSettings.getPlayTypeDecodeH264(AppContext.getContext())) {
                h265 = "h264";
                LG.d(TAG, "PlayerSettings.getPlayTypeDecodeClient H264");
            } else if (PlayerSettings.getPlayTypeDecodeH265(AppContext.getContext())) {
                h265 = "h265";
                LG.d(TAG, "PlayerSettings.getPlayTypeDecodeClient H265");
            } else {
                LG.d(TAG, "PlayerSettings.getPlayTypeDecodeClient nothing");
            }
        }
        // The final codec choice is written back to settings before the request is built, so the
        // stored value matches what this URL asks for.
        PlayerSettings.setPlayTypeShowH264H265(AppContext.getContext(), h265);
        // The session id is stored on the shared playParams and then read back for the URL. Any
        // later code that reads playParams.sessionId therefore sees the id of the most recent
        // detail request.
        AppContext.getInstance().playParams.sessionId = getSessionId(vid);

        // A null language and one with an empty langcode both yield "default"; only a non-empty
        // langcode is sent as it is.
        String lang_selected = "default";
        if (lang != null) {

            if (TextUtils.isEmpty(lang.langcode)) {
                lang_selected = "default";
            } else {
                lang_selected = lang.langcode;
            }
        }
        LG.d(TAG, "getPlayDetailParam langCode : " + lang_selected);
        // Booleans are sent as 1 or 0, so changeLang true with preload false puts 1 and 0 into the
        // query.
        String url = URLContainer.getVideoAdUrl(vid, lang_selected, changeLang ? 1 : 0,AppContext.getInstance().playParams.sessionId, formatStr, rst, "7", h265, preload ? 1
                : 0, pre_ad_previewid,needCaption);

        RequestParam<VideoInfo> param = new RequestParam<VideoInfo>(new JSONParser<VideoInfo>(VideoInfo.class),
                new OpenAPIValidator<VideoInfo>(), true).setURL(url);
        // The ad, mid-ad, decode-config and live factories also set isCryptType. The
        // authorization, album, accelerator and library-version factories leave it as RequestParam
        // creates it.
        param.isCryptType = true;
        return param;
    }

    public static RequestParam<AdInfo> getPlayAdImageParam(String vid, String pre_ad_previewid,int isVr) {
        String url = URLContainer.getAdImageUrl(vid, 1, pre_ad_previewid,isVr);

        RequestParam<AdInfo> param = new RequestParam<AdInfo>(new JSONParser<AdInfo>(AdInfo.class),
                new OpenAPIValidator<AdInfo>(), true).setURL(url);
        param.isCryptType = true;
        return param;
    }

    public static RequestParam<AdInfo> getPlayMidAdParam(String vid, String midAdPreviewids, int adps, int mlt, int adl,
            String ad_source) {

        String url = URLContainer.getMidAdUrl(vid, 1, midAdPreviewids, adps, mlt, adl, ad_source);

        RequestParam<AdInfo> param = new RequestParam<AdInfo>(new JSONParser<AdInfo>(AdInfo.class),
                new OpenAPIValidator<AdInfo>(), true).setURL(url);
        param.isCryptType = true;
        return param;
    }

    public static RequestParam<RequestResult<PlayerDecodeConfig>> getPlayerDecodeConfig(String sdkVer) {
        String url = URLContainer.getPlayerDecodeConfig(sdkVer);
        RequestParam<RequestResult<PlayerDecodeConfig>> param = new RequestParam<RequestResult<PlayerDecodeConfig>>(
                new JSONParser<RequestResult<PlayerDecodeConfig>>(RequestResult.class),
                new OpenAPIValidator<RequestResult<PlayerDecodeConfig>>(), true).setURL(url);
        param.isCryptType = true;
        return param;
    }

    public static RequestParam<RequestResult<PlayAuthrConfig>> getPlayerAuthr() {
        // The authorization URL is keyed by the vendor from shared playParams, the device model
        // and the primary CPU ABI reported by Build.
        String url = URLContainer.getPlayerAuthr(AppContext.getInstance().playParams.vendor,
                SystemInfo.getDeviceModel(), Build.CPU_ABI);
        RequestParam<RequestResult<PlayAuthrConfig>> param = new RequestParam<RequestResult<PlayAuthrConfig>>(
                new JSONParser<RequestResult<PlayAuthrConfig>>(RequestResult.class),
                new OpenAPIValidator<RequestResult<PlayAuthrConfig>>(), true).setURL(url);
        return param;
    }

    public static RequestParam<DetailTV> getVideoAlbumDetailInfo(String id) {
        return new RequestParam<DetailTV>(new JSONParser<DetailTV>(DetailTV.class),
                new OpenAPIValidator<DetailTV>(), true).setURL(URLContainer.getDetailInfoById(id));
    }

    public static RequestParam<DetailTVList> getVideoAlbumListInfo(String id) {
        return new RequestParam<DetailTVList>(new JSONParser<DetailTVList>(
                DetailTVList.class), new OpenAPIValidator<DetailTVList>(), true).setURL(URLContainer
                .getDramaListTotal(id));
    }

    public static RequestParam<SeriesList> getVideoAlbumListByPage(String showid, int count, int page,
            String episodeSorting) {
        String ptype = "6,1,5,7";
        return new RequestParam<SeriesList>(new JSONParser<SeriesList>(SeriesList.class),
                new OpenAPIValidator<SeriesList>(), true).setURL(URLContainer.getDramaListByPage(showid, count, page,
                episodeSorting, ptype));
    }

    public static RequestParam<AccResult> getAccAbility(String vendor) {
        String url = URLContainer.getAccAbilityUrl(vendor);
        LG.d(TAG, "getAccAbility url : " + url);
        return new RequestParam<AccResult>(new JSONParser<AccResult>(AccResult.class),
                new OpenAPIValidator<AccResult>(), true).setURL(url);
    }

    public static RequestParam<RequestResult<PlayerSoUpdate>> getLibVersion(String sdkVer) {
        String url = URLContainer.getSoUpdateUrl(sdkVer);
        return new RequestParam<RequestResult<PlayerSoUpdate>>(
                new JSONParser<RequestResult<PlayerSoUpdate>>(RequestResult.class),
                new OpenAPIValidator<RequestResult<PlayerSoUpdate>>(), true).setURL(url);
    }

    public static RequestParam<LiveInfo> getLiveParams(String vendorId, String liveCode) {
        String url = URLContainer.getLiveUrl(vendorId, liveCode);
        LG.d(TAG, "getLiveParams url : " + url);
        RequestParam<LiveInfo> param = new RequestParam<LiveInfo>(new JSONParser<LiveInfo>(LiveInfo.class),
                new OpenAPIValidator<LiveInfo>(), true).setURL(url);
        param.isCryptType = true;
        return param;
    }
    
    public static RequestParam<HardwarePlayer.HardwarePlayerUserSetting> getHardwareSettingParam(String soversion, String model, String cpu) {
        return null;
    }

    /**
     * Spaces become underscores and commas become hyphens before UTF-8 URL encoding, so "a b,c"
     * becomes "a_b-c". A null input yields an empty string, and if encoding throws, the replaced
     * but unencoded text is returned.
     */
    private static String formatParamString(String param) {
        if (param == null) {
            return "";
        }

        try {
            param = param.replaceAll(" ", "_");
            param = param.replaceAll(",", "-");

            return URLEncoder.encode(param,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * The pattern's separators are stripped, the two leading year digits are dropped and "000" is
     * appended. The result is a fifteen-character digit string shaped yyMMddhhmmss000.
     */
    public static String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String date = dateFormat.format(new Date());
        date = date.replace("-", "");
        date = date.replace("-", "");

        date = date.replace(":", "");
        date = date.replace(":", "");

        date = date.replace(" ", "");

        date = date.substring(2);
        date += "000";

        return date;
    }

    /**
     * The id is the MD5 of the getTime timestamp, the video id and the shared GUID. Because
     * getTime resolves only to whole seconds, two calls for the same vid and GUID within one
     * second yield the same id.
     */
    public static String getSessionId(String vid) {
        return MD5Utils.getMD5Str(getTime() + vid + AppContext.getInstance().playParams.GUID);
    }
}

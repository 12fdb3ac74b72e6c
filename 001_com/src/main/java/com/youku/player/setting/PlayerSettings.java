/*
 * Keeps the player's settings as static get and set pairs backed by two kinds of storage. Pairs
 * that take a Context go through PreferencesUtil.save and load under a fixed string key, and the
 * last argument to load is the value used when nothing is saved. Pairs without a Context read and
 * write fields of a PlayListType held in a static map, with one object per partner string, created
 * lazily by getPlayerConfig. Those values live only in memory for the life of the process. The
 * pairs near the end sit under a test-environment banner and cover stream formats and decoder
 * choices.
 */
package com.youku.player.setting;

import android.content.Context;

import com.youku.player.base.utils.PreferencesUtil;
import com.youku.player.common.Constants;
import com.youku.player.manager.PlayListType;
import com.youku.player.manager.Subtitle;

import java.util.HashMap;
import java.util.Map;

public class PlayerSettings {

	public final static String TAG = "PlayerSettings";

	/**
	 * Maps each partner string to its PlayListType. Entries are only added, by
	 * getPlayerConfig(String), and never removed, so each partner keeps one object for the process
	 * lifetime. Reads and inserts go through that synchronized method.
	 */
	private static Map<String, PlayListType> playerConfigs = new HashMap<String, PlayListType>();

	/**
	 * Synchronized on the class so that the containsKey check and the put happen as one step, and
	 * two threads asking for the same new partner can't each create their own PlayListType.
	 * HashMap accepts null as a key, so a null partner gets its own entry too.
	 */
	private static synchronized PlayListType getPlayerConfig(String partner) {
		PlayListType config = null;
		if (playerConfigs.containsKey(partner)) {
			config = playerConfigs.get(partner);
		} else {
			config = new PlayListType();
			// A new entry starts with whatever the PlayListType constructor sets, so the
			// Context-free getters return those values until a setter runs for that partner.
			playerConfigs.put(partner, config);
		}
		return config;
	}

	/**
	 * Reads Constants.SUB_PARTNER on every call, so each Context-free setting applies to whichever
	 * partner that field holds at the moment of the call.
	 */
	private static PlayListType getPlayerConfig() {
		return getPlayerConfig(Constants.SUB_PARTNER);
	}

	/**
	 * Each key names one persisted value. Two settings sharing a key would read and overwrite each
	 * other's data, so any new key must differ from every other key in this class.
	 */
	private static final String KEY_NEED_SKIP_HEADER = "isNeedSkipHeader";

	public static void setNeedSkipHeader(Context mContext, boolean value) {
		PreferencesUtil.save(mContext, KEY_NEED_SKIP_HEADER, value);
	}

	public static boolean getNeedSkipHeader(Context mContext) {
		// The default here is true, so header skipping is on until false is saved. Skip-tail also
		// defaults to true, while auto-next defaults to false.
		return PreferencesUtil.load(mContext, KEY_NEED_SKIP_HEADER, true);
	}

	private static final String KEY_NEED_SKIP_TAIL = "isNeedSkipTail";

	public static void setNeedSkipTail(Context mContext, boolean value) {
		PreferencesUtil.save(mContext, KEY_NEED_SKIP_TAIL, value);
	}

	public static boolean getNeedSkipTail(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_SKIP_TAIL, true);
	}

    private static final String KEY_NEED_AUTO_NEXT = "isNeedAutoNext";

    public static void setNeedAutoNext(Context mContext, boolean value) {
        PreferencesUtil.save(mContext, KEY_NEED_AUTO_NEXT, value);
    }

    public static boolean getNeedAutoNext(Context mContext) {
        return PreferencesUtil.load(mContext, KEY_NEED_AUTO_NEXT, false);
    }

	private static final String KEY_NEED_SUBTITLE_LANG = "isNeedSubtitleLang";

	public static void setSubtitleLangcode(Context mContext, String value) {
		PreferencesUtil.save(mContext, KEY_NEED_SUBTITLE_LANG, value);
	}

	public static String getSubtitleLangcode(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_SUBTITLE_LANG, "");
	}

	private static final String KEY_NEED_SUBTITLE_SIZE = "isNeedSubtitleSize";

	public static void setSubtitleSize(Context mContext, int value) {
		// Saved as an int, not as the enum. The getter's default is
		// Subtitle.Size.MIDDLE.ordinal(), so stored values are enum ordinals and depend on
		// declaration order. If MIDDLE is the second constant the default is 1, and reordering
		// Subtitle.Size would change which size a saved 1 stands for.
		PreferencesUtil.save(mContext, KEY_NEED_SUBTITLE_SIZE, value);
	}

	public static int getSubtitleSize(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_SUBTITLE_SIZE, Subtitle.Size.MIDDLE.ordinal());
	}

	private static final String KEY_NEED_SUBTITLE_COLOR = "isNeedSubtitleColor";

	public static void setSubtitleColor(Context mContext, int value) {
		PreferencesUtil.save(mContext, KEY_NEED_SUBTITLE_COLOR, value);
	}

	public static int getSubtitleColor(Context mContext) {
		// Uses the same ordinal scheme as the size setting, with Subtitle.Color.WHITE as the
		// default.
		return PreferencesUtil.load(mContext, KEY_NEED_SUBTITLE_COLOR, Subtitle.Color.WHITE.ordinal());
	}

	/**
	 * 创立播放鉴权缓存
	 */
	private static final String KEY_NEED_PLAY_AUTH = "isNeedPlayAuth";

	public static void setPlayAuth(Context context, boolean isValid) {
		PreferencesUtil.save(context, KEY_NEED_PLAY_AUTH, isValid);
	}

	public static boolean getPlayAuth(Context context) {
		// The default is true, so play authorization counts as valid until setPlayAuth(context,
		// false) has been saved.
		return PreferencesUtil.load(context, KEY_NEED_PLAY_AUTH, true);
	}

	/**
	 * 是否更新so
	 */
	private static final String KEY_NEED_SO_UPDATE = "isNeedSoUpdate";

	/**
	 * The default is false, so no so update is flagged until setNeedSoUpdate stores true.
	 */
	public static boolean getNeedSoUpdate(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_SO_UPDATE, false);
	}

	public static void setNeedSoUpdate(Context mContext, boolean value) {
		PreferencesUtil.save(mContext, KEY_NEED_SO_UPDATE, value);
	}

	/**
	 * 记录上次的sdk版本
	 */
	private static final String KEY_NEED_SDK_VERSION = "isNeedSdkVersion";

	public static void setSdkVersion(Context mContext, String value) {
		PreferencesUtil.save(mContext, KEY_NEED_SDK_VERSION, value);
	}

	public static String getSdkVersion(Context mContext) {
		// Like the so version below, the default is "", so a read before any save returns the
		// empty string.
		return PreferencesUtil.load(mContext, KEY_NEED_SDK_VERSION, "");
	}

	/**
	 * 记录上次的so版本
	 */
	private static final String KEY_NEED_SO_VERSION = "isNeedSoVersion";

	public static void setSoVersion(Context mContext, String value) {
		PreferencesUtil.save(mContext, KEY_NEED_SO_VERSION, value);
	}

	public static String getSoVersion(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_SO_VERSION, "");
	}

	/**
	 * 记录是否开启字幕
	 */
	private static final String KEY_NEED_SUBTITLE_ENABLE = "isNeedSubtitleEnable";

	public static void setNeedSubtitleEnable(Context mContext, boolean value) {
		PreferencesUtil.save(mContext, KEY_NEED_SUBTITLE_ENABLE, value);
	}

	public static boolean getNeedSubtitleEnable(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_SUBTITLE_ENABLE, false);
	}

	/**
	 * Declared here, but it is read and written only by setPlayRequestAdCookie and
	 * getPlayRequestAdCookie further down.
	 */
	private final static String KEY_NEED_PLAY_REQUEST_AD_COOKIE = "isNeedPlayRequestAdCookie";

	/**
	 * 用户cookie
	 */
	private static final String KEY_NEED_USER_COOKIE = "isNeedUserCookie";

	public static String getUserCookie(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_USER_COOKIE, "");
	}

	public static void setUserCookie(Context mContext, String value) {
		PreferencesUtil.save(mContext, KEY_NEED_USER_COOKIE, value);
	}

	private static final String KEY_NEED_PLAYER_UA_CHECK = "isNeedPlayerUaCheck";

	/**
	 * The UA string is saved as given, and "" is the default when nothing is stored.
	 */
	public static String getPlayerUA(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_PLAYER_UA_CHECK, "");
	}

	public static void setPlayerUA(Context mContext, String value) {
		PreferencesUtil.save(mContext, KEY_NEED_PLAYER_UA_CHECK, value);
	}

	public static final String KEY_NEED_SDK_BUILD_TIME = "key_need_sdk_build_time";

	public static String getPlayerSDKBuildTime(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_SDK_BUILD_TIME, "");
	}

	public static void setPlayerSDKBuildTime(Context mContext, String value) {
		PreferencesUtil.save(mContext, KEY_NEED_SDK_BUILD_TIME, value);
	}

	/**
	 * 首选清晰度
	 */
	public static void setPreferDefinition(int definition) {
		// Kept in the current partner's PlayListType rather than in preferences, so the value is
		// lost when the process ends and can differ from one partner to another.
		getPlayerConfig().setPreferDefinition(definition);
	}

	public static int getPreferDefinition() {
		return getPlayerConfig().getPreferDefinition();
	}

	/**
	 * 是否继续播放
	 */
	public static boolean getNeedContinuePlay() {
		// This getter and the continue-play, advert, serial, pause-advert and player-size pairs
		// below are per-partner, in-memory values, and their defaults come from PlayListType.
		return getPlayerConfig().isNeedContinuePlay();
	}

	public static void setNeedContinuePlay(boolean value) {
		getPlayerConfig().setNeedContinuePlay(value);
	}

	/**
	 * 是否需要广告
	 */
	public static boolean getNeedPlayAdvert() {
		return getPlayerConfig().isNeedPlayAdvert();
	}

	public static void setNeedPlayAdvert(boolean value) {
		getPlayerConfig().setNeedPlayAdvert(value);
	}

	/**
	 * 是否连播下一部
	 */
	public static boolean getNeedSerial() {
		return getPlayerConfig().isNeedSerial();
	}

	public static void setNeedSerial(boolean value) {
		getPlayerConfig().setNeedSerial(value);
	}

    /**
     * 是否显示暂停状态下的广告
     * 
     */
    public static boolean getNeedPlayPauseAdvert() {
        return getPlayerConfig().isNeedPlayPauseAdvert();
    }

    public static void setNeedPlayPauseAdvert(boolean value) {
        getPlayerConfig().setNeedPlayPauseAdvert(value);
    }
	
	
	/**
	 * 缓存播放请求广告cookie
	 */
	public static void setPlayRequestAdCookie(Context context,String cookie){
		// The cookie string is saved unchanged, and the getter passes "" as the value for an empty
		// store.
		PreferencesUtil.save(context, KEY_NEED_PLAY_REQUEST_AD_COOKIE, cookie);
	}
	
	/**
	 * 获取播放请求广告cookie
	 */
	public static String getPlayRequestAdCookie(Context context){
		return PreferencesUtil.load(context, KEY_NEED_PLAY_REQUEST_AD_COOKIE, "");
	}
	
	/**
	 * 缓存P2P
	 */
	private static final String KEY_NEED_P2P_SWITCH = "isNeedP2PSwitch";
	
	public static void setPlayP2PSwitch(Context context,String p2pContent){
		PreferencesUtil.save(context, KEY_NEED_P2P_SWITCH, p2pContent);
	}
	
	public static String getPlayP2PSwitch(Context context){
		return PreferencesUtil.load(context, KEY_NEED_P2P_SWITCH, "");
	}
	
	/**
	 * 获取播放器大小
	 */
	public static boolean getPlayerIsSmall(){
		// This is per partner like the other Context-free settings, so changing
		// Constants.SUB_PARTNER between the set and the get reads a different object.
		return getPlayerConfig().isPlayerSmall();
	}
	
	/**
	 * 设置播放器大小
	 */
	public static void setPlayerIsSmall(boolean value){
		getPlayerConfig().setPlayerSmall(value);
	}
	/**
	 * 阿里投屏
	 */
	private static final String KEY_NEED_ALI_APP = "isNeedAliApp";
	/**
	 * Both from-app flags, this one and the one below, default to false.
	 */
	public static boolean getFromAliAPP(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_ALI_APP, false);
	}

	public static void setFromAliAPP(Context mContext, boolean value) {
		PreferencesUtil.save(mContext, KEY_NEED_ALI_APP, value);
	}
	
	
	/**
	 * 优酷CIBN
	 */
	private static final String KEY_NEED_YOUKU_CIBN_APP = "isNeedYoukuCibnApp";
	public static boolean getFromYOUKUCIBNAPP(Context mContext) {
		return PreferencesUtil.load(mContext, KEY_NEED_YOUKU_CIBN_APP, false);
	}

	public static void setFromYOUKUCIBNAPP(Context mContext, boolean value) {
		PreferencesUtil.save(mContext, KEY_NEED_YOUKU_CIBN_APP, value);
	}
	
	
	/*
	 *花屏搜集上传log时间
	 */
	private static final String KEY_UPLOAD_GLEAN_TIME = "uploadGleanTime";
	/**
	 * The value is a long, so the long variants of save and load are used, and 0L is the default
	 * for a first read.
	 */
	public static void setUploadGleanTime(Context context, long value) {
		PreferencesUtil.save(context, KEY_UPLOAD_GLEAN_TIME, value);
	}
	public static long getUploadGleanTime(Context context) {
		return PreferencesUtil.load(context, KEY_UPLOAD_GLEAN_TIME, 0L);
	}
	
	public static String channel_recommend_pwd = "";
	
	/*----------------------------测试环境 - SDK PLAYER Play Type Start----------------------------*/
    private final static String KEY_NEED_PLAY_TYPE_M3U8 = "isNeedPlayM3U8";
    public static boolean getPlayTypeM3U8(Context mContext) {
        // The M3U8, FLV and DASH format flags all default to true, while the H264, H265 and client
        // decode flags default to false.
        return PreferencesUtil.load(mContext, KEY_NEED_PLAY_TYPE_M3U8, true);
    }

    public static void setPlayTypeM3U8(Context mContext, boolean value) {
        PreferencesUtil.save(mContext, KEY_NEED_PLAY_TYPE_M3U8, value);
    }
    
    private final static String KEY_NEED_PLAY_TYPE_FLV = "isNeedPlayFLV";
    public static boolean getPlayTypeFLV(Context mContext) {
        return PreferencesUtil.load(mContext, KEY_NEED_PLAY_TYPE_FLV, true);
    }

    public static void setPlayTypeFLV(Context mContext, boolean value) {
        PreferencesUtil.save(mContext, KEY_NEED_PLAY_TYPE_FLV, value);
    }
    
    private final static String KEY_NEED_PLAY_TYPE_DASH = "isNeedPlayDASH";
    public static boolean getPlayTypeDASH(Context mContext) {
        return PreferencesUtil.load(mContext, KEY_NEED_PLAY_TYPE_DASH, true);
    }

    public static void setPlayTypeDASH(Context mContext, boolean value) {
        PreferencesUtil.save(mContext, KEY_NEED_PLAY_TYPE_DASH, value);
    }
    
    private final static String KEY_NEED_PLAY_DECODE_H264 = "isNeedPlayDecodeH264";
    public static boolean getPlayTypeDecodeH264(Context mContext) {
        return PreferencesUtil.load(mContext, KEY_NEED_PLAY_DECODE_H264, false);
    }

    public static void setPlayTypeDecodeH264(Context mContext, boolean value) {
        PreferencesUtil.save(mContext, KEY_NEED_PLAY_DECODE_H264, value);
    }
    
    
    private final static String KEY_NEED_PLAY_DECODE_H265 = "isNeedPlayDecodeH265";
    public static boolean getPlayTypeDecodeH265(Context mContext) {
        return PreferencesUtil.load(mContext, KEY_NEED_PLAY_DECODE_H265, false);
    }

    public static void setPlayTypeDecodeH265(Context mContext, boolean value) {
        PreferencesUtil.save(mContext, KEY_NEED_PLAY_DECODE_H265, value);
    }
    
    private final static String KEY_NEED_PLAY_DECODE_CLIENT = "isNeedPlayDecodeClient";
    public static boolean getPlayTypeDecodeClient(Context mContext) {
        return PreferencesUtil.load(mContext, KEY_NEED_PLAY_DECODE_CLIENT, false);
    }

    public static void setPlayTypeDecodeClient(Context mContext, boolean value) {
        PreferencesUtil.save(mContext, KEY_NEED_PLAY_DECODE_CLIENT, value);
    }
    
    private final static String KEY_NEED_PLAY_SHOW_H264_H265 = "isNeedPlayShowH264H265";
    public static String getPlayTypeShowH264H265(Context mContext) {
        // The default is the string "no", not a boolean. The M3U8/FLV show setting below uses the
        // same string default.
        return PreferencesUtil.load(mContext, KEY_NEED_PLAY_SHOW_H264_H265, "no");
    }

    public static void setPlayTypeShowH264H265(Context mContext, String value) {
        PreferencesUtil.save(mContext, KEY_NEED_PLAY_SHOW_H264_H265, value);
    }
    
    private final static String KEY_NEED_PLAY_SHOW_M3U8_FLV = "isNeedPlayShowM3U8FLV";
    public static String getPlayTypeShowM3U8FLV(Context mContext) {
        return PreferencesUtil.load(mContext, KEY_NEED_PLAY_SHOW_M3U8_FLV, "no");
    }

    public static void setPlayTypeShowM3U8FLV(Context mContext, String value) {
        PreferencesUtil.save(mContext, KEY_NEED_PLAY_SHOW_M3U8_FLV, value);
    }
    
    private final static String KEY_NEED_SHOW_COMPILE_TIME = "key_need_show_compile_time";
    public static String getPlayCompileTime(Context mContext) {
        return PreferencesUtil.load(mContext, KEY_NEED_SHOW_COMPILE_TIME, "");
    }

    public static void setPlayCompileTime(Context mContext, String value) {
        PreferencesUtil.save(mContext, KEY_NEED_SHOW_COMPILE_TIME, value);
    }
    
    
	/*----------------------------测试环境 - SDK PLAYER Play Type End----------------------------*/
    
}

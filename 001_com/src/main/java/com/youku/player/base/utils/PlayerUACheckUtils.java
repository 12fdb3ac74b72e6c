/*
 * Decides which player decoder and features to use from a device configuration saved in
 * preferences as a JSON response, a fixed separator, and the save time in milliseconds.
 * getSavePlayerDecode parses that stored string and keeps the first usable result in a static
 * field, and the feature queries read from it, falling back to fixed defaults when nothing parses.
 * getPlayerSaveUA lets ReleaseConfig flags override the saved player types. The check methods
 * judge the stored UA string and the P2P switch string by their timestamps, and P2PSaveContent
 * builds the P2P string in that same "value, separator, time" layout.
 */
package com.youku.player.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.youku.jni.MediaCodecPlayer;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.api.validator.OpenAPIValidator;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.JSONParser;
import com.youku.player.entity.PlayerDecodeConfig;
import com.youku.player.entity.PlayerTypes;
import com.youku.player.entity.RequestResult;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.setting.ReleaseConfig;

import java.io.IOException;

public class PlayerUACheckUtils {

	private static final String TAG = "PlayerUACheckUtils";
	/**
	 * Divides the payload from its millisecond timestamp. A payload that itself contains this text
	 * splits into more than two parts and is rejected by every reader below.
	 */
	private static final String UA_SPLIT = "_currentSystemTimeSplit_";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the freshness window for the saved UA when the official
	 * domain is in use.
	 */
	private static final long UA_TIME_OUT = 24 * 60 * 60 * 1000;
	/**
	 * 3,600,000 ms (one hour), used by both validity checks whenever
	 * PLAYER_SDK_CORE_OFFICIAL_DOMAIN is false.
	 */
	private static final long UA_TIME_OUT_TEST = 1 * 60 * 60 * 1000;
	/**
	 * 21,600,000 ms (six hours), the freshness window for the saved P2P switch.
	 */
	private static final long UA_TIME_OUT_P2P = 6*60*60*1000;

	/**
	 * Set only after a successful parse that has player_types. Nothing in this class resets it, so
	 * content saved later is not re-read while this value is held.
	 */
	private static PlayerDecodeConfig sPlayerDecodeConfig;

	/**
	 * Once true, isSupportYoukuPlayer returns the stored result. Setting it back to false forces
	 * the next call to compute the result again.
	 */
	public static boolean isSupportYoukuPlayerInit = false;
	private static boolean isSupportYoukuPlayerResult = false;

	/**
	 * Produces the stored form "<response>_currentSystemTimeSplit_<millis>", which
	 * getSavePlayerDecode and checkSaveUAIsValid split apart again.
	 */
	public static String getSaveUARequest(String requestResult) {
		String saveResult = requestResult + UA_SPLIT + System.currentTimeMillis();
		return saveResult;
	}

	/**
	 * Precedence is: the system decode flag, then the VR flag, then a forced type value, then the
	 * saved config, then PlayerTypes(0).
	 */
	public static PlayerTypes getPlayerSaveUA(Context context) {
		if( ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM ){
			LG.d(TAG,"getPlayerSaveUA  System Decode. defalut system player ");
			return new PlayerTypes(0);
		}
		if( ReleaseConfig.PLAYER_VR_DECODE_TYPE_SYSTEM){
			LG.d(TAG,"getPlayerSaveUA  System Decode. vr system player ");
			return new PlayerTypes(0);
		}
		
		LG.dd(TAG,true,"getPlayerSaveUA  PLAYER_DECODE_TYPE_VALUE :  "+ReleaseConfig.PLAYER_DECODE_TYPE_VALUE );
		if( ReleaseConfig.PLAYER_DECODE_TYPE_VALUE != -1 ){
			int type = ReleaseConfig.PLAYER_DECODE_TYPE_VALUE;
			// -1 means no type is forced. Any other value outside 0..7 falls back to 0, so 9 gives
			// PlayerTypes(0).
			if( type < 0 || type > 7 ){
				type = 0 ;
			}
			return new PlayerTypes(type);
		}

		// Uses saved types whatever their age, because freshness is judged only by
		// checkSaveUAIsValid.
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null && config.player_types != null) {
			return config.player_types;
		}
		LG.d(TAG,"getPlayerSaveUA  defalut system player ");
		return new PlayerTypes(0);
	}

	public static PlayerDecodeConfig getSavePlayerDecode(Context context) {
		// A cache hit returns before the context check, so a null context still works after the
		// first successful parse.
		if (sPlayerDecodeConfig != null) {
			return sPlayerDecodeConfig;
		}
		if (context == null) {
			LG.d(TAG, "getSavePlayerDecode context is null. ");
			return null;
		}
		RequestParam<RequestResult<PlayerDecodeConfig>> param = new RequestParam<RequestResult<PlayerDecodeConfig>>(
				new JSONParser<RequestResult<PlayerDecodeConfig>>(
						RequestResult.class), new OpenAPIValidator(), true);
		String saveUAContent = PlayerSettings.getPlayerUA(context);
		if (TextUtils.isEmpty(saveUAContent)) {
			LG.d(TAG, "getSavePlayerDecode saveUAContent is null. ");
			return null;
		}
		if (!saveUAContent.contains(UA_SPLIT)) {
			LG.d(TAG, "getSavePlayerDecode saveUAContent no SPLIT. ");
			return null;
		}
		String[] saveUA = saveUAContent.split(UA_SPLIT);
		// String.split drops trailing empty strings, so "payload" plus the separator with no time
		// yields one part and is rejected here.
		if (saveUA == null || saveUA.length != 2) {
			LG.d(TAG, "getSavePlayerDecode saveUA is null. ");
			return null;
		}
		String saveUAStr = saveUA[0];
		if (TextUtils.isEmpty(saveUAStr)) {
			LG.d(TAG, "getSavePlayerDecode saveUAStr is null. is not valid.");
			return null;
		}
		try {
			// Any parse failure is caught below and returns null without caching, so the next call
			// tries to parse again.
			RequestResult<PlayerDecodeConfig> result = JSONUtil
					.consume(param.parser, saveUAStr);
			PlayerDecodeConfig config = result
					.getResult(PlayerDecodeConfig.class);
			if (config != null && config.player_types != null) {
				LG.d(TAG,	"getSavePlayerDecode parser save content config : "	+ config.player_types.toString());
				sPlayerDecodeConfig = config;
				return config;
			}
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LG.d(TAG, "getSavePlayerDecode saveUAContent parser exception. ");
		return null;
	}

	/**
	 * Judges only the shape and age of the stored string. It does not parse the JSON, so a fresh
	 * but unparseable entry still counts as valid.
	 */
	public static boolean checkSaveUAIsValid(Context context) {
		if (context == null) {
			LG.d(TAG, "checkSaveUAIsValid context is null. is not valid.");
			return false;
		}
		String saveUAContent = PlayerSettings.getPlayerUA(context);
		if (TextUtils.isEmpty(saveUAContent)) {
			LG.d(TAG, "checkSaveUAIsValid saveUAContent is null. is not valid.");
			return false;
		}
		String[] saveUA = saveUAContent.split(UA_SPLIT);
		if (saveUA == null || saveUA.length != 2) {
			LG.d(TAG, "checkSaveUAIsValid saveUA error. is not valid.");
			return false;
		}
		String saveUAStr = saveUA[0];
		String saveUATime = saveUA[1];
		if (TextUtils.isEmpty(saveUAStr)) {
			LG.d(TAG, "checkSaveUAIsValid saveUAStr is null. is not valid.");
			return false;
		}

		if (TextUtils.isEmpty(saveUATime)) {
			LG.d(TAG, "checkSaveUAIsValid saveUATime is null. is not valid.");
			return false;
		}

		// An unparseable time leaves 0. The difference from now then exceeds either window, so the
		// entry is reported invalid.
		long saveUATimeLong = 0;
		try {
			saveUATimeLong = Long.parseLong(saveUATime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		long TimeOut = UA_TIME_OUT;
		if( !ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN){
			TimeOut = UA_TIME_OUT_TEST;
		}
		// Math.abs treats a time in the future the same as one in the past. Example: an entry
		// saved two hours ago (7,200,000 ms) passes the 86,400,000 window but fails the 3,600,000
		// test window.
		if ((Math.abs(System.currentTimeMillis() - saveUATimeLong)) > TimeOut) {
			LG.d(TAG, "checkSaveUAIsValid time out. is not valid.");
			return false;
		}
		LG.d(TAG, "checkSaveUAIsValid saveContent is valid.");
		return true;
	}

	public static boolean isOpenP2PDevice(Context context) {
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null) {
			// Only the value 1 enables P2P. Any other value, or no config at all, gives false.
			boolean isOpen = (config.p2p == 1);
			LG.d(TAG, "isOpenP2PDevice isOpen : " + isOpen);
			return isOpen;
		}
		return false;
	}

	public static boolean isSupportHLS_V3_Device(Context context) {
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null) {
			boolean isSupport = (config.hls_v3 == 1);
			LG.d(TAG, "isSupportHLS_V3_Device isSupport : " + isSupport);
			return isSupport;
		}
		LG.d(TAG, "isSupportHLS_V3_Device default false : ");
		return false;
	}

	/*
	 * config.h265 == 1 enables H.265, which still requires the device to
	 * have an HEVC decoder.
	 * */
	public static boolean isSupportH265Device(Context context) {
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null) {
			boolean isSupport = (config.h265 == 1);
			// The config flag alone is not enough. The device must also report an HEVC decoder
			// through MediaCodecPlayer.
			if (isSupport) {
				boolean isRealSupport = MediaCodecPlayer.supportHEVCDecoder();
				LG.d(TAG, "isSupportH265Device isRealSupport : "	+ isRealSupport);
				return isRealSupport;
			}
			LG.d(TAG, "isSupportH265Device isSupport : "	+ isSupport);
			return isSupport;
		}
		LG.d(TAG, "isSupportH265Device default false : ");
		return false;
	}

	public static int isSupportMaxDefinition(Context context) {
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null) {
			LG.d(TAG, "isSupportMaxDefinition : " + config.resolution);
			return config.resolution;
		}
		// Default level when no config parses, which isSupportMaxDefinitionFormat maps to
		// "1,5,6,7,8".
		return 3;
	}

	public static String isSupportMaxDefinitionFormat(Context context) {
		int maxDef = isSupportMaxDefinition(context);
		String formatStr ;
		// Each level from 0 to 4 adds one code to the list, and level 1 and above also include
		// "1". Example: level 2 gives "1,5,6,7". Any unknown level, such as 7 or -1, gets the same
		// list as level 3.
		if( maxDef == 4 ){
			formatStr = "1,5,6,7,8,9";
		}else if (maxDef == 3){
			formatStr = "1,5,6,7,8";
		}else if (maxDef == 2){
			formatStr = "1,5,6,7";
		}else if (maxDef == 1){
			formatStr = "1,5,6";
		}else if (maxDef == 0){
			formatStr = "5,6";
		}else{
			formatStr = "1,5,6,7,8";
		}
		LG.d(TAG, "isSupportMaxDefinitionFormat formatStr : " + formatStr);
		return formatStr;
	}
	
	/**
	 * The result is computed on the first call only. Later calls ignore their context and any
	 * change to the preferred definition.
	 */
	public static boolean isSupportYoukuPlayer(Context context) {
		if( !isSupportYoukuPlayerInit ){
			isSupportYoukuPlayerInit = true ;
			isSupportYoukuPlayerResult = isSupportYoukuPlayerAction(context);
		}
		return isSupportYoukuPlayerResult;
				
	}
	
	private static boolean isSupportYoukuPlayerAction(Context context) {
		PlayerTypes playerTypes = getPlayerSaveUA( context );
		if( playerTypes == null ){
			LG.d(TAG,"isSupportYoukuPlayer false.");
			return false ;
		}
		int currentDefinition = PlayerSettings.getPreferDefinition();
		LG.d(TAG,"isSupportYoukuPlayer currentDefinition  : "+ currentDefinition);
		// Preferred definitions 1 to 5 select flvhd, hd, hd2, hd3 and h265 in turn, and any other
		// value falls back to hd2. A nonzero entry means the player supports that definition.
		switch (currentDefinition) {
		case 1:
			return playerTypes.flvhd != 0 ;
		case 2:
			return playerTypes.hd != 0 ;
		case 3:
			return playerTypes.hd2 != 0 ;
		case 4:
			return playerTypes.hd3 != 0 ;
		case 5:
			return playerTypes.h265 != 0 ;
		}
		
		return playerTypes.hd2 != 0 ;
	}
	
	/**
	 * Same definition-to-field mapping as isSupportYoukuPlayerAction, but it requires the value 2
	 * and is recomputed on every call.
	 */
	public static boolean isYoukuPlayer4Stagefright( Context context ) {
		PlayerTypes playerTypes = getPlayerSaveUA( context );
		if( playerTypes == null ){
			LG.d(TAG,"isYoukuPlayer4Stagefright false.");
			return false ;
		}
		int currentDefinition = PlayerSettings.getPreferDefinition();
		LG.d(TAG,"isYoukuPlayer4Stagefright currentDefinition  : "+ currentDefinition);
		switch (currentDefinition) {
		case 1:
			return playerTypes.flvhd == 2 ;
		case 2:
			return playerTypes.hd == 2 ;
		case 3:
			return playerTypes.hd2 == 2 ;
		case 4:
			return playerTypes.hd3 == 2 ;
		case 5:
			return playerTypes.h265 == 2 ;
		default:
			return playerTypes.hd2 == 2 ;
		}
	}
	
	// P2P Control
	public static boolean checkSaveP2PIsValid(Context context) {
		if (context == null) {
			LG.d(TAG, "checkSaveP2PIsValid context is null. is not valid.");
			return false;
		}
		String saveP2PContent = PlayerSettings.getPlayP2PSwitch(context);
		if (TextUtils.isEmpty(saveP2PContent)) {
			LG.d(TAG, "checkSaveP2PIsValid saveUAContent is null. is not valid.");
			return false;
		}
		String[] saveUA = saveP2PContent.split(UA_SPLIT);
		if (saveUA == null || saveUA.length != 2) {
			LG.d(TAG, "checkSaveP2PIsValid saveUA error. is not valid.");
			return false;
		}
		String saveUAStr = saveUA[0];
		String saveUATime = saveUA[1];
		if (TextUtils.isEmpty(saveUAStr)) {
			LG.d(TAG, "checkSaveP2PIsValid saveUAStr is null. is not valid.");
			return false;
		}

		if (TextUtils.isEmpty(saveUATime)) {
			LG.d(TAG, "checkSaveP2PIsValid saveUATime is null. is not valid.");
			return false;
		}

		long saveUATimeLong = 0;
		try {
			saveUATimeLong = Long.parseLong(saveUATime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		long TimeOut = UA_TIME_OUT_P2P;
		if( !ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN){
			TimeOut = UA_TIME_OUT_TEST;
		}
		if ((Math.abs(System.currentTimeMillis() - saveUATimeLong)) > TimeOut) {
			LG.d(TAG, "checkSaveP2PIsValid time out. is not valid.");
			return false;
		}
		LG.d(TAG, "checkSaveP2PIsValid saveContent is valid.");
		return true;
	}
	
	/**
	 * Reads only the value part and ignores the timestamp, so a stale entry still reports its last
	 * setting. Only "1" counts as open.
	 */
	public static boolean checkP2PSwitch(Context context) {
		if (context == null) {
			LG.d(TAG, "checkSaveP2PIsValid context is null. is not valid.");
			return false;
		}
		String saveP2PContent = PlayerSettings.getPlayP2PSwitch(context);
		if (TextUtils.isEmpty(saveP2PContent)) {
			LG.d(TAG, "checkSaveP2PIsValid saveUAContent is null. is not valid.");
			return false;
		}
		String[] saveUA = saveP2PContent.split(UA_SPLIT);
		if (saveUA == null || saveUA.length != 2) {
			LG.d(TAG, "checkSaveP2PIsValid saveUA error. is not valid.");
			return false;
		}
		String saveUAStr = saveUA[0];
		if (TextUtils.isEmpty(saveUAStr)) {
			LG.d(TAG, "checkSaveP2PIsValid saveUAStr is null. is not valid.");
			return false;
		}
		
		if("1".equals(saveUAStr)){
			LG.d(TAG, "checkSaveP2PIsValid switch is open.");
			return true;
		}
		LG.d(TAG, "checkSaveP2PIsValid switch is close.");
		return false;
	}
	
	/**
	 * Writes "1" or "0" plus the separator and the current time, the layout that
	 * checkSaveP2PIsValid and checkP2PSwitch expect.
	 */
	public static String P2PSaveContent(boolean isOpen) {
		if( isOpen ){
			return "1" + UA_SPLIT + System.currentTimeMillis();
		}
		return "0" + UA_SPLIT + System.currentTimeMillis();
	}
	
	
	public static boolean isSupportAppSend( Context context ) {
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null) {
			LG.d(TAG, "isSupportApp config.enable : " + config.enable);
			return config.enable ;
		}
		LG.d(TAG, "isSupportApp default false : ");
		return false;
	}
	
	public static int getSupportAppSendTimer( Context context ) {
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null) {
			LG.d(TAG, "getSupportAppSendTimer time : " + config.report_period);
			return config.report_period ;
		}
		LG.d(TAG, "getSupportAppTimer default : ");
		// Returned as is when no config parses; the unit is whatever report_period uses.
		return 48 ;
	}
	public static boolean getSupportAdvertDetail(Context context) {
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null) {
			LG.d(TAG, "getSupportAdvertDetail ad_detail : " + config.ad_detail);
			return (config.ad_detail == 1);
		}
		LG.d(TAG, "getSupportAdvertDetail ad_detail false : ");
		return false;
	}
	
	public static int getAdvertTimeout(Context context) {
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null) {
			LG.d(TAG, "getAdvertTimeout getAdvertTimeout : " + config.ad_time_out);
			return config.ad_time_out;
		}
		LG.d(TAG, "getAdvertTimeout default 30s: ");
		// Default is 15 * 1000 = 15,000 when no config is available.
		return 15*1000;
	}
	
	public static int getMidAdvertTimeout(Context context) {
		PlayerDecodeConfig config = getSavePlayerDecode(context);
		if (config != null) {
			LG.d(TAG, "getMidAdvertTimeout getMidAdvertTimeout : " + config.midad_time_out);
			return config.midad_time_out;
		}
		LG.d(TAG, "getMidAdvertTimeout default 10s: ");
		// Default is 10 * 1000 = 10,000 when no config is available.
		return 10*1000;
	}

	public static boolean isStartP2PVod() {
		// When system decoding is forced, the saved device config is skipped and the device counts
		// as P2P-capable. The accelerator's VOD start flag is still required.
		boolean isP2PDevice = ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM ? true : isOpenP2PDevice(AppContext.getContext());
		return P2PAcceleraterUtils.getP2PAccVodIsStart() && isP2PDevice;
	}
	/**
	 * Preloading follows exactly the same condition as P2P VOD.
	 */
	public static boolean isStartPreload() {
		return isStartP2PVod();
	}

	public static boolean isStartP2PLive() {
		boolean isP2PDevice = ReleaseConfig.PLAYER_DECODE_TYPE_SYSTEM ? true : isOpenP2PDevice(AppContext.getContext());
		return P2PAcceleraterUtils.getP2PAccLiveIsStart() && isP2PDevice;
	}
	
}

/*
 * Appends signatures to request URLs and decrypts API payloads. urlSignature sorts the query
 * parameters, keeps only well-formed key=value pairs, URL-decodes them and signs the joined string
 * with HMAC_SHA_Util, appending the result as sign. apiLiveSign picks nine named parameters in a
 * fixed order, appends a key string, and appends its MD5 as csig. apiDataDecrypt reverses Base64
 * and then AES. Both signing methods return the input URL unchanged on empty input or any failed
 * step instead of throwing.
 */
package com.youku.player.base.utils;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.utils.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * API sign
 */
public class APISignatureUtils {
	private static final String TAG = APISignatureUtils.class.getSimpleName();

	public static String urlSignature(String url) {

		if (TextUtils.isEmpty(url)) {
			LG.d(TAG, "urlSignature input url is empty. original url : " + url);
			return url;
		}
		int index = -1;
		index = url.indexOf("?");
		if (index !=-1 && index < url.length()) {
			// A URL ending in "?" gives an empty params string, which returns the URL as is.
			String params = url.substring(index + 1);
			if (TextUtils.isEmpty(params)) {
				LG.d(TAG, "urlSignature params is empty. original url : " + url);
				return url;
			}
			String[] split = params.split("&");
			if (split == null || split.length == 0) {
				LG.d(TAG, "urlSignature split is empty. original url : " + url);
				return url;
			}
			ArrayList<String> list = new ArrayList<String>();
			for (String str : split) { 
				list.add(str);
			}
			/* 对参数排序 */
			Collections.sort(list);
			StringBuffer sb = new StringBuffer();
			for (String item : list) {
				// isMatchStr drops pairs without exactly one "=" and two non-empty sides, such as
				// "flag", "k=", "=v" or "k=a=b".
				if (!isMatchStr(item)) {
					continue;
				}
				
				item = DeviceInfo.URLDecoder(item);
				
				sb.append(item).append("&");
			}

			String needSignParams = sb.toString();
			if (needSignParams.endsWith("&")) {
				needSignParams = needSignParams.substring(0,
						needSignParams.length() - 1);
			}

			if (TextUtils.isEmpty(needSignParams)) {
				LG.d(TAG, "urlSignature needSignParams is empty. original url : "
						+ url);
				return url;
			}

			LG.d(TAG, "urlSignature needSignParams params : " + needSignParams);
			/* sign */
			String signUrl = HMAC_SHA_Util.getSignature(needSignParams);

			if (TextUtils.isEmpty(signUrl)) {
				LG.d(TAG,
						"urlSignature signUrl is empty. original url : " + url);
				return url;
			}

			// The sign is appended to the untouched URL, so the request still carries the dropped
			// pairs even though the signature covers only the kept, decoded ones.
			String finalUrl = url + "&sign=" + signUrl;
			return finalUrl;
		}

		LG.d(TAG, "urlSignature not find ? old url : " + url);
		return url;
	}

	public static boolean isMatchStr(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}

		String[] params = str.split("=");
		if (params != null && params.length == 2
				&& !TextUtils.isEmpty(params[0])
				&& !TextUtils.isEmpty(params[1])) {
			return true;
		}

		return false;
	}
	
	/**
	 * Matches by substring anywhere in str, so "xmac=1" counts as well as "mac=1".
	 */
	public static boolean isEncodeStr(String str) {
		if (str.contains("mac=") || str.contains("device_brand=") || str.contains("operator=") 
				|| str.contains("ua=") || str.contains("mdl=")) {
			return true;
		}
		return false;
	}

	/**
	 * Empty input is returned as is; if the UTF-8 conversion throws, the result is null.
	 */
	public static String apiDataDecrypt(String data) {
		if (TextUtils.isEmpty(data)) {
			LG.d(TAG, "apiDataDecrypt  data is null.");
			return data;
		}

		try {
			byte[] base64Data = Base64.decodeBase64(data);
			byte[] aesData = AESUtils.decrypt(base64Data);
			String decodeString = new String(aesData, "UTF-8");

			LG.d(TAG, "apiDataDecrypt  data : " + decodeString);
			return decodeString;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 计算直播csig
	 * 
	 * @param url
	 * @return
	 */
	public static String apiLiveSign(String url) {
		if (TextUtils.isEmpty(url)) {
			LG.d(TAG, "apiLiveSign input url is empty. original url : " + url);
			return url;
		}

		HashMap<String,String> keyMap = new HashMap<String,String>();
		int index = -1;
		index = url.indexOf("?");
		if (index !=-1 && index < url.length()) {
			String params = url.substring(index + 1);
			if (TextUtils.isEmpty(params)) {
				LG.d(TAG, "apiLiveSign params is empty. original url : " + url);
				return url;
			}
			String[] split = params.split("&");
			if (split == null || split.length == 0) {
				LG.d(TAG, "apiLiveSign split is empty. original url : " + url);
				return url;
			}
			
			// Pairs without exactly one "=" are skipped, and a repeated key keeps its last value
			// because put overwrites.
			for (int i = 0; i < split.length; i++) {
				String[] tmpArray = split[i].split("=");
				if (tmpArray != null && tmpArray.length == 2) {
					keyMap.put(tmpArray[0], tmpArray[1]);
				}
			}
			
			StringBuffer sb = new StringBuffer();
			
			// Only values are joined, each followed by "&", in the order ctype, proto, vhost, app,
			// sid, mode, st, limit, expire; missing ones leave no gap, so "ctype=1&sid=9" yields
			// "1&9&" before the key string.
			if (!TextUtils.isEmpty(keyMap.get("ctype"))) {
				sb.append(keyMap.get("ctype")).append("&");
			} 
			
			if (!TextUtils.isEmpty(keyMap.get("proto"))) {
				sb.append(keyMap.get("proto")).append("&");
			} 
			if (!TextUtils.isEmpty(keyMap.get("vhost"))) {
				sb.append(keyMap.get("vhost")).append("&");
			} 
			if (!TextUtils.isEmpty(keyMap.get("app"))) {
				sb.append(keyMap.get("app")).append("&");
			} 
			if (!TextUtils.isEmpty(keyMap.get("sid"))) {
				sb.append(keyMap.get("sid")).append("&");
			} 
			if (!TextUtils.isEmpty(keyMap.get("mode"))) {
				sb.append(keyMap.get("mode")).append("&");
			} 
			if (!TextUtils.isEmpty(keyMap.get("st"))) {
				sb.append(keyMap.get("st")).append("&");
			} 
			if (!TextUtils.isEmpty(keyMap.get("limit"))) {
				sb.append(keyMap.get("limit")).append("&");
			} 
			if (!TextUtils.isEmpty(keyMap.get("expire"))) {
				sb.append(keyMap.get("expire")).append("&");
			}
			
			LG.d(TAG, "apiLiveSign token : " + sb.toString());
			
			sb.append("YOUR_LIVE_SIGN_SECRET");
			
			/* sign，加上秘钥 */
			String csig = MD5Utils.getMD5Lower(sb.toString());

			if (TextUtils.isEmpty(csig)) {
				LG.d(TAG, "apiLiveSign signUrl is empty. original url : "
						+ url);
				return url;
			}

			String finalUrl = url + "&csig=" + csig;
			LG.d(TAG, "apiLiveSign finalUrl : "
					+ finalUrl);
			return finalUrl;
		}

		LG.d(TAG, "not find ? old url : " + url);
		return url;
	}
}

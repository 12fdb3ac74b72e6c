package com.youku.utils;

import android.util.Log;

import com.youku.analytics.utils.Tools;

import java.net.URLEncoder;

/**
 * Stand-in for the outside play helper's URL signing: appends the anti-link values (sid, token,
 * oip, ctype, the OTT flag, guid) and an "ep" signature, MD5 of sid_fileid_token_guid, to the
 * stream URL.
 */
public class PlayHelper {
	private static final String TAG = "PlayHelper";

	public static String getEncryptUrl(String url, String fileId, String token, String oip, String sid,
			String guid, int ottFlag, int ctype) {
		if (url == null) {
			return null;
		}
		try {
			String ep = Tools.md5(sid + "_" + fileId + "_" + token + "_" + guid);
			StringBuilder sb = new StringBuilder(url);
			sb.append(url.indexOf('?') == -1 ? '?' : '&');
			sb.append("ep=").append(ep)
					.append("&sid=").append(enc(sid))
					.append("&token=").append(enc(token))
					.append("&oip=").append(enc(oip))
					.append("&ctype=").append(ctype)
					.append("&ottflag=").append(ottFlag)
					.append("&guid=").append(enc(guid));
			return sb.toString();
		} catch (Exception e) {
			Log.w(TAG, "getEncryptUrl: " + e);
			return url;
		}
	}

	private static String enc(String value) throws Exception {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}

/*
 * Carries ad-request cookies from one request to the next. setRequestCookie attaches a stored
 * cookie to a RequestParam that opts in through isSetCookie; after the response,
 * getResponseCookieStr merges the server's cookie into the request cookie, either replacing it or
 * adding and updating through Cookie, and saveCookie hands the result to the AdvertManager
 * callback or, without one, to PlayerSettings. isMatch decides by substring whether a URL targets
 * the ad hosts.
 */
package com.youku.player.base.utils;

import android.text.TextUtils;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.advert.AdvertManager;

/**
 * 广告cookie帮助类
 */
public class CookieHelper {
	public static final String TAG = CookieHelper.class.getSimpleName();
	/** 广告域名 */
	public static final String AD_DOMAIN = ".atm.player.example";
	/** 广告域名  */
	public static final String AD_DOMAIN_YOUKU = ".player.example";
	/** 广告域名  */
	public static final String AD_DOMAIN_CIBN = "cp31.ott.partner.example";
	/** 测试域名 */
	public static final String AD_DOMAIN_TEST_CIBN = "ott.player.example";
	/** 测试地址  */
	public static final String AD_DOMAIN_TEST = "10.10.79.174";

	/**
	 * 设置请求广告时要带的cookie
	 * 
	 * @param param
	 *            请求的请求参数对象
	 * @param cookie
	 *            当前要请求广告的请求的cookie
	 */
	public static void setRequestCookie(RequestParam<?> param, String cookie) {
		// A null param or isSetCookie false leaves the request without a cookie; the cookie itself
		// may be null or empty.
		if (param != null && param.isSetCookie) {
			LG.d(TAG, "setRequestCookie cookie : " + cookie);
			param.requestCookie = cookie;
		}

	}

	/**
	 * 保存cookie
	 * 
	 */
	public static void saveCookie(String cookie) {
		try {
			if (TextUtils.isEmpty(cookie)) {
				LG.e(TAG, "saveCookie cookie is null");
				return;
			}
			
			LG.d(TAG, "saveCookie ,input cookie : " + cookie);
			
			// A registered callback takes precedence and the cookie then is not written to
			// PlayerSettings; exceptions from either path are caught, so saving never throws.
			if (AdvertManager.mCookieCallback != null) {
				AdvertManager.mCookieCallback.updateAdCookie(cookie);
			} else {
				PlayerSettings.setPlayRequestAdCookie(
						AppContext.getContext(), cookie);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LG.d(TAG, "saveCookie exception: ");
		}
	}

	/**
	 * 判断是否匹配广告域名
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isMatch(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		
		// A plain substring test over the whole URL, query included; ".atm.player.example" also
		// contains ".player.example", so the first check already covers AD_DOMAIN.
		if (url.contains(AD_DOMAIN_YOUKU)
				|| url.contains(AD_DOMAIN)
				|| url.contains(AD_DOMAIN_CIBN)
				|| url.contains(AD_DOMAIN_TEST_CIBN)
				|| url.contains(AD_DOMAIN_TEST)) {
			LG.d(TAG, "is Match ad true.");
			return true;
		}

		return false;
	}

	/**
	 * 处理sub_header cookie
	 * 
	 * @param request
	 *            请求参数对象
	 * @return 处理后的cookie
	 */
	public static String getResponseCookieStr(RequestParam<?> request) {
		if (request != null) {
			// Every failure path returns "" rather than null, and saveCookie ignores an empty
			// string, so passing the result straight to saveCookie stores nothing.
			if (!request.isUpdateCookie) {
				LG.d(TAG, "getResponseCookieStr isUpdateCookie false. ");
				return "";
			}

			String orgCookie = request.requestCookie;
			String responseCookie = request.responseCookie;
			LG.d(TAG, "getResponseCookieStr orgCookie : " + orgCookie
					+ " ,responseCookie : " + responseCookie);

			if (!TextUtils.isEmpty(responseCookie)) {

				// Ensures a trailing ";" so merged cookies stay separated, e.g. "a=1" becomes
				// "a=1;".
				if (!responseCookie.endsWith(";")) {
					responseCookie = responseCookie + ";";
				}

				LG.d(TAG, "getResponseCookieStr change before : "
				        + "orgCookie : " + orgCookie + " ,responseCookie : " + responseCookie);
				
				// isCoverCookie discards the request cookie entirely; otherwise Cookie.contains
				// chooses between addCookie for a new cookie and updateCookie for an existing one.
				if (request.isCoverCookie) {
					orgCookie =  responseCookie;
					LG.d(TAG, "isCoverCookie result : " + orgCookie);
				} else {
					if (!Cookie.contains(orgCookie, responseCookie)) {
						orgCookie = Cookie.addCookie(orgCookie, responseCookie);
						LG.d(TAG, "new cookie, add change after , orgCookie : " + orgCookie);
					} else {
						orgCookie = Cookie.updateCookie(orgCookie, responseCookie);
						LG.d(TAG, "has cookie, update change after, orgCookie : " + orgCookie);
					}
				}

				return orgCookie;
			}
		}

		LG.d(TAG, "getResponseCookieStr failed : ");
		return "";
	}

}

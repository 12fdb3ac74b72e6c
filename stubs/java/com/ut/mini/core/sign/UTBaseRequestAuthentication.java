package com.ut.mini.core.sign;

/**
 * Stand-in for the outside user-tracking library's request authentication: keeps the app key
 * and secret it is given.
 */
public class UTBaseRequestAuthentication {
	private final String appKey;
	private final String appSecret;

	public UTBaseRequestAuthentication(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public String getAppkey() {
		return appKey;
	}
}

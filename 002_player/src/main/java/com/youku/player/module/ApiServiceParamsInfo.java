/*
 * Unchangeable holder for the login flag, cookie and user agent from the API service; toString
 * prints all three, cookie included.
 */
package com.youku.player.module;

/**
 * API服务返回的参数：登录状态、cookie和ua
 */
public class ApiServiceParamsInfo {
	public final boolean isLogin;
	public final String cookie;
	public final String ua;

	public ApiServiceParamsInfo(boolean isLogin, String cookie, String ua) {
		this.isLogin = isLogin;
		this.cookie = cookie;
		this.ua = ua;
	}

	@Override
	public String toString() {
		return "ApiServiceParamsInfo [isLogin=" + isLogin + ", cookie=" + cookie + ", ua=" + ua + "]";
	}
}

/*
 * Immutable wrapper: getString and toString both return the code given to the constructor, null
 * included.
 */
package com.youku.player.manager;

/**
 * 请求所带的站点标识（PlayDataParams.site）。
 */
public class Site {
	private final String code;

	public Site(String code) {
		this.code = code;
	}

	public String getString() {
		return code;
	}

	@Override
	public String toString() {
		return code;
	}
}

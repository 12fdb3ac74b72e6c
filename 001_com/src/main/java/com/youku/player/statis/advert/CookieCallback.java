/*
 * Contract for reading and replacing the stored ad cookie string.
 */
package com.youku.player.statis.advert;

public interface CookieCallback {

	public abstract void updateAdCookie(String newCookie);

	public abstract String getAdCookie();

}

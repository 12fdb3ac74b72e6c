/*
 * Receives the user's yes or no to the library download.
 */
package com.youku.player.base.solib;

/**
 * The user's answer to the offer to download the player library.
 */
public interface DownloadLibComfirmListener {
	void onComfirm(boolean isAgree);
}

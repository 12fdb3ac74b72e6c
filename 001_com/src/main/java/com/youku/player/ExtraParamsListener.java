/*
 * Declares callbacks that supply the caller's source, user, session and extra string parameters.
 */
package com.youku.player;

import java.util.HashMap;

public interface ExtraParamsListener {
	public String getFrom();
	public int getFromNo();
	public String getUserId();
	public String getSessionId();
	public HashMap<String, String> getExtraParams();
}

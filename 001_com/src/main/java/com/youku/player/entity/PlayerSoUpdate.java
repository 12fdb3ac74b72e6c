/*
 * Holds a library update entry: a download URL, its md5, a version and a user agent.
 */
package com.youku.player.entity;

public class PlayerSoUpdate {
	public String user_agent;
	public String created_at;
	public String url;
	public String md5;
	public String version;
	public String updated_at;
}

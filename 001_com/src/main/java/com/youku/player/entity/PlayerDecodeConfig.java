/*
 * Holds one player decode configuration: ad and mid-roll ad timeouts, switches such as p2p, h265
 * and hls_v3, the player type, a library version and the user agent it applies to.
 */
package com.youku.player.entity;

public class PlayerDecodeConfig {
	public static final String TAG = PlayerDecodeConfig.class.getSimpleName();
	public int ad_detail;
	/**
	 * ad_time_out defaults to 15000 and midad_time_out to 10000 until a parsed value replaces
	 * them.
	 */
	public int ad_time_out = 15000;
	public int midad_time_out = 10000;
	public String comment;
	public int resolution;
	public int p2p;
	public int h265;
	public String so_version;
	public String name;
	public int report_period;
	public String updated_at;
	public String sdk;
	public String ua;
	public boolean enable;
	public int player_type;
	public String player_type_human;
	public int hls_v3;
	public String created_at;
	public int id;
	public PlayerTypes player_types;
}

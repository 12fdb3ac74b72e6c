/*
 * Holds the detail record of a show: view, comment and favourite counts, people lists by role,
 * genre lists, audio languages with their video ids, the first and last episode ids, and the last
 * play point in play_log.
 */
package com.youku.player.entity;

import java.util.ArrayList;

public class Details {
	public String total_vv;
	public String reputation;
	public String img;
	public String title;
	public ArrayList<String> genre;
	public String desc;
	public ArrayList<String> performer;
	public ArrayList<String> director;
	public ArrayList<String> production;
	public ArrayList<String> variety_genre;
	public ArrayList<String> anime_genre;
	public int completed;
	public String showid;
	public String cats;
	public ArrayList<String> host;
	public ArrayList<String> original;
	public ArrayList<String> station;// 电台
	public int limit;
	public int duration;
	public ArrayList<String> teacher;
	public ArrayList<String> voice;
	public ArrayList<String> area;
	public String showdate;
	public ArrayList<Audiolang> audiolang;
	public String pk_odshow;
	public String lastepisode_videoid;
	public String firstepisode_videoid;
	public String stripe_bottom;
	public String videoid;
	public int paid;
	public String img_default;
	public PlayLog play_log;
	public String total_comment;
	public String total_fav;
	public String episode_total;
	public String show_videotype;
	public int show_videostage;
	public int publicType;
	/**
	 * String constants for the two kinds of show video; show_videotype is also a String.
	 */
	public final static String VIDEO_TYPE_NOR = "正片";
	public final static String VIDEO_TYPE_PRE = "预告片";

	/**
	 * Starts as an empty string, not null.
	 */
	public String accountLocally = "";

	/**
	 * PlayLog and Audiolang are non-static inner classes, so each instance needs an enclosing
	 * Details.
	 */
	public class PlayLog {
		public int last_point;
		public int last_time;
		public String last_videoid;
	}

	public class Audiolang {
		public String langcode;
		public String lang;
		public String vid;
	}
}

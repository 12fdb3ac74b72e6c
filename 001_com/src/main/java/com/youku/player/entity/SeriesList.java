/*
 * Holds one page of a series listing: status, total, paging values pz and pg, category text, an
 * update flag, and one row per video with counts, rating, guests and stream types.
 */
package com.youku.player.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SeriesList implements Serializable {
	private static final long serialVersionUID = 3090440700628260408L;
	public String status;
	public int total;
	public int pz;
	public int pg;
	public String showcats;
	public boolean show_update;
	public ArrayList<result> results;

	/**
	 * Non-static inner class, so serializing a row also serializes its enclosing SeriesList
	 * through the implicit outer reference.
	 */
	public class result implements Serializable {
		private static final long serialVersionUID = -163118310857006951L;
		public String videoid;
		public String userid;
		public int state;
		public String title;
		public float duration;
		public String img;
		public String img_hd;
		public String cats;
		public String pubdate;
		public String tags;
		public String desc;
		public long total_pv;
		public double reputation;
		public int total_up;
		public int total_down;
		public int total_fav;
		public int total_comment;
		public String username;
		public int stg;
		public int show_videoseq;
		public boolean is_new;
		public String[] guest;
		public String[] streamtypes;
		public int publicType;
		public int limit;
	}
}

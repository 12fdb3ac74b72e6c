/*
 * Holds a status, a total count, a completed value and a list of episode rows.
 */
package com.youku.player.entity;

import java.util.ArrayList;

public class DetailTVList {
	public String status;
	public int total;
	public ArrayList<result> results;
	public int completed;

	/**
	 * Non-static inner class, so each row needs an enclosing DetailTVList instance.
	 */
	public class result {
		public String videoid;
		public String title;
		public String img;
		public String img_hd;
		public String video_date;
		public int stg;
		public int video_stage;
		public String show_videostage;
		public int show_videoseq;
		public String pubdate;
		public int index;
		public boolean hasHistory;
	}
}

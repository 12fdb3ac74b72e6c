/*
 * Holds one video entry for a list or grid.
 */
package com.youku.player.entity;

public class ItemVideo {
	public String videoid;
	public String img_hd;
	public boolean is_new;
	public String img;
	public String title;
	public int stg;
	public int show_videoseq;
	public String cats;
	public float duration;
	public String total_pv;
	public String showid;
	public String info;
	public int index;
	/**
	 * Clears every String field and is_new, but leaves stg, show_videoseq, duration and index as
	 * they were.
	 */
	public void destroyData() {
		this.img_hd = null;
		this.is_new = false;
		this.img = null;
		this.title = null;
		this.videoid = null;
		this.cats = null;
		this.total_pv = null;
		this.showid = null;
		this.info = null;
	}
}

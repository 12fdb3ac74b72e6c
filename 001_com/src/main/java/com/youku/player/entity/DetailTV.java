/*
 * Pairs a status string with the Details record of one show.
 */
package com.youku.player.entity;

public class DetailTV {
	public String status;
	public Details detail;
}

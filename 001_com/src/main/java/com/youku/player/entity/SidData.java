/*
 * Holds token, sid and oip strings; AdInfo.getADFile takes one as a parameter.
 */
package com.youku.player.entity;

public class SidData {
	public String token;
	public String sid;
	public String oip;
}

/*
 * Holds a language, a type and a URL for one attachment.
 */
package com.youku.player.entity;

public class Attachment {
	public String lang;
	public String type;
	public String attrachmenturl;
}

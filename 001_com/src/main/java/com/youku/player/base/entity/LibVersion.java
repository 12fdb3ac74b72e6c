/*
 * A library version with its download URL and MD5 digest.
 */
package com.youku.player.base.entity;

/**
 * A player library version offered by the server.
 */
public class LibVersion {
    public String version;
    public String url;
    public String md5;
}

package com.baseproject.utils;

/**
 * Stand-in for the outside base library's Profile: the logging and debug switches that the app
 * sets. Both are off until the app turns them on.
 */
public class Profile {
	public static boolean DEBUG = false;
	public static boolean LOG = false;
}

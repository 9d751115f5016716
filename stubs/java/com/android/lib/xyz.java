package com.android.lib;

/**
 * Stand-in for the licence library's start-up, which can't be had and isn't known from its callers: it does nothing.
 */
public class xyz {

	public static void init() {
	}
}

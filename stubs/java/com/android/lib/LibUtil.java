package com.android.lib;

import android.content.Context;

import com.android.lib.utils.app.AppMetaData;

/**
 * Stand-in for the licence library's helpers, which can't be had: the channel is the manifest's CHANNEL
 * meta-data, and no channel is a test build.
 */
public class LibUtil {

	public static String getChannel(Context context) {
		return AppMetaData.getMetaData(context, "CHANNEL");
	}

	public static boolean isTest(String channel, int flags) {
		return false;
	}
}

package com.android.lib.verify;

import android.content.Context;

/**
 * Stand-in for the licence library's verifier, which can't be had: it always refuses.
 */
public class Verifier {

	public static boolean isVerified(Context context) {
		return false;
	}
}

package com.prileren.jewels.util;

import com.badlogic.gdx.Gdx;

/**
 * Logs through libGDX with the caller's class name as the tag.
 */
public class LogUtil {

	public static void log(Object caller, String message) {
		Gdx.app.log(caller.getClass().getSimpleName(), message);
	}

	public static void log(Object caller, String message, Throwable e) {
		Gdx.app.log(caller.getClass().getSimpleName(), message, e);
	}

	public static void warn(Object caller, String message) {
		Gdx.app.error(caller.getClass().getSimpleName(), message);
	}
}

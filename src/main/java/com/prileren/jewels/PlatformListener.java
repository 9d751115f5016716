package com.prileren.jewels;

/**
 * What the game asks of the platform it runs on.
 */
public interface PlatformListener {

	void postText(String text);

	void onGameStarted();

	void postEvent(int event);

	void rateApp();
}

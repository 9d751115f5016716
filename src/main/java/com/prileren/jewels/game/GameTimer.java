package com.prileren.jewels.game;

/**
 * The seconds left in a level.
 */
public class GameTimer {

	public int seconds;

	public void addSeconds(int added) {
		seconds += added;
	}
}

package com.prileren.jewels.game;

import com.prileren.jewels.JewelsActivity;
import com.prileren.jewels.JewelsGame;

public class GameController {

	/** The items whose counts the game shows. */
	private static final int[] SHOWN_ITEMS = { 0, 1, 2, 4, 12, 13, 14 };

	private static final GameController instance = new GameController();

	public final GameTimer timer = new GameTimer();

	public static GameController getInstance() {
		return instance;
	}

	/** Re-reads every count the game shows. */
	public void refresh() {
		JewelsGame.refreshHyperCount();
		for (int item : SHOWN_ITEMS) {
			JewelsGame.refreshItemCount(JewelsActivity.getKeySuffix(item));
		}
	}
}

/*
 * Reads and writes the three offer flags in the preferences file "jewels"; a flag that was never
 * saved loads as false.
 */
package com.prileren.jewels.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.prileren.jewels.JewelsGame;

/**
 * Keeps JewelsGame.saveData in libGDX's preferences.
 */
public class SaveManager {

	private static Preferences prefs() {
		return Gdx.app.getPreferences("jewels");
	}

	public static SaveData load() {
		Preferences prefs = prefs();
		SaveData data = new SaveData();
		data.firstOfferBought = prefs.getBoolean("firstOfferBought");
		data.secondOfferBought = prefs.getBoolean("secondOfferBought");
		data.thirdOfferBought = prefs.getBoolean("thirdOfferBought");
		return data;
	}

	public static void save() {
		// Writes the object currently in JewelsGame.saveData, so that field must already be set.
		SaveData data = JewelsGame.saveData;
		Preferences prefs = prefs();
		prefs.putBoolean("firstOfferBought", data.firstOfferBought);
		prefs.putBoolean("secondOfferBought", data.secondOfferBought);
		prefs.putBoolean("thirdOfferBought", data.thirdOfferBought);
		// Commits the puts to storage; without the flush they may not persist.
		prefs.flush();
	}
}

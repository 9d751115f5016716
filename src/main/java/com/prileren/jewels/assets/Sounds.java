/*
 * Loads one looping background track, and lets pause and resume do nothing until load() has run.
 */
package com.prileren.jewels.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class Sounds {

	private static Music music;

	public static void load() {
		music = Gdx.audio.newMusic(Gdx.files.internal("music.wav"));
		music.setLooping(true);
		music.play();
	}

	public static void pause() {
		if (music != null) {
			music.pause();
		}
	}

	public static void resume() {
		if (music != null) {
			music.play();
		}
	}
}

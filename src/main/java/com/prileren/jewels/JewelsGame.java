/*
 * Runs the libGDX screen for the offers panel and the counts the player holds. The constructor
 * loads the saved offer flags, builds the OfferPanel from them and fills the count caches, so the
 * first frame already has numbers. create() then styles the static offer buttons, puts the panel
 * on a stage that takes touch input, starts the music and tells the platform the game has started.
 * Each frame, render() draws the stage and then writes the cached counts as text. The static count
 * fields are written by refreshHyperCount and refreshItemCount and are only read by render().
 */
package com.prileren.jewels;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.prileren.jewels.assets.Sounds;
import com.prileren.jewels.game.GameController;
import com.prileren.jewels.save.SaveData;
import com.prileren.jewels.save.SaveManager;
import com.prileren.jewels.ui.OfferPanel;

public class JewelsGame implements ApplicationListener {

	/**
	 * Replaced on each construction, and SaveManager.save writes whatever object this holds, so it
	 * must be set before anything saves.
	 */
	public static SaveData saveData;

	/** The counts the game shows, read from JewelsActivity's store. */
	static volatile int hyperCount;
	/**
	 * The skip-list keeps the rows in key order, and it lets render iterate while refreshItemCount
	 * puts new values.
	 */
	static final Map<String, Integer> itemCounts = new ConcurrentSkipListMap<String, Integer>();

	private final PlatformListener listener;
	private final OfferPanel offerPanel;
	private Stage stage;
	private BitmapFont font;
	private Texture upTexture;
	private Texture downTexture;

	public JewelsGame(PlatformListener listener) {
		this.listener = listener;
		// Must run before the OfferPanel is built, because the panel reads the bought flags from
		// this object to decide which buttons to show.
		saveData = SaveManager.load();
		offerPanel = new OfferPanel(saveData);
		GameController.getInstance().refresh();
	}

	public static void refreshHyperCount() {
		hyperCount = JewelsActivity.getHyperCount();
	}

	public static void refreshItemCount(String key) {
		itemCounts.put(key, JewelsActivity.getItemCount(key));
	}

	@Override
	public void create() {
		font = new BitmapFont();
		upTexture = new Texture(Gdx.files.internal("offer_up.png"));
		downTexture = new Texture(Gdx.files.internal("offer_down.png"));
		ButtonStyle style = new ButtonStyle(new TextureRegionDrawable(new TextureRegion(upTexture)),
				new TextureRegionDrawable(new TextureRegion(downTexture)), null);
		LabelStyle labelStyle = new LabelStyle(font, Color.WHITE);
		// The buttons were created by the OfferPanel constructor, so create() depends on the
		// constructor having run first; they are labelled "Offer 1" to "Offer 3".
		for (int i = 0; i < OfferPanel.offerButtons.length; i++) {
			OfferPanel.offerButtons[i].setStyle(style);
			OfferPanel.offerButtons[i].add(new Label("Offer " + (i + 1), labelStyle));
		}
		stage = new Stage();
		stage.addActor(offerPanel);
		// Without this the stage gets no touches and the offer buttons can't be pressed.
		Gdx.input.setInputProcessor(stage);
		Sounds.load();
		listener.onGameStarted();
	}

	@Override
	public void resize(int width, int height) {
		// The false argument stretches the stage to the new size instead of keeping its aspect
		// ratio.
		stage.setViewport(width, height, false);
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0.1f, 0.1f, 0.2f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
		// stage.draw() has already ended its own batch, so a fresh begin/end pair is needed to
		// draw the text.
		SpriteBatch batch = stage.getSpriteBatch();
		batch.begin();
		// The rows step down 20 px each: at a height of 480, hyper is drawn at y 460 and the first
		// item at 440. x 250 keeps the text clear of the buttons, which span x 20 to 220.
		float y = Gdx.graphics.getHeight() - 20;
		font.draw(batch, "hyper x" + hyperCount, 250, y);
		for (Map.Entry<String, Integer> count : itemCounts.entrySet()) {
			y -= 20;
			font.draw(batch, count.getKey() + " x" + count.getValue(), 250, y);
		}
		batch.end();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		stage.dispose();
		font.dispose();
		upTexture.dispose();
		downTexture.dispose();
	}
}

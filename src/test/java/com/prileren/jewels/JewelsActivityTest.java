/*
 * Robolectric tests that drive JewelsActivity and check its counts, offers, billing, music, toasts
 * and licence-exit timer. Each test gets a freshly set-up activity. Counts are read straight from
 * the default shared preferences, under keys made of the lower-cased device serial plus a suffix.
 * Toasts, consumes and banked items run as main-looper tasks, so they only appear after idle() or
 * after ShadowLooper advances the clock. Tests that change VerConfig statics restore them in
 * finally blocks, so later tests see the defaults.
 */
package com.prileren.jewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.badlogic.gdx.Gdx;
import com.prileren.jewels.assets.Sounds;
import com.prileren.jewels.billing.IabHelper;
import com.prileren.jewels.data.VerConfig;
import com.prileren.jewels.data.VerConfig.FROZEN_VERSION;
import com.prileren.jewels.game.GameController;
import com.prileren.jewels.game.GameTimer;
import com.prileren.jewels.ui.OfferPanel;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JewelsActivityTest {

	/**
	 * Shown both for a cancelled purchase and for a token the store refuses to consume.
	 */
	private static final String INTERRUPTED = "Purchase interrupted. If money charged, reopen the game.";

	private ActivityController<JewelsActivity> controller;
	private JewelsActivity activity;
	private SharedPreferences prefs;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so the handlers, billing
		// helper and game exist before each test.
		controller = Robolectric.buildActivity(JewelsActivity.class).setup();
		activity = controller.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * Runs the tasks that are due without moving the clock, so the 30-second exit never fires
	 * here.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A key that is missing reads as 0; for example, serial "ABC123" and "#m" give "abc123#m".
	 */
	private int count(String key) {
		return prefs.getInt(Build.SERIAL.toLowerCase() + key, 0);
	}

	/**
	 * Matches the exact message under any tag.
	 */
	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (message.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	private static Intent purchaseScreenAnswer(String purchaseData) {
		// Response code 0 is the store's OK, so the outcome depends only on the purchase data and
		// the result code.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData);
	}

	@Test
	public void launcherStartsTheGameView() {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(JewelsActivity.class.getName(), launch.getComponent().getClassName());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		assertSame(activity, Gdx.app);
		// The version expected under the test manifest.
		assertEquals(FROZEN_VERSION.VER_SKYMOBI_ZHIYIFU, VerConfig.frozenVersion);
		assertNotNull(JewelsActivity.gameHandler);
		assertEquals("获得破冰之锤x", JewelsActivity.messages[0]);
	}

	@Test
	public void frozenVersionMetaDataSetsTheFlags() {
		Bundle metaData = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		// An unrecognised value falls back to the default version and its flags.
		metaData.putString("FROZEN_VERSION", "frozen_unknown");
		VerConfig.init(activity);
		assertEquals(FROZEN_VERSION.VER_SKYMOBI_ZHIYIFU, VerConfig.frozenVersion);
		assertTrue(VerConfig.defaultBilling && VerConfig.exitGiftEnabled);
		assertFalse(VerConfig.daijiEnabled || VerConfig.operatorBilling || VerConfig.clearMode);

		// The mixed-case value still selects VER_CMGC.
		metaData.putString("FROZEN_VERSION", "Frozen_CMGC");
		VerConfig.init(activity);
		assertEquals(FROZEN_VERSION.VER_CMGC, VerConfig.frozenVersion);
		assertFalse(VerConfig.defaultBilling || VerConfig.telecomOnly);
		assertTrue(VerConfig.daijiEnabled && VerConfig.operatorBilling && VerConfig.operatorExtra);

		metaData.putString("FROZEN_VERSION", "frozen_english");
		VerConfig.init(activity);
		assertEquals(FROZEN_VERSION.VER_ENGLISH, VerConfig.frozenVersion);
		// A new activity is built so the message table is loaded for the English version; the
		// toast for item 3 then reads "magic ice x".
		Robolectric.buildActivity(JewelsActivity.class).setup();
		JewelsActivity.useItem(3);
		idle();
		assertEquals("magic ice x", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitsThirtySecondsAfterStartUnlessVerified() {
		// The exit is timed at exactly 30 s: nothing happens at 29 s, and one more second finishes
		// the activity because the stub Verifier always refuses.
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertFalse(activity.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void licenceCheckOffKeepsTheGameRunning() {
		// The finally block restores the default so other tests still get the exit.
		VerConfig.exitCheckEnabled = false;
		try {
			ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
			assertFalse(activity.isFinishing());
		} finally {
			VerConfig.exitCheckEnabled = true;
		}
	}

	@Test
	public void musicFollowsPauseAndWindowFocus() {
		final MediaPlayer[] player = new MediaPlayer[1];
		// The media info provider lets the shadow player prepare any source, and the create
		// listener captures the player that Sounds makes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		Sounds.load(); // as JewelsGame.create() does once the GL surface exists
		assertTrue(player[0].isPlaying());
		// Losing window focus pauses the music and regaining it resumes; pause and resume in the
		// lifecycle do the same.
		activity.onWindowFocusChanged(false);
		assertFalse(player[0].isPlaying());
		activity.onWindowFocusChanged(true);
		assertTrue(player[0].isPlaying());
		controller.pause();
		assertFalse(player[0].isPlaying());
		controller.resume();
		assertTrue(player[0].isPlaying());
	}

	@Test
	public void rateAppOpensTheMarketPage() {
		activity.rateApp();
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.prileren.jewels", intent.getDataString());

		// With this on, startActivity throws when nothing can resolve the intent, so the second
		// rateApp logs "Rating failed".
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.rateApp();
		idle();
		assertTrue(logged("Rating failed"));
	}

	@Test
	public void postTextShowsAToast() {
		activity.postText("x");
		idle();
		assertEquals("x", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offerIsBoughtOnceAndSaved() {
		// Offer 17 gives one "#h" and takes its button off the panel at once; the toast only
		// appears after idle().
		JewelsActivity.useItem(17);
		assertEquals(1, count("#h"));
		assertNull(OfferPanel.offerButtons[0].getParent());
		idle();
		assertEquals(JewelsActivity.messages[17], ShadowToast.getTextOfLatestToast());

		// A new JewelsGame reloads saveData from preferences, which shows the flag was saved; only
		// the first button stays hidden.
		new JewelsGame(activity);
		assertTrue(JewelsGame.saveData.firstOfferBought);
		assertNull(OfferPanel.offerButtons[0].getParent());
		assertNotNull(OfferPanel.offerButtons[1].getParent());
	}

	@Test
	public void packsGiveItemsByVersion() {
		// By default pack 16 gives 4 "#h", 4 "#s" and 4 hyper. Under VER_CMGC it gives 1 "#h"
		// (4→5), 4 "#m" and no hyper.
		JewelsActivity.useItem(16);
		assertEquals(4, count("#h"));
		assertEquals(4, count("#s"));
		assertEquals(4, JewelsActivity.getHyperCount());

		VerConfig.frozenVersion = FROZEN_VERSION.VER_CMGC;
		JewelsActivity.useItem(16);
		assertEquals(5, count("#h"));
		assertEquals(4, count("#m"));
		assertEquals(4, JewelsActivity.getHyperCount());

		// Item 9 adds 4 "#h" (5→9) and 4 hyper (4→8).
		JewelsActivity.useSuperItem(9);
		assertEquals(9, count("#h"));
		assertEquals(8, JewelsActivity.getHyperCount());
		idle();
		int toasts = ShadowToast.shownToastCount();
		// An unknown item id changes no count and posts no toast.
		JewelsActivity.useItem(99);
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(9, count("#h"));
	}

	@Test
	public void inventoryIsKeptPerDeviceSerial() {
		// The serial is set through reflection; keys use it lower-cased.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ABC123");
		JewelsActivity.addItem(1, 3);
		JewelsActivity.addHyper(5);
		assertEquals(3, prefs.getInt("abc123#m", 0));
		assertEquals(3, JewelsActivity.getItemCount("#m"));
		// addItem and addHyper also refresh the JewelsGame caches.
		assertEquals(3, (int) JewelsGame.itemCounts.get("#m"));
		assertEquals(5, JewelsGame.hyperCount);

		// Under another serial the same counts read 0.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "other");
		assertEquals(0, JewelsActivity.getItemCount("#m"));
		assertEquals(0, JewelsActivity.getHyperCount());

		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ABC123");
		// Bringing a count back to 0 removes its key, "#m" for items and "#a" for hyper, rather
		// than storing 0.
		JewelsActivity.addItem(1, -3);
		JewelsActivity.addHyper(-5);
		assertFalse(prefs.contains("abc123#m"));
		assertFalse(prefs.contains("abc123#a"));
	}

	@Test
	public void effectsAddTimeInALevelOrBankIt() {
		GameTimer timer = GameController.getInstance().timer;
		int seconds = timer.seconds;
		String hammers = Build.SERIAL.toLowerCase() + "#h";
		// In a level, triggerHint(0) followed by triggerEffect(3) adds 30 seconds to the shared
		// timer.
		VerConfig.inGameMode = true;
		try {
			JewelsActivity.triggerHint(0);
			JewelsActivity.triggerEffect(3);
			assertEquals(seconds + 30, timer.seconds);

			// The count is written straight to the store; triggerFreeze re-reads it into the
			// cache.
			prefs.edit().putInt(hammers, 7).commit();
			JewelsActivity.triggerFreeze(0);
			assertEquals(7, (int) JewelsGame.itemCounts.get("#h"));

			// With effects off, triggerEffect still refreshes the count to 8 but adds no time.
			VerConfig.effectsEnabled = false;
			prefs.edit().putInt(hammers, 8).commit();
			JewelsActivity.triggerEffect(3);
			assertEquals(8, (int) JewelsGame.itemCounts.get("#h"));
			assertEquals(seconds + 30, timer.seconds);
		} finally {
			VerConfig.inGameMode = false;
			VerConfig.effectsEnabled = true;
		}
		// Outside a level, the same two calls go through gameHandler instead and bank one "#fts"
		// each, giving 2 after idle() while the timer stays unchanged.
		JewelsActivity.triggerHint(0);
		JewelsActivity.triggerEffect(3);
		idle();
		assertEquals(2, count("#fts"));
		assertEquals(seconds + 30, timer.seconds);
	}

	@Test
	public void storePurchaseIsConsumedAndCredited() {
		// sell() makes the stub own the token, so the consume succeeds and credits 30 hyper under
		// "#a", sets "#b" and shows the success toast.
		activity.onActivityResult(IabHelper.PURCHASE_REQUEST, Activity.RESULT_OK,
				purchaseScreenAnswer(InAppBillingService.sell("com.prileren.jewels", "hyper_499")));
		idle();
		assertEquals(30, count("#a"));
		assertTrue(prefs.getBoolean(Build.SERIAL.toLowerCase() + "#b", false));
		assertEquals("Purchase successful.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedOrUnknownPurchaseChangesNoCount() {
		activity.onActivityResult(IabHelper.PURCHASE_REQUEST, Activity.RESULT_OK,
				purchaseScreenAnswer("{\"productId\":\"hyper_199\",\"purchaseToken\":\"never-sold\"}"));
		idle();
		assertEquals(INTERRUPTED, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A cancel with null data gives -1005, which also shows the interrupted message.
		activity.onActivityResult(IabHelper.PURCHASE_REQUEST, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(INTERRUPTED, ShadowToast.getTextOfLatestToast());
		activity.onActivityResult(IabHelper.PURCHASE_REQUEST, Activity.RESULT_OK,
				purchaseScreenAnswer(InAppBillingService.sell("com.prileren.jewels", "gem_pack")));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(prefs.contains(Build.SERIAL.toLowerCase() + "#a"));
	}

	@Test
	public void destroyClearsCachesAndDisposesBilling() {
		// Destroy disposes the graphics, which logs under AndroidGraphics, and disposes the
		// billing helper.
		controller.destroy();
		assertFalse(ShadowLog.getLogsForTag("AndroidGraphics").isEmpty());
		assertTrue(logged("IabHelper disposed."));
		// After disposal, a purchase answer produces no toast.
		activity.onActivityResult(IabHelper.PURCHASE_REQUEST, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(ShadowToast.getLatestToast());
	}
}

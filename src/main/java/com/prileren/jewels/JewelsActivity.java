/*
 * Hosts the libGDX game and links it to platform features. onCreate starts the game and sets up
 * the purchase handler, the in-app billing helper, the game handler and a delayed exit check. Item
 * and hyper counts live in default SharedPreferences, under keys prefixed with the lowercased
 * device serial. Static helpers such as addItem and addHyper update those counts and then ask
 * JewelsGame to refresh. A purchase runs from onIabPurchaseFinished through consumeAsync to
 * onConsumeFinished, which maps the SKU to a pack and saves it. The static helpers rely on
 * appContext, which the constructor sets.
 */
package com.prileren.jewels;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.lib.LibUtil;
import com.android.lib.verify.Verifier;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.microgame.activity.BaseActivity;
import com.prileren.jewels.assets.Sounds;
import com.prileren.jewels.billing.IabHelper;
import com.prileren.jewels.billing.IabResult;
import com.prileren.jewels.billing.Purchase;
import com.prileren.jewels.data.VerConfig;
import com.prileren.jewels.game.GameController;
import com.prileren.jewels.save.SaveManager;
import com.prileren.jewels.ui.OfferPanel;
import com.prileren.jewels.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class JewelsActivity extends BaseActivity implements Handler.Callback,
		PlatformListener, IabHelper.OnConsumeFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener {

	/**
	 * Runs once, 30 s after onCreate. It ends the app only when exit checking is enabled,
	 * verification fails and the channel is not a test channel; otherwise it does nothing.
	 */
	public class ExitCheckTask implements Runnable {

		public void run() {
			if (VerConfig.exitCheckEnabled) {
				if (!Verifier.isVerified(getApplicationContext())) {
					if (!LibUtil.isTest(
							LibUtil.getChannel(getApplicationContext()), 0)) {
						Gdx.app.exit();
					}
				}
			}
		}
	}

	/**
	 * Hyper amounts per pack, indexed like hyperSkus. For example, index 2, "hyper_999", grants
	 * 70.
	 */
	private final static int[] hyperAmounts = { 10, 30, 70, 160, 450, 1000 };

	private final static String[] hyperSkus = { "hyper_199", "hyper_499",
			"hyper_999", "hyper_1999", "hyper_4999", "hyper_9999" };

	public static Handler gameHandler;

	public static Context getContext() {
		return appContext;
	}

	/**
	 * In-memory hyper total that applyPurchase adds to and savePurchaseState writes out. It starts
	 * at zero in each process.
	 */
	private static AtomicInteger hyperBalance = new AtomicInteger();
	static Context appContext;

	private static Handler messageHandler;
	private static final String[] chineseMessages = { "获得破冰之锤x",
			"获得魔法棒x", "获得强制交换x", "获得魔力冰晶x", "获得魔力冰晶x10", "获得限时优惠礼包！",
			"解锁挑战模式成功！", "解锁地图成功！", "获得5步成功！", "获得增加5步x5", "获得15秒成功！",
			"获得增加15秒x5", "直接过关成功！", "获得冰纷大礼包！", "获得破冰锤x10", "获得魔法棒x10",
			"获得强制交换x10", "获得龙卷风x5", "解锁龙卷风成功！", "获得畅玩宝箱！" };

	private static final String[] englishMessages = { "ice hammer x",
			"Magic Wand x", "Free Swap x", "magic ice x", "magic ice x10",
			"Get time gift bag！", "time mode unlock!", "season unlock!",
			"add 5 moves x", "add 5 moves x5", "add 15 seconds",
			"add 15 seconds x5", "level complete!", "ice gift box",
			"ice hammer x10", "Magic Wand x10", "Free Swap x10", "tornado x5",
			"tornado unlock!", "get freeplay box!" };
	/**
	 * The constructor fills this with one language's 20 strings, chosen by
	 * VerConfig.frozenVersion. Both source arrays must keep at least 20 entries, or the copy
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static String[] messages = new String[20];

	public JewelsActivity() {
		appContext = this;
		for (int i = 0; i < 20; i++) {
			if (VerConfig.frozenVersion == VerConfig.FROZEN_VERSION.VER_ENGLISH) {
				messages[i] = englishMessages[i];
			} else {
				messages[i] = chineseMessages[i];
			}
		}
	}

	private static void initMessageHandler() {
		messageHandler = new PurchaseHandler();
	}

	private IabHelper billingHelper;
	private final AtomicBoolean adFree = new AtomicBoolean();

	/**
	 * Indexes 1 to 5 set ad-free and then fall through to add hypers, while index 0 only adds
	 * hypers. Any other index matches no case and does nothing. For example, index 3 sets adFree
	 * and adds 160.
	 */
	private void applyPurchase(int amountIndex) {
		switch (amountIndex) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			LogUtil.log(this, "Set AD free.");
			adFree.set(true);
			// fall through: every pack also adds hypers
		case 0:
			LogUtil.log(this, "Added " + hyperAmounts[amountIndex] + " hypers.");
			hyperBalance.addAndGet(hyperAmounts[amountIndex]);
			break;
		}
	}

	/**
	 * Nulls the field after disposing, so a repeated call does nothing and onActivityResult sees
	 * no helper.
	 */
	private void disposeBilling() {
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
			LogUtil.log(this, "IabHelper disposed.");
		}
	}

	private void showText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void openMarketRating() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName()));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.log(this, "Rating failed", e);
		}
	}

	private void handleEvent(int event) {
		switch (event) {
		default:
			return;
		}
	}

	/**
	 * Falls back to an empty string when the API level is below Gingerbread or the serial is null.
	 * The result is lowercased so that every key built from it uses the same prefix.
	 */
	private static String getDeviceSerial() {
		String serial = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			serial = Build.SERIAL;
		}

		if (serial == null) {
			serial = "";
		}

		return serial.toLowerCase();
	}

	/**
	 * Writes the in-memory totals under serial + "#a", the same key addHyper and getHyperCount
	 * use, and the ad-free flag under serial + "#b". A total of zero or less removes the "#a" key,
	 * and false removes the flag.
	 */
	private void savePurchaseState() {
		int hyperAmount = hyperBalance.get();
		boolean isAdFree = adFree.get();

		LogUtil.log(this, "savePurchaseState: " + hyperAmount + ", " + isAdFree);

		String serial = getDeviceSerial();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		if (hyperAmount > 0) {
			editor.putInt(serial + "#a", hyperAmount);
		} else {
			editor.remove(serial + "#a");
		}

		if (isAdFree) {
			editor.putBoolean(serial + "#b", isAdFree);
		} else {
			editor.remove(serial + "#b");
		}

		// commit writes before returning, so later reads through getHyperCount see these values.
		editor.commit();
	}

	private boolean paused = false;

	private boolean hasFocus = true;

	private final Handler uiHandler = new Handler(this);

	private Handler delayHandler;
	/**
	 * Sound plays only while the activity is both resumed and focused. onPause, onResume and
	 * onWindowFocusChanged each change one of the two flags and then call this.
	 */
	private void updateAudio() {
		if (!paused && hasFocus) {
			Sounds.resume();
		} else {
			Sounds.pause();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes 4 and 5 are accepted and dropped, so the what-5 messages from postEvent have no
		// visible effect. Unknown codes return false so that the Handler treats them as unhandled.
		switch (msg.what) {
		case 3:
			handleEvent(msg.arg1);
			break;
		case 4:
		case 5:
			break;

		case 1:
			openMarketRating();
			break;

		case 6:
			showText((String) msg.obj);
			break;

		default:
			return false;
		}

		return true;
	}

	@Override
	public void postText(String msg) {
		// Toasts must be shown on the main thread, so text is routed through uiHandler with code 6
		// for case 6 to show.
		uiHandler.obtainMessage(6, msg).sendToTarget();
	}

	@Override
	public void onGameStarted() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the billing helper does not claim, or that arrive after it is disposed, go to
		// the base class.
		if (billingHelper == null
				|| !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase,
			IabResult result) {
		if (result.isSuccess()) {
			LogUtil.log(this, "Consume successful.");

			String sku = purchase.getSku();
			int index = -1;

			// The index found here picks both the hyper amount and, in applyPurchase, whether
			// ad-free is set.
			for (int i = 0; i < hyperSkus.length; i++) {
				if (hyperSkus[i].equals(sku)) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				applyPurchase(index);
				savePurchaseState();
				Toast.makeText(this, "Purchase successful.", Toast.LENGTH_LONG)
						.show();
			} else {
				LogUtil.warn(this, "Unknown SKU ID: " + sku);
			}
		} else {
			LogUtil.warn(this, "Consume failed: " + result.getMessage());
			Toast.makeText(this,
					"Purchase interrupted. If money charged, reopen the game.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Below Gingerbread, the orientation is locked to portrait in code.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setLogLevel(LOG_INFO);

		Gdx.app = this;

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = true;
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		initialize(new JewelsGame(this), cfg);

		initMessageHandler();
		// onActivityResult and onIabPurchaseFinished use this helper, and onDestroy disposes of
		// it.
		billingHelper = new IabHelper(this, this);

		// After 30 s, exit unless the verification or test check passes
		delayHandler = new Handler();
		// delayHandler is created on the thread running onCreate, so the check later runs on that
		// same thread.
		delayHandler.postDelayed(new ExitCheckTask(), 30000);

		initGameHandler();
	}

	@Override
	protected void onDestroy() {
		graphics.clearManagedCaches();

		disposeBilling();
		super.onDestroy();
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if (result.isSuccess()) {
			LogUtil.log(this, "Purchase successful, consuming ...");
			try {
				// Nothing is granted at this point; items are applied only in onConsumeFinished,
				// after the consume succeeds.
				billingHelper.consumeAsync(info, this);
			} catch (Exception e) {
				LogUtil.log(this, "Consume failed!", e);
				Toast.makeText(
						this,
						"Purchase interrupted. If money charged, reopen the game.",
						Toast.LENGTH_LONG).show();
			}
		} else {
			LogUtil.warn(this, "Purchase failed: " + result.getMessage());
			Toast.makeText(this,
					"Purchase interrupted. If money charged, reopen the game.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		// The flag is set before updateAudio runs, so sound pauses before the base class pauses.
		paused = true;

		updateAudio();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		paused = false;

		updateAudio();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		this.hasFocus = hasFocus;

		updateAudio();

		super.onWindowFocusChanged(hasFocus);
	}

	private void initGameHandler() {
		gameHandler = new GameHandler(this);
	}

	@Override
	public void postEvent(int msg) {
		uiHandler.obtainMessage(5, msg, 0).sendToTarget();
	}

	@Override
	public void rateApp() {
		uiHandler.sendEmptyMessage(1);
	}

	/**
	 * Known codes grant items and hypers and then post the same code to messageHandler; any other
	 * code returns without posting. Codes 17, 18 and 19 also remove their offer button and save a
	 * bought flag. For example, code 7 adds 2 each of items 0, 1 and 2, plus 2 hypers.
	 */
	public static void useItem(int what) {
		switch (what) {
		case 17:
			addItem(0, 1);
			OfferPanel.offerButtons[0].remove();
			JewelsGame.saveData.firstOfferBought = true;
			SaveManager.save();
			break;
		case 7:
			addItem(0, 2);
			addItem(1, 2);
			addItem(2, 2);
			addHyper(2);
			break;
		case 16:
			// This version grants a single item 0 instead of the four-of-each bundle.
			if (VerConfig.frozenVersion == VerConfig.FROZEN_VERSION.VER_CMGC) {
				addItem(0, 1);
			} else {
				addItem(0, 4);
				addItem(1, 4);
				addItem(2, 4);
				addHyper(4);
			}
			break;
		case 3:
			addHyper(10);
			break;
		case 18:
			addItem(0, 1);
			OfferPanel.offerButtons[1].remove();
			JewelsGame.saveData.secondOfferBought = true;
			SaveManager.save();
			break;
		case 19:
			addItem(0, 1);
			OfferPanel.offerButtons[2].remove();
			JewelsGame.saveData.thirdOfferBought = true;
			SaveManager.save();
			break;
		default:
			return;
		}
		postMessage(what, 0);
	}

	/**
	 * With effects enabled, only code 3 does anything, through notifyEffect. With effects
	 * disabled, game mode only refreshes the controller.
	 */
	public static void triggerEffect(int what) {
		if (VerConfig.effectsEnabled) {
			notifyEffect(what);
		} else if (VerConfig.inGameMode) {
			GameController.getInstance().refresh();
		}
	}

	public static void notifyEffect(int what) {
		switch (what) {
		case 3:
			if (VerConfig.inGameMode) {
				GameController.getInstance().timer.addSeconds(15);
			} else {
				// Outside game mode, the time bonus goes to gameHandler as a message, so
				// initGameHandler must already have run.
				Message msg = new Message();
				msg.what = 11121314;
				msg.arg1 = 11121314;
				gameHandler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}

	public static void useSuperItem(int what) {

		// Grants the same bundle that useItem gives for code 16 outside the version check,
		// whatever the code. It then posts the code and refreshes the controller in game mode.
		addItem(0, 4);
		addItem(1, 4);
		addItem(2, 4);
		addHyper(4);
		postMessage(what, 0);
		if (VerConfig.inGameMode) {
			GameController.getInstance().refresh();
		}
	}

	public static void triggerFreeze(int what) {
		if (VerConfig.inGameMode) {
			GameController.getInstance().refresh();
		}
	}

	public static void triggerShuffle(int what) {
		if (VerConfig.inGameMode) {
			GameController.getInstance().refresh();
		}
	}

	public static void triggerHint(int what) {
		if (VerConfig.inGameMode) {
			GameController.getInstance().timer.addSeconds(15);
		} else {
			Message msg = new Message();
			msg.what = 11121314;
			msg.arg1 = 11121314;
			gameHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts a message to the message handler.
	 * 
	 * @param what
	 *            the message code
	 * @param arg
	 *            the first argument of the message
	 */
	public static void postMessage(int what, int arg) {
		// messageHandler is set only by initMessageHandler in onCreate, so calling this earlier
		// throws NullPointerException.
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg;
		msg.obj = 0;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Adds to the hyper count stored in the shared preferences.
	 * 
	 * @param amount
	 */
	public static void addHyper(int amount) {
		// Reads the stored count and adds the amount. A sum of zero or less removes the key, so a
		// negative amount spends hypers; for example, a stored 5 with amount -5 removes the key.
		int count = getHyperCount();
		count += amount;// 获得 score 并累积
		String serial = getDeviceSerial();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(JewelsActivity.appContext);
		SharedPreferences.Editor editor = prefs.edit();
		if (count > 0) {
			editor.putInt(serial + "#a", count);
		} else {
			editor.remove(serial + "#a");
		}
		editor.commit();
		JewelsGame.refreshHyperCount();
	}

	/**
	 * Returns null for any item code not listed here, such as 3.
	 */
	public static String getKeySuffix(int item) {
		String key = null;
		switch (item) {
		case 0:
			key = "#h";
			break;
		case 1:
			key = "#m";
			break;
		case 2:
			key = "#s";
			break;
		case 4:
			key = "#t";
			break;
		case 13:
			key = "#fts";
			break;
		case 12:
			key = "#fs";
			break;
		case 14:
			key = "#bl";
			break;
		}
		return key;
	}

	/**
	 * Adds to the count of an item stored in the shared preferences.
	 * 
	 * @param item
	 * @param amount
	 */
	public static void addItem(int item, int amount) {
		// Uses the same store-or-remove rule as addHyper, with the item's suffix in place of "#a".
		// For example, adding 4 to a stored 2 for item 1 writes 6 under serial + "#m".
		String key = getKeySuffix(item);
		int count = getItemCount(key);
		count += amount;// 获得 score 并累积
		String serial = getDeviceSerial();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(JewelsActivity.appContext);
		SharedPreferences.Editor editor = prefs.edit();
		if (count > 0) {
			editor.putInt(serial + key, count);
		} else {
			editor.remove(serial + key);
		}
		editor.commit();
		JewelsGame.refreshItemCount(key);
	}

	/**
	 * A missing key reads as 0.
	 */
	public static int getItemCount(String key) {
		String serial = getDeviceSerial();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		return settings.getInt(serial + key, 0);
	}

	public static int getHyperCount() {
		// 根据设备的 Serial 做存储前缀
		String serial = getDeviceSerial();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		return settings.getInt(serial + "#a", 0);
	}
}

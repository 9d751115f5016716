/*
 * Turns the purchase screen's answer into an IabResult and a Purchase for the listener, and
 * consumes bought tokens through the billing service. handleActivityResult must see the answer
 * before consumeAsync can be given the Purchase it made.
 */
package com.prileren.jewels.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

/**
 * Reads the store's purchase screen answers and consumes what was bought.
 */
public class IabHelper {

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Negative helper codes can't collide with the store's own response codes, which start at 0.
	 */
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_USER_CANCELLED = -1005;

	/** The request code that the purchase screen is started with. */
	public static final int PURCHASE_REQUEST = 10001;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, OnIabPurchaseFinishedListener purchaseListener) {
		// Only the package name is read from this context.
		this.context = context.getApplicationContext();
		this.purchaseListener = purchaseListener;
	}

	/**
	 * Returns false for any other request code, so the caller can handle that result itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST) {
			return false;
		}
		// A missing RESPONSE_CODE extra defaults to 0, which counts as OK; only null data becomes
		// a bad response.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		IabResult result;
		Purchase purchase = null;
		// The result code is checked first, so a cancelled screen gives -1005 "Purchase cancelled"
		// even when the data says OK.
		if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Purchase failed");
		} else if (purchaseData == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data");
		} else {
			try {
				purchase = new Purchase(purchaseData);
				result = new IabResult(response, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
			}
		}
		// Called for every outcome; the purchase is non-null only on success.
		purchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Asks the store to consume the purchase's token; the listener hears on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// The consume runs later as a task on the main looper, so the listener is never called
		// before consumeAsync returns.
		mainHandler.post(new Runnable() {
			public void run() {
				// 3 is the billing API version passed to the service.
				int response = InAppBillingService.consumePurchase(3, context.getPackageName(), purchase.token);
				listener.onConsumeFinished(purchase, new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Consumed" : "Consume failed"));
			}
		});
	}

	public void dispose() {
		purchaseListener = null;
	}
}

package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Play Store's in-app billing service, which only a device has. It sells nothing unless a
 * test's own call to sell() makes it, and consumes only a token that it sold to that package.
 */
public class InAppBillingService {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** Unconsumed purchase tokens, with the package that each was sold to. */
	private static final Map<String, String> owned = new HashMap<String, String>();

	/** Sells the product and returns the purchase data that the purchase screen hands back. */
	public static synchronized String sell(String packageName, String sku) {
		String token = UUID.randomUUID().toString();
		owned.put(token, packageName);
		Map<String, String> purchase = new HashMap<String, String>();
		purchase.put("packageName", packageName);
		purchase.put("productId", sku);
		purchase.put("purchaseToken", token);
		return new JSONObject(purchase).toString();
	}

	public static synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (packageName.equals(owned.get(purchaseToken))) {
			owned.remove(purchaseToken);
			return BILLING_RESPONSE_RESULT_OK;
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}

/*
 * Parses the store's purchase JSON; a missing productId or purchaseToken becomes an empty string,
 * while malformed JSON throws.
 */
package com.prileren.jewels.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, made from the store's purchase data.
 */
public class Purchase {

	private final String sku;
	final String token;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		sku = json.optString("productId");
		token = json.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}
}

/*
 * Parses the purchase data JSON once, in the constructor, which throws JSONException for text that
 * is not a JSON object; BillingClient drops such purchases.
 */
package com.base.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the Play billing service reports it: its data JSON and signature.
 */
public class Purchase {
	String itemType;
	String orderId;
	String packageName;
	String sku;
	String token;
	String originalJson;
	String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		sku = o.optString("productId");
		// optString turns missing keys into empty strings. The token comes from "token", else from
		// "purchaseToken", else it is empty.
		token = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}

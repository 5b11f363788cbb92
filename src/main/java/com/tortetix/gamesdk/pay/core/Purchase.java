/*
 * Parses the purchase data once, at construction, and keeps the raw JSON and signature for
 * toString. BillingHelper reads the package-private sku and token fields directly.
 */
package com.tortetix.gamesdk.pay.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Play purchase, from its purchase data and signature. PayService hands the getters on by
 * position to PayVerifier and GameServerApi.verifyPurchase, whose slots are packageName, productId
 * and token: getWebSignature() gives the package name, getSignature() the SKU and
 * getDeveloperPayload() the purchase token.
 */
public class Purchase {
    final String itemType;
    final String sku;
    final String token;
    private final String orderId;
    private final String packageName;
    private final String originalJson;
    private final String dataSignature;

    Purchase(String itemType, String purchaseData, String dataSignature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        this.itemType = itemType;
        orderId = json.optString("orderId");
        packageName = json.optString("packageName");
        // productId is required: purchase data without it throws JSONException, which
        // BillingHelper reports as a bad response.
        sku = json.getString("productId");
        // The token is read from "token", falls back to "purchaseToken", and is "" when neither
        // key is present.
        token = json.optString("token", json.optString("purchaseToken"));
        originalJson = purchaseData;
        this.dataSignature = dataSignature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getWebSignature() {
        return packageName;
    }

    public String getSignature() {
        return sku;
    }

    public String getDeveloperPayload() {
        return token;
    }

    @Override
    public String toString() {
        // Prints the full purchase data and signature as received.
        return "Purchase(type:" + itemType + "): " + originalJson + " signature " + dataSignature;
    }
}

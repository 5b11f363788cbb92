/*
 * Keeps the raw details JSON and pulls out productId as the SKU that Inventory keys on; a missing
 * productId throws JSONException.
 */
package com.tortetix.gamesdk.pay.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one SKU, the JSON as Play gave it.
 */
public class SkuDetails {
    final String sku;
    private final String json;

    SkuDetails(String json) throws JSONException {
        this.json = json;
        sku = new JSONObject(json).getString("productId");
    }

    public String getJson() {
        return json;
    }
}

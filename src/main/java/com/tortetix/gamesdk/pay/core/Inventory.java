/*
 * Two maps keyed by SKU. Only code in this package, such as BillingHelper.queryInventory, fills
 * them; callers read them through the public getters.
 */
package com.tortetix.gamesdk.pay.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases and SKU details, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> details = new HashMap<>();

    /**
     * A second purchase with the same SKU replaces the first.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }

    void addSkuDetails(SkuDetails skuDetails) {
        details.put(skuDetails.sku, skuDetails);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    /**
     * Returns null for a SKU that has no details; hasDetails tells this case apart beforehand.
     */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}

/*
 * Maps each SKU to its purchase in first-insertion order. A later purchase with the same SKU
 * replaces the earlier one but keeps its position.
 */
package com.base.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by SKU.
 */
public class PurchaseInventory {
	Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	/** The owned SKUs, in a list of the caller's own. */
	public List<String> getOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}
}

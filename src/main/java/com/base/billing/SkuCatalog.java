/*
 * Holds the catalog as three parallel static arrays, where one index gives a SKU, its billing mode
 * and its price. Every lookup by SKU goes through indexOf, so a SKU outside the catalog gets mode
 * 0 and price "". Until load runs, the arrays are empty and every lookup misses.
 */
package com.base.billing;

import android.content.Context;

import com.melvalia.voxel.R;

/**
 * The game's products, read from the catalog in res/values/billing.xml ("sku,billing mode,price"
 * per item). Indexes 0-3 are one-time items (billing mode 1), 4 and up subscriptions (billing
 * mode 2).
 */
public class SkuCatalog {
	private static String[] skus = new String[0];
	private static int[] modes = new int[0];
	private static String[] prices = new String[0];

	/** Reads the catalog; BillingModule does so when it is attached. */
	public static void load(Context context) {
		String[] items = context.getResources().getStringArray(R.array.billing_sku_catalog);
		String[] newSkus = new String[items.length];
		int[] newModes = new int[items.length];
		String[] newPrices = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			// The limit of 3 lets the price keep its own commas: "a,1,1,99" gives SKU "a", mode 1
			// and price "1,99". A line with fewer than three fields, or with a non-numeric mode,
			// throws.
			String[] fields = items[i].split(",", 3);
			newSkus[i] = fields[0].trim();
			newModes[i] = Integer.parseInt(fields[1].trim());
			newPrices[i] = fields[2].trim();
		}
		// The arrays are replaced only after every line has parsed, so a bad line leaves the
		// previous catalog in place.
		skus = newSkus;
		modes = newModes;
		prices = newPrices;
	}

	public static int indexOf(String sku) {
		for (int i = 0; i < skus.length; i++) {
			if (skus[i].equals(sku)) {
				return i;
			}
		}
		return -1;
	}

	public static int getCount() {
		return skus.length;
	}

	public static String getSku(int index) {
		return skus[index];
	}

	/** 1 for a one-time item, 2 for a subscription, 0 outside the catalog. */
	public static int getBillingMode(String sku) {
		int index = indexOf(sku);
		return index < 0 ? 0 : modes[index];
	}

	/**
	 * PurchaseManager.finishPurchase consumes a SKU that is consumable and again one that is not
	 * non-consumable; each SKU that is not non-consumable is already consumed once by the second
	 * rule, so no SKU is consumable under the first.
	 */
	public static boolean isConsumable(String sku) {
		return false;
	}

	/** Subscriptions are never consumed; one-time items and SKUs outside the catalog are. */
	public static boolean isNonConsumable(String sku) {
		return getBillingMode(sku) == 2;
	}

	public static String getPrice(String sku) {
		int index = indexOf(sku);
		return index < 0 ? "" : prices[index];
	}
}

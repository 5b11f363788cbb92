package com.base.billing;

/**
 * The game's products. Indexes 0-3 are one-time items, 4 and up subscriptions (billing mode 2).
 * Every catalog item stays owned: none is consumable, so only a SKU outside the catalog is
 * consumed, once.
 */
public class SkuCatalog {
	private static final String[] SKUS = { "voxel_pack_animals", "voxel_pack_flowers",
			"voxel_pack_houses", "voxel_remove_ads", "voxel_vip_weekly", "voxel_vip_monthly",
			"voxel_vip_yearly" };
	private static final String[] PRICES = { "1.99", "1.99", "1.99", "2.99", "2.99", "7.99",
			"39.99" };
	private static final int FIRST_SUBSCRIPTION = 4;

	public static int indexOf(String sku) {
		for (int i = 0; i < SKUS.length; i++) {
			if (SKUS[i].equals(sku)) {
				return i;
			}
		}
		return -1;
	}

	public static int getCount() {
		return SKUS.length;
	}

	public static String getSku(int index) {
		return SKUS[index];
	}

	/** 1 for a one-time item, 2 for a subscription, 0 outside the catalog. */
	public static int getBillingMode(String sku) {
		int index = indexOf(sku);
		if (index < 0) {
			return 0;
		}
		return index < FIRST_SUBSCRIPTION ? 1 : 2;
	}

	public static boolean isConsumable(String sku) {
		return false;
	}

	public static boolean isNonConsumable(String sku) {
		return indexOf(sku) >= 0;
	}

	public static String getPrice(String sku) {
		int index = indexOf(sku);
		return index < 0 ? "" : PRICES[index];
	}
}

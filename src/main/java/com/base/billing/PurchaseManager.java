/*
 * Wraps a BillingClient to set up billing, query owned items, and launch one-time and subscription
 * purchases. One-time purchases are confirmed with a remote server before they are finished.
 * Results return to BillingModule as GameMessenger messages: 4001 for the inventory, 4007 when a
 * flow succeeds, 4003 when a purchase is finished, and 4008 when billing is unavailable. Each
 * successful purchase gets a request id from purchaseCounter. pendingPurchases and orderIds map
 * that id to the purchase and to its verification URL. The id travels through the network layer
 * inside message 4002, so handleVerifyResponse can retry or finish the right purchase.
 */
package com.base.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvalia.voxel.R;
import com.melvalia.voxel.util.AccountUtils;
import com.melvalia.voxel.util.CryptoUtils;
import com.melvalia.voxel.util.GameMessenger;
import com.melvalia.voxel.util.NetworkHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
	public static class PurchaseEvent {
		public BillingResult result;
		public PurchaseInventory purchase;
		public PurchaseManager manager;
	}

	String publicKey;
	BillingClient billingClient;
	boolean setupDone;
	Context context;
	NetworkHelper networkHelper;
	/**
	 * Pre-incremented, so request ids start at 1. Packing an id with the attempt leaves 24 bits of
	 * the int for the id.
	 */
	int purchaseCounter;
	/**
	 * Set by the inventory callback even when the query fails. BillingModule reads it through
	 * isInventoryQueried.
	 */
	boolean inventoryQueried;
	/**
	 * Maps a request id to its signed verification URL, which is kept so retries can resend it.
	 */
	SparseArray<String> orderIds = new SparseArray<String>();
	SparseArray<Purchase> pendingPurchases = new SparseArray<Purchase>();

	public PurchaseManager(Context context, NetworkHelper networkHelper) {
		this.context = context;
		this.networkHelper = networkHelper;
		// Setup starts at construction; the inventory is queried from the setup callback.
		initBillingClient();
	}

	public void dispose() {
		if (billingClient != null) {
			billingClient.dispose();
			billingClient = null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingClient != null) {
			billingClient.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void launchPurchase(Activity activity, String sku, int type) {
		GameMessenger handler = GameMessenger.getInstance(context);
		if (handler == null) {
			return;
		}
		// A device without usable billing gets message 4008, which BillingModule shows as an error
		// dialog.
		if (!AccountUtils.isBillingAvailable(context)) {
			handler.sendEmptyMessage(4008);
			return;
		}
		if (billingClient != null && billingClient.service != null) {
			try {
				switch (type) {
				case 0:
					// Billing API version 3 must answer 0 (OK) for this item type before a flow is
					// launched. Any other code is treated as unavailable.
					if (billingClient.service.isBillingSupported(3,
							context.getPackageName(), "inapp") == 0) {
						billingClient.purchasing = true;
						// Request code 10001 tags this flow's activity result, which returns
						// through onActivityResult.
						billingClient.launchPurchaseFlow(activity, sku, 10001,
								purchaseListener, publicKey);
					} else {
						handler.sendEmptyMessage(4008);
					}
					break;
				case 1:
					if (billingClient.service.isBillingSupported(3,
							context.getPackageName(), "subs") == 0) {
						billingClient.purchasing = true;
						billingClient.launchSubscriptionPurchaseFlow(activity, sku, 10001,
								purchaseListener, publicKey);
					} else {
						handler.sendEmptyMessage(4008);
					}
					break;
				default:
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void initBillingClient() {
		if (billingClient == null && context != null) {
			publicKey = context.getResources().getString(R.string.gp_key);
			publicKey = CryptoUtils.decrypt(publicKey);
			billingClient = new BillingClient(context,
					publicKey);
		}
		if (sRestorePending) {
			billingClient.setRestorePending(true);
		}
		// The inventory is queried only after setup succeeds. If setup fails, setupDone stays
		// false and no 4001 message is ever posted.
		billingClient.startSetup(new BillingClient.SetupListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if (result.isSuccess()) {
					setupDone = true;
					queryInventory();
				}
			}
		});
	}

	private void queryInventory() {
		if (!setupDone) {
			return;
		}
		if (billingClient == null) {
			return;
		}
		billingClient.queryInventory(inventoryListener);
	}

	public boolean isInventoryQueried() {
		return inventoryQueried;
	}

	private BillingClient.InventoryListener inventoryListener = new BillingClient.InventoryListener() {
		@Override
		public void onInventoryQueried(BillingResult result,
				PurchaseInventory inventory) {
			// Marked before the failure checks, so BillingModule treats the query as done even
			// when it failed.
			inventoryQueried = true;
			if (billingClient == null) {
				return;
			}
			if (result.isFailure()) {
				return;
			}
			GameMessenger handler = GameMessenger.getInstance(context);
			if (handler == null) {
				return;
			}
			PurchaseEvent event = new PurchaseEvent();
			event.manager = PurchaseManager.this;
			event.result = result;
			event.purchase = inventory;
			handler.sendObjectMessage(4001, event);
			onBillingReady(false);
		}
	};

	private BillingClient.ConsumeListener consumeListener = new BillingClient.ConsumeListener() {
		@Override
		public void onConsumeFinished(Purchase purchase,
				BillingResult result) {
			if (billingClient == null) {
				return;
			}
			result.isSuccess();
			onBillingReady(false);
		}
	};

	private BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase info) {
			if (billingClient == null) {
				return;
			}
			if (result.isFailure()) {
				onBillingReady(false);
				return;
			}
			if (!isPurchaseValid(info)) {
				onBillingReady(false);
				return;
			}
			// This id links the later verification response back to this purchase.
			final int requestId = ++purchaseCounter;
			pendingPurchases.put(requestId, info);
			GameMessenger handler = GameMessenger.getInstance(context);
			if (handler != null) {
				handler.sendObjectMessage(4007, info);
			}
			// one-time products are verified by the server before they are finished
			if (info != null && info.getItemType().equals("inapp")) {
				verifyPurchaseWithServer(info, requestId);
			} else {
				finishPurchase(requestId);
			}
		}
	};

	public boolean isPurchaseValid(Purchase mPurchase) {
		return true;
	}

	/**
	 * Looks up the purchase by request id and tells BillingModule through message 4003. It then
	 * passes the purchase to consumePurchase according to SkuCatalog's consumable and
	 * non-consumable flags.
	 */
	private void finishPurchase(final int requestId) {
		Purchase info = pendingPurchases.get(requestId);
		if (info == null) {
			return;
		}
		String sku = info.getSku();
		GameMessenger handler = GameMessenger.getInstance(context);
		if (handler != null) {
			handler.sendObjectMessage(4003, sku);
		}
		if (SkuCatalog.isConsumable(sku)) {
			consumePurchase(info);
		}
		if (!SkuCatalog.isNonConsumable(sku)) {
			consumePurchase(info);
		}
	}

	/**
	 * Requires a non-null billingClient, so it must not run after dispose.
	 */
	public void consumePurchase(Purchase info) {
		billingClient.consume(info, consumeListener);
	}

	private void verifyPurchaseWithServer(final Purchase info,
			final int requestId) {
		String productId = info.getSku();
		String orderId = info.getOrderId();
		// An empty order id is replaced by a fixed placeholder, so the parameter is still signed
		// and sent.
		if (TextUtils.isEmpty(orderId)) {
			orderId = "default productid";
		}
		// TreeMap keeps the keys sorted, so the signature covers aid, gmail, orderId, packageName,
		// price, productId and token in that order.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("aid", AccountUtils.getAid(context));
		params.put("packageName", info.getPackageName());
		params.put("orderId", orderId);
		params.put("productId", productId);
		params.put("token", info.getToken());
		params.put("gmail", AccountUtils.getGmail(context));
		params.put("price", SkuCatalog.getPrice(productId));
		String sign = signParams(params);
		// Without a signature no request is sent, and the purchase stays pending.
		if (TextUtils.isEmpty(sign)) {
			return;
		}
		String url = "http://purchases.example/microtss-google-publisher/rest/purchases/products";
		String verifyUrl = NetworkHelper.buildUrl(url, new String[] { "aid", params.get("aid"),
				"packageName", params.get("packageName"), "orderId",
				params.get("orderId"), "productId", params.get("productId"),
				"token", params.get("token"), "gmail", params.get("gmail"),
				"price", params.get("price"), "sign", sign });
		orderIds.put(requestId, verifyUrl);
		// Attempt 0 is the first request; handleVerifyResponse can schedule attempts 1 to 3.
		sendVerification(requestId, 0);
	}

	private void sendVerification(int requestId, int attempt) {
		String url = orderIds.get(requestId);
		if (!TextUtils.isEmpty(url)) {
			try {
				// the request id goes in the high bits, the attempt in the low 8 bits
				networkHelper.sendRequest(url, true, true,
						4002, (requestId << 8) | attempt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handleVerifyResponse(Message msg) {
		String resp = (String) msg.obj;
		// Unpacks the values packed by sendVerification. For example, request 5 at attempt 2 was
		// sent as 5<<8|2 = 1282, which gives 1282>>8 = 5 and 1282&255 = 2.
		final int requestId = msg.arg2 >> 8;
		final int attempt = msg.arg2 & 255;
		// Default retry delay, kept when the request failed or the response was empty.
		long delay = 2000;
		if (msg.arg1 != 0 && !TextUtils.isEmpty(resp)) {
			try {
				JSONObject json = new JSONObject(resp);
				json = json.optJSONObject("data");
				if (json != null) {
					// A pending answer waits at least two seconds, or longer if tryQueryAfter asks
					// for more.
					if (json.optBoolean("pedding")) {
						long time = json.optLong("tryQueryAfter");
						delay = Math.max(2000, time);
					} else if (json.optBoolean("paySuccess")) {
						finishPurchase(requestId);
						// A zero delay stops retries once the purchase is finished.
						delay = 0;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Attempts 0 through 3 allow at most four requests; after that the purchase is left
		// unfinished.
		if (delay > 0 && attempt < 3) {
			GameMessenger handler = GameMessenger.getInstance(context);
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendVerification(requestId, attempt + 1);
					}
				}, delay);
			}
		}
	}

	/**
	 * Joins the non-empty key=value pairs in key order with '&', then appends a client_secret pair
	 * decoded through CryptoUtils. It returns CryptoUtils' SHA digest of the result, so an empty
	 * value drops out of the signed text entirely.
	 */
	private static String signParams(TreeMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			String key = param.getKey();
			String value = param.getValue();
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				sb.append(key);
				sb.append("=");
				sb.append(value);
				sb.append("&");
			}
		}
		String secret = "Ipn5vcEVhmVDmF6SBrmmYuw0AddIUg0u";
		secret = CryptoUtils.decrypt(secret);
		sb.append("client_secret").append("=").append(secret);
		return CryptoUtils.digest(sb.toString(), "SHA");
	}

	private void onBillingReady(boolean success) {

	}
	
	private static boolean sRestorePending;
}

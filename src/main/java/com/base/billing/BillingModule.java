/*
 * Routes billing messages from the game, keyed by their what code: it starts a purchase check,
 * forwards activity results, takes in the queried inventory, reacts to finished or failed
 * purchases, and uploads purchase statistics. All purchase state ends up in updateState. That
 * method merges it into the in-memory purchasedSkus map, saves it to the PurchaseStore, and
 * reports it to Unity under code 4005. initialize must run before any message arrives, because it
 * creates the store, the network helper and the statistics uploader. The PurchaseManager is
 * created only when message 1 arrives with arg1 equal to zero. A 10-second fallback then reports
 * the locally stored state if the inventory query has not completed by that time.
 */
package com.base.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.base.statistics.StatisticsUploader;
import com.melvalia.voxel.R;
import com.melvalia.voxel.util.GameMessenger;
import com.melvalia.voxel.util.ModuleBase;
import com.melvalia.voxel.util.NetworkHelper;
import com.melvalia.voxel.util.PurchaseStore;

import java.util.HashMap;
import java.util.List;

public class BillingModule extends ModuleBase {
	private PurchaseManager billingManager;
	private PurchaseInventory inventory;
	private NetworkHelper networkHelper;
	private PurchaseStore store;
	private AlertDialog errorDialog;
    /**
     * Records for each SKU whether it was ever reported purchased. updateState ORs new reports
     * into it, so once an entry is true it stays true for the life of this module.
     */
    private HashMap<String, Boolean> purchasedSkus;
    /**
     * Set when a purchase check starts. Until then updateState never writes to the store.
     */
    private boolean active;
    private StatisticsUploader statistics;
    
	public BillingModule() {
		purchasedSkus = new HashMap<String, Boolean>();
	}

	@Override
	protected void initialize() {
		statistics = StatisticsUploader.getInstance(gameActivity);
		GameMessenger messenger = GameMessenger.getInstance(gameActivity);
		networkHelper = new NetworkHelper(messenger);
		store = new PurchaseStore(gameActivity, messenger, "900913.dat", "", 0);
		// Every index-based SKU lookup in handleMessage and updateState depends on this catalog
		// being loaded.
		SkuCatalog.load(gameActivity);
	}

	@Override
	public boolean handleMessage(Activity activity, Message msg) {
		switch (msg.what) {
			// Forwarded activity result: arg1 is the request code, arg2 the result code and obj
			// the data intent.
			case 14:
				if (billingManager != null) {
					billingManager.onActivityResult(msg.arg1, msg.arg2,
							(Intent) msg.obj);
				}
				return true;
			case 1:
				// Only arg1 equal to 0 starts the check; any other value is consumed without
				// action.
				if (msg.arg1 != 0) {
					return true;
				}
				startPurchaseCheck(activity);
				return true;
			case 2:
				return true;
			// Inventory from a finished query, posted by PurchaseManager's inventory listener.
			case 4001:
				onPurchaseResult((PurchaseManager.PurchaseEvent) msg.obj);
				return true;
			case 4002:
				if (billingManager != null) {
					billingManager.handleVerifyResponse(msg);
				}
				return true;
			// Purchase request from the game: obj is the SKU, and arg2 is 0 for a one-time product
			// or 1 for a subscription. For statistics, 0 maps to billing source 1 and any other
			// value maps to 2.
			case 4004:
				if (billingManager != null) {
					String sku = (String) msg.obj;
					final int type = msg.arg2;
					Log.d("billing", "Android 开始内购: sku = " + sku);
					billingManager.launchPurchase(gameActivity, sku, type);
					int billingSource = 1;
					if (type == 0) {
						billingSource = 1;
					} else {
						billingSource = 2;
					}
					statistics.upload59Statistics(sku, "j005", "0", "", "" + billingSource);
				}
				return true;
			// Posted as soon as a purchase flow succeeds, before any server check. It reports
			// source 1 for inapp items and 2 for everything else.
			case 4007:
				Purchase purchase = (Purchase) msg.obj;
				String billingSource = "2";
				if (purchase.itemType.equals("inapp")) {
					billingSource = "1";
				}
				statistics.upload59Statistics(purchase.getSku(), "j005", "1",
						purchase.getOrderId(), billingSource);
				return true;
			case 4006:
				int skuIndex = msg.arg1;
				// A negative index means the SKU comes from obj. callSource 1 never touches the
				// map or the store, and the OR with purchasedSkus still reports an already-known
				// purchase as bought.
				if (skuIndex < 0) {
					updateState(-1, false, 1, (String) msg.obj);
				} else {
					updatePurchaseState(msg.arg1, false, 1);
				}
				return true;
			case 4008:
				showErrorDialog();
				return true;
			case 4003:
				// Sent by finishPurchase. If indexOf gives a negative index, updateState keeps
				// this SKU string as the id.
				String sku = (String) msg.obj;
				skuIndex = SkuCatalog.indexOf(sku);
				updateState(skuIndex, true, 2, sku);
				return true;
			case 4009:
				// Uploads an f000 statistic for every catalog SKU whose billing mode is 2.
				for (int i = 0; i < SkuCatalog.getCount(); i++) {
					String skuId = SkuCatalog.getSku(i);
					int billingMode = SkuCatalog.getBillingMode(skuId);
					if (billingMode == 2) {
						statistics.upload59Statistics(skuId, "f000", "1",
								"", "2");
					}
				}
				return true;
			default:
				return false;
		}
	}

	@Override
	public void dispose() {
		if (billingManager != null) {
			billingManager.dispose();
			billingManager = null;
		}
	}

	private void startPurchaseCheck(Activity activity) {
		if (billingManager == null) {
			// Constructing the manager starts billing setup. On success, the inventory query
			// follows and its result arrives as message 4001.
			billingManager = new PurchaseManager(activity, networkHelper);
		}
		active = true;
		GameMessenger handler = GameMessenger.getInstance(activity);
		if (handler == null) {
			return;
		}
		// falls back to the locally stored state when the inventory was not queried in time
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Once the inventory has been queried, message 4001 carries the current state, so
				// the stored values are skipped.
				if (isBusy()) {
					return;
				}
				for (int i = 0; i < SkuCatalog.getCount(); i++) {
					String skuId = SkuCatalog.getSku(i);
					boolean purchased = store.isPurchased(skuId);
					// callSource 0 passes updateState's busy check even before the inventory is
					// queried, so these stored values reach the game.
					updatePurchaseState(i, purchased, 0);
				}
			}
		}, 10000);
	}

	/**
	 * First reports every catalog SKU as owned or not, removing matches from the owned list. A
	 * second pass then reports each remaining owned SKU by id with index -1.
	 */
	private void onPurchaseResult(PurchaseManager.PurchaseEvent event) {
		inventory = event.purchase;
		List<String> purchased = inventory.getOwnedSkus();
		for (int i = 0; i < SkuCatalog.getCount(); i++) {
			String skuId = SkuCatalog.getSku(i);
			boolean ok = purchased.contains(skuId);
			if (ok) {
				purchased.remove(skuId);
			}
			updatePurchaseState(i, ok, 2);
		}
		if (purchased.size() > 0) {
			for (String skuId : purchased) {
				updateState(-1, true, 2, skuId);
			}
		}
	}

	private void updatePurchaseState(int skuIndex, boolean success, int callSource) {
		updateState(skuIndex, success, callSource, "");
	}

	/**
	 * callSource is 0 for the local fallback, 1 for a failure notice, and 2 for inventory or
	 * finished-purchase results. Example: index 2, purchased false, callSource 2, the map holding
	 * true for that SKU, and the inventory already queried. The OR keeps the value true, the store
	 * saves true if active is set, and the game receives 1.
	 */
	private void updateState(int skuIndex, boolean purchased,
			int callSource, String skuId) {
		if (skuIndex >= 0) {
			skuId = SkuCatalog.getSku(skuIndex);
		}
		Boolean skuState = purchasedSkus.get(skuId);
		if (skuState == null) {
			skuState = false;
		}
		// A purchase is never downgraded: a stored true wins over a false report.
		purchased = purchased | skuState;
		if (callSource != 1) {
			purchasedSkus.put(skuId, purchased);
		}
		// Before the inventory is queried, only callSource 0 gets past this point. Reports with
		// callSource 2 have already updated the map but are neither saved nor sent.
		if (!isBusy() && callSource != 0) {
			return;
		}
		// Failure notices are never persisted, and nothing is persisted before a purchase check
		// has started.
		if (callSource != 1 && active) {
			store.setPurchased(skuId, purchased);
			store.save();
		}
		if (gameCallback != null) {
			Log.d("GameCallbackIAP", "skuID = " + skuId
					+ "isPurchased " + purchased + " callSource = " + callSource);
			SharedPreferences pref = gameActivity.getSharedPreferences("VoxelDoodle",
					Context.MODE_PRIVATE);
			long time = pref.getLong("unsubscribe_recent_time", 0);
			String param = skuId;
			// A non-purchased SKU at catalog index 4 or above gets the stored unsubscribe time
			// appended, giving for example "sku|0" when no time was saved. Index -1 never
			// qualifies.
			if (!purchased && skuIndex >= 4) {
				param = param + "|" + time;
			}
			gameCallback.sendMessageToUnity("BillingManager", "HandleMessage",
					4005, skuIndex, purchased ? 1 : 0, param);
		}
	}

	/**
	 * True only after the PurchaseManager exists and its inventory callback has run, whether or
	 * not the query succeeded.
	 */
	boolean isBusy() {
		boolean busy = false;
		if (billingManager != null) {
			busy |= billingManager.isInventoryQueried();
		}
		return busy;
	}

	private void showErrorDialog() {
		// The dialog is built once and reused for later failures.
		if (errorDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
			builder.setTitle(R.string.pay_fail_dialog_title);
			builder.setMessage(R.string.pay_fail_dialog_content);
			builder.setPositiveButton(R.string.pay_fail_dialog_button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								dialog.dismiss();
							}
						}
					});
			errorDialog = builder.create();
		}
		errorDialog.show();
	}
}

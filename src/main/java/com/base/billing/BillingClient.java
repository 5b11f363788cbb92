package com.base.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play billing service (in-app billing API v3). A purchase counts only when its
 * signature verifies against the app's public key.
 */
public class BillingClient {
	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onInventoryQueried(BillingResult result, PurchaseInventory inventory);
	}

	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase info);
	}

	private static final String TAG = "billing";
	static final int ERROR_REMOTE = -1001;
	static final int ERROR_BAD_RESPONSE = -1002;
	static final int ERROR_VERIFICATION = -1003;
	static final int ERROR_CANCELED = -1005;
	static final int ERROR_UNAVAILABLE = 3;

	IInAppBillingService service;
	boolean purchasing;

	private final Context context;
	private final String publicKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ServiceConnection connection;
	private boolean restorePending;
	private int requestCode;
	private String purchaseType;
	private PurchaseListener purchaseListener;

	public BillingClient(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public void setRestorePending(boolean restorePending) {
		this.restorePending = restorePending;
	}

	public void startSetup(final SetupListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					response = service.isBillingSupported(3, context.getPackageName(), "inapp");
				} catch (RemoteException e) {
					response = ERROR_REMOTE;
				}
				listener.onSetupFinished(new BillingResult(response, "Billing setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onSetupFinished(new BillingResult(ERROR_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	public void queryInventory(final InventoryListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PurchaseInventory inventory = new PurchaseInventory();
				int response = queryPurchases(inventory, "inapp");
				if (response == 0) {
					response = queryPurchases(inventory, "subs");
				}
				final BillingResult result = new BillingResult(response, "Inventory");
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onInventoryQueried(result, inventory);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(PurchaseInventory inventory, String type) {
		IInAppBillingService billing = service;
		if (billing == null) {
			return ERROR_REMOTE;
		}
		String continuationToken = null;
		do {
			Bundle owned;
			try {
				owned = billing.getPurchases(3, context.getPackageName(), type, continuationToken);
			} catch (RemoteException e) {
				return ERROR_REMOTE;
			}
			int response = owned.getInt("RESPONSE_CODE", 0);
			if (response != 0) {
				return response;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (data == null || signatures == null) {
				return ERROR_BAD_RESPONSE;
			}
			for (int i = 0; i < data.size(); i++) {
				Purchase purchase = verifiedPurchase(type, data.get(i), signatures.get(i));
				if (purchase != null) {
					inventory.addPurchase(purchase);
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continuationToken));
		return 0;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseListener listener, String extraData) {
		launch(activity, sku, "inapp", requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseListener listener, String extraData) {
		launch(activity, sku, "subs", requestCode, listener, extraData);
	}

	private void launch(Activity activity, String sku, String type, int requestCode,
			PurchaseListener listener, String extraData) {
		int response;
		try {
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, type, extraData);
			response = buy.getInt("RESPONSE_CODE", 0);
			if (response == 0) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				this.requestCode = requestCode;
				this.purchaseType = type;
				this.purchaseListener = listener;
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
						new Intent(), 0, 0, 0);
				return;
			}
		} catch (RemoteException e) {
			response = ERROR_REMOTE;
		} catch (IntentSender.SendIntentException e) {
			response = ERROR_REMOTE;
		}
		purchasing = false;
		listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), null);
	}

	/** Returns true when the result belongs to the purchase flow in progress. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		purchasing = false;
		if (data == null) {
			listener.onPurchaseFinished(new BillingResult(ERROR_BAD_RESPONSE, "No purchase data"), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode != Activity.RESULT_OK || response != 0) {
			listener.onPurchaseFinished(new BillingResult(response != 0 ? response : ERROR_CANCELED,
					"Purchase not completed"), null);
			return true;
		}
		Purchase purchase = verifiedPurchase(purchaseType, data.getStringExtra("INAPP_PURCHASE_DATA"),
				data.getStringExtra("INAPP_DATA_SIGNATURE"));
		if (purchase == null) {
			listener.onPurchaseFinished(new BillingResult(ERROR_VERIFICATION,
					"Signature verification failed"), null);
		} else {
			listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
		}
		return true;
	}

	public void consume(final Purchase purchase, final ConsumeListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IInAppBillingService billing = service;
				int response = ERROR_REMOTE;
				try {
					if (billing != null) {
						response = billing.consumePurchase(3, context.getPackageName(), purchase.getToken());
					}
				} catch (RemoteException e) {
					response = ERROR_REMOTE;
				}
				final BillingResult result = new BillingResult(response, "Consume " + purchase.getSku());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		if (connection != null) {
			try {
				context.unbindService(connection);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "billing service not bound", e);
			}
			connection = null;
		}
		service = null;
		purchaseListener = null;
	}

	/** The purchase, when its data is signed by the app's key; else null. */
	private Purchase verifiedPurchase(String type, String data, String signature) {
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
			return null;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(data.getBytes("UTF-8"));
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return null;
			}
			return new Purchase(type, data, signature);
		} catch (JSONException e) {
			return null;
		} catch (Exception e) {
			Log.w(TAG, "purchase not verified", e);
			return null;
		}
	}
}

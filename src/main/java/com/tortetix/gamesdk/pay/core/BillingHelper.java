/*
 * Binds to the Play billing service in startSetup. A purchase is launched through
 * launchPurchaseFlow and completed when the caller hands the activity result to
 * handleActivityResult. Other calls query owned purchases and SKU details, or consume a purchase.
 * Every call after setup reads the service field that setup fills, so setup must have connected
 * first. The blocking queries run on the caller's thread, while queryInventoryAsync and
 * consumeAsync run them on ExecutorHelper and post their listener calls through mainHandler.
 */
package com.tortetix.gamesdk.pay.core;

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

import com.android.vending.billing.IInAppBillingService;
import com.tortetix.gamesdk.GomoLogger;
import com.tortetix.gamesdk.http.ExecutorHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Play in-app billing (API v3) client over the Play billing service. A purchase counts only when
 * its signature verifies against the app's public key. Asynchronous results arrive on the main
 * looper; no Handler is built on the calling thread.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Same value as Play's billing-unavailable response; used when the service cannot be bound or
     * its binder is null.
     */
    private static final int BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes belong to this SDK and stay apart from Play's response codes, which are
     * zero or positive.
     */
    private static final int REMOTE_EXCEPTION = -1001;
    private static final int BAD_RESPONSE = -1002;
    private static final int VERIFICATION_FAILED = -1003;
    private static final int SEND_INTENT_FAILED = -1004;
    private static final int USER_CANCELLED = -1005;
    private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;

    private final Context context;
    private final String publicKey;
    /**
     * The looper is fixed when the helper is constructed, so the helper can be created on a thread
     * that has no looper of its own.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the connection callback and read by calls on executor threads, hence volatile. It
     * is null until setup connects, and null again after a disconnect.
     */
    private volatile IInAppBillingService service;
    /**
     * Set only when the service disconnects and never cleared, so once true it stays true for the
     * rest of this helper's life.
     */
    private boolean disposed;
    private boolean debugLogging;

    /**
     * These three fields track the one purchase in flight. launchPurchaseFlow sets them and
     * handleActivityResult matches against them; a new launch overwrites them.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // Keeps the application context, so the bound service connection does not hold an
        // Activity.
        this.context = context.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface returns null for a null binder, and the next step reports that case
                // as billing unavailable.
                service = IInAppBillingService.Stub.asInterface(binder);
                PayResult result;
                try {
                    int response = service == null ? BILLING_UNAVAILABLE
                            : service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // isBillingSupported answers 0 when in-app billing v3 works; any other code is
                    // passed to the listener as the failure.
                    result = new PayResult(response, response == 0 ? "Setup successful." : "Billing v3 not supported.");
                } catch (RemoteException e) {
                    result = new PayResult(REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug("setup: " + result);
                // The listener runs on the thread that delivers service connection callbacks,
                // which for bindService is the main thread.
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                // After a disconnect the service stays unavailable until startSetup binds again.
                disposed = true;
            }
        };
        // Names the Play Store package explicitly, because Android 5.0 and later reject implicit
        // intents for bindService.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // When binding fails, the listener is called at once on the calling thread and no
        // connection callback follows.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new PayResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // A nonzero code ends the flow at once on the calling thread with a null purchase,
            // before any pending state is stored.
            int response = getResponseCode(buyIntent);
            if (response != 0) {
                listener.onPurchaseFinished(new PayResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // The pending state is stored before the purchase screen starts, so the result for
            // this request code can find its listener.
            this.requestCode = requestCode;
            purchasingItemType = itemType;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that no later activity result is matched to a purchase screen that never
            // opened.
            purchaseListener = null;
            listener.onPurchaseFinished(new PayResult(SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new PayResult(REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** The purchase screen's result; false when it is not for the purchase in flight. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving when no purchase is pending, is left
        // for the caller's other handlers.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback runs, so a result delivered twice is dispatched only once.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new PayResult(BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A purchase can come only from RESULT_OK with response 0, and only after its signature
        // verifies. For example, RESULT_OK with response 1 passes Play's code 1 on, and
        // RESULT_CANCELED gives USER_CANCELLED, which is -1005.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (!verify(purchaseData, signature)) {
                listener.onPurchaseFinished(new PayResult(VERIFICATION_FAILED, "Signature verification failed."), null);
                return true;
            }
            try {
                // The item type comes from the launch call, not from the result intent.
                listener.onPurchaseFinished(new PayResult(0, "Success"),
                        new Purchase(purchasingItemType, purchaseData, signature));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new PayResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new PayResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new PayResult(USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new PayResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Blocking: the owned in-app purchases whose signature verifies, and details when asked. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws PayException {
        Inventory inventory = new Inventory();
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = getResponseCode(owned);
            if (response != 0) {
                throw new PayException(response, "Error refreshing inventory (querying owned items).");
            }
            // The two lists are read in parallel, so the i-th signature belongs to the i-th
            // purchase data.
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            ArrayList<String> skus = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                // A purchase that fails verification is logged, and its SKU is also left out of
                // the details query below.
                if (verify(dataList.get(i), signatures.get(i))) {
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatures.get(i));
                    inventory.addPurchase(purchase);
                    skus.add(purchase.sku);
                } else {
                    GomoLogger.info(TAG, "purchase signature does not verify: " + dataList.get(i));
                }
            }
            // The query list holds the owned SKUs followed by any new ones from moreSkus. For
            // example, owned [a] with moreSkus [a, b] queries details for [a, b].
            if (querySkuDetails) {
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                for (SkuDetails details : querySkuDetails(skus)) {
                    inventory.addSkuDetails(details);
                }
            }
        } catch (RemoteException e) {
            throw new PayException(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            // The JSON error comes either from purchase data without productId or from malformed
            // SKU details.
            throw new PayException(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return inventory;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced only when queryInventory throws; in that case
                // the inventory passed to the listener is null.
                PayResult result = new PayResult(0, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (PayException e) {
                    result = new PayResult(e.getResponse(), e.getMessage());
                }
                final PayResult finalResult = result;
                final Inventory finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                PayResult result;
                try {
                    // Consumption is keyed by the purchase token, and Play's code is passed on
                    // unchanged, with 0 meaning the item was consumed.
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
                    result = new PayResult(response, (response == 0 ? "Successful consume of sku " : "Error consuming sku ")
                            + purchase.sku);
                } catch (RemoteException e) {
                    result = new PayResult(REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final PayResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        });
    }

    /** Blocking: Play's details of these in-app SKUs. */
    public List<SkuDetails> querySkuDetails(ArrayList<String> skus) throws PayException {
        List<SkuDetails> list = new ArrayList<>();
        // An empty SKU list returns at once, without calling the service.
        if (skus.isEmpty()) {
            return list;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details);
            if (response != 0) {
                throw new PayException(response, "Error querying SKU details.");
            }
            // Each entry becomes a SkuDetails; a single malformed entry fails the whole query with
            // BAD_RESPONSE.
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                list.add(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            throw new PayException(REMOTE_EXCEPTION, "Remote exception while querying SKU details.");
        } catch (JSONException e) {
            throw new PayException(BAD_RESPONSE, "Error parsing SKU details.");
        }
        return list;
    }

    /** Play leaves the code out when it is 0; it may come as an Integer or a Long. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle, or a value that is not a Number, also reads as 0 and so as success. A
        // Long value of 5 gives 5 through intValue.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }

    private boolean verify(String purchaseData, String signature) {
        // A missing public key, purchase data or signature makes the check fail rather than pass.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from its Base64 X.509 form on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the purchase data exactly as Play sent them,
            // so the string must reach this check unchanged.
            sig.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any error, such as a bad key encoding or bad Base64, counts as a failed check.
            GomoLogger.info(TAG, "signature check failed: " + e);
            return false;
        }
    }

    private void logDebug(String message) {
        // Only the setup result goes through this switch; the other messages in this class are
        // always logged.
        if (debugLogging) {
            GomoLogger.debug(TAG, message);
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(PayResult result);
    }

    /**
     * The purchase is null on every failure and is set only when the response is 0.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(PayResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(PayResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, PayResult result);
    }
}

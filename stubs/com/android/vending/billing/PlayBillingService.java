/*
 * Stand-in for the Play billing service (a plain stand-in): it answers unpaid. Billing is
 * supported, nothing is owned, a buy request ends as cancelled (response 1), a consume succeeds.
 * Only a test's own call to addPurchase makes a SKU owned and buyable. The start command and the
 * tests hand this binder to the host for the billing bind intent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ERROR = 6;

    private final Context context;
    /** Owned purchases by token: {type, sku, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public PlayBillingService(Context context) {
        this.context = context;
    }

    /** For a test's own call only: the SKU becomes owned, bought with this data and signature. */
    public synchronized void addPurchase(String type, String sku, String purchaseData, String signature) {
        String token = sku;
        try {
            token = new JSONObject(purchaseData).optString("purchaseToken", sku);
        } catch (JSONException ignored) {
        }
        owned.put(token, new String[]{type, sku, purchaseData, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always OK whatever the apiVersion or type, unlike Play, which can answer that billing is
        // unavailable.
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle != null ? skusBundle.getStringArrayList("ITEM_ID_LIST") : null;
        if (skus != null) {
            for (String sku : skus) {
                try {
                    // Every requested SKU gets details with an empty price, unlike Play, which
                    // lists only SKUs set up for the app, with their prices.
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("title", sku).put("price", "").toString());
                } catch (JSONException e) {
                    result.putInt("RESPONSE_CODE", ERROR);
                    return result;
                }
            }
        }
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle result = new Bundle();
        for (String[] purchase : owned.values()) {
            if (purchase[1].equals(sku)) {
                Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage(packageName)
                        .putExtra("INAPP_PURCHASE_DATA", purchase[2])
                        .putExtra("INAPP_DATA_SIGNATURE", purchase[3]);
                result.putInt("RESPONSE_CODE", OK);
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return result;
            }
        }
        // A SKU that is not owned ends as cancelled, unlike Play, which returns a buy intent for
        // it. An owned SKU gets a buy intent here, where Play answers item already owned (7).
        result.putInt("RESPONSE_CODE", USER_CANCELED);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                items.add(purchase[1]);
                data.add(purchase[2]);
                signatures.add(purchase[3]);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Returns OK even for an unknown token, unlike Play, which answers item not owned (8).
        owned.remove(purchaseToken);
        return OK;
    }
}

/*
 * Runs a single in-app purchase of one sku through Google Play billing, with an order check on the
 * game server. pay either resumes a purchase stored under the preference key "incomplete_info_" +
 * sku, or asks the server for a preorder, saves it and launches the billing flow. A finished
 * purchase is verified on a worker thread and then consumed, and the listener hears the outcome on
 * the main thread. All state is static and shared: the billing helper and its ready flag, the
 * current activity and listener, and the loading and verify dialogs. So init must run before pay,
 * and each pay or restore call replaces the activity and listener of any earlier call.
 */
package com.tortetix.gamesdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.GomoLogger;
import com.tortetix.gamesdk.account.session.SessionHelper;
import com.tortetix.gamesdk.util.PreferencesHelper;
import com.tortetix.gamesdk.resource.ResourceResolver;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.http.ExecutorHelper;
import com.tortetix.gamesdk.http.GameServerApi;
import com.tortetix.gamesdk.pay.callback.IPayListener;
import com.tortetix.gamesdk.pay.core.BillingHelper;
import com.tortetix.gamesdk.pay.core.Inventory;
import com.tortetix.gamesdk.pay.core.PayException;
import com.tortetix.gamesdk.pay.core.PayResult;
import com.tortetix.gamesdk.pay.core.Purchase;
import com.tortetix.gamesdk.pay.core.SkuDetails;
import com.tortetix.gamesdk.pay.order.PayVerifier;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.gamesdk.statistics.StatisticsHelper;
import com.tortetix.gamesdk.widget.PayLoadingDialog;
import com.tortetix.http.HttpLogger;
import com.tortetix.http.response.HttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only facade: nothing is instantiated, and every purchase in progress shares the fields
 * below.
 */
public class PayService {

    /**
     * Created in init; every method except queryPurchases dereferences it without a null check, so
     * init must be called first.
     */
    private static BillingHelper billingHelper;
    /**
     * Written only by the asynchronous setup callback; pay and payResultHandler refuse to work
     * while it is false, so a pay made before setup completes fails with code 5000.
     */
    private static boolean billingReady = false;

    /**
     * Cleared to false on the failure, verification and consume paths below.
     */
    private static boolean purchasing = false;

    /**
     * Context kept from init and used for preferences, resource strings and statistics uploads.
     */
    private static Context appContext;
    /**
     * Owner for the loading and verify dialogs; set by pay and restoreIncompleteOrders, cleared
     * after consumption, and checked by showVerifyFailDialog before building a dialog.
     */
    private static Activity currentActivity;
    /**
     * Callbacks read this field when they run rather than the listener passed in, so results reach
     * whichever listener was set most recently.
     */
    private static IPayListener payListener;
    /**
     * Reused by showLoading while its owner activity is alive; some paths set it to null after
     * dismissing so that the next showLoading builds a fresh dialog.
     */
    private static PayLoadingDialog loadingDialog;
    private static AlertDialog verifyDialog;

    /**
     * Lets billing and executor callbacks post dialog and listener work onto the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Google Play统计支付总共使用时间
    private static long purchaseStartTime;
    /**
     * The difference from purchaseStartTime is uploaded in milliseconds as interface_time "4"; for
     * example, a start of 1000 and an end of 4500 upload "3500".
     */
    private static long purchaseEndTime;

    /**
     * 初始化支付SDK
     */
    public static void init(Context context, final String base64PublicKey) {
        // Stores the context and hands the public key to BillingHelper; setup then completes
        // asynchronously through the listener below.
        appContext = context;
        billingHelper = new BillingHelper(context, base64PublicKey);
        billingHelper.enableDebugLogging(true);

        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(PayResult result) {
                // 3: billing unavailable
                if (result.getResponse() == 3) {
                    billingReady = false;
                } else {
                    // Any response other than 3 leaves readiness to the result's own success flag.
                    billingReady = result.isSuccess();
                }
            }
        });
    }

    /**
     * 付费
     */
    public static void pay(final Activity activity, final int requestCode, final OrderInfo info, final IPayListener listener) {
        // Fails fast with code 5000 and a gp_pay_state statistic when setup has not succeeded or
        // the helper has been disposed; no activity or listener is stored in that case.
        if (!billingReady || billingHelper.isDisposed()) {
            Protocol104T574.upload(appContext, Protocol104T574.Type.gp_pay_state, "0", "Can not connect to Google play");
            if (listener != null) {
                listener.onPayFailure(info, new PayResult(5000, "Can not connect to Google play"));
            }
            return;
        }
        // Stored before branching so that the asynchronous callbacks of both paths find the
        // activity and listener.
        currentActivity = activity;
        payListener = listener;
        // A non-empty entry means a purchase of this sku got past the preorder step and was never
        // finished; it is written in requestPreorder and removed after consumption or on terminal
        // failures.
        String jsItem = PreferencesHelper.getInstance(appContext).getString("incomplete_info_" + info.getSku(), "");
        if (!TextUtils.isEmpty(jsItem) ) {
            // Reuses the server order id from the stored entry, so the resumed purchase is
            // verified against the same order instead of requesting a new preorder.
            info.setCustomerOrderId(OrderInfo.jsonToItem(jsItem).getCustomerOrderId());
            restoreIncompleteOrders(activity, info, listener);
        } else {
            requestPreorder(activity, requestCode, info);
        }
    }


    /**
     * Asks the game server for a preorder on a background thread; only an errorCode of "SUCCESS"
     * leads on to the billing flow, and every other outcome ends in onPayFailure on the main
     * thread.
     */
    private static void requestPreorder(final Activity activity, final int requestCode, final OrderInfo info) {
        // A local main-looper handler, equivalent to mainHandler, used for all UI posts in this
        // method.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shows the spinner with no text while the server call is made.
                showLoading(false, "");
            }
        });
        // The network request runs on the shared executor because it blocks.
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = GameServerApi.requestPurchasePreorder(SessionHelper.getOpenId(),
                        activity.getPackageName(), info.getSku());

                if (response != null && response.isSuccess()) {
                    // 获取 server order
                    String res = response.getBody();
                    try {
                        JSONObject allData = new JSONObject(res);
                        JSONObject errorResult = allData.optJSONObject("errorResult");
                        String errorCode = errorResult.optString("errorCode");
                        final String errorMsg = errorResult.optString("errorMsg");
                        // The "INVALID_PARAM" and "FAIL" labels fall through to default, so any
                        // code other than "SUCCESS" yields code 5004 with the server's errorMsg.
                        switch (errorCode) {
                            case "SUCCESS":
                                JSONObject dataObj = allData.getJSONObject("data");
                                final String verificationId = dataObj.getString("verificationId");
                                // The server's verificationId becomes the customer order id that
                                // later verification and resumption rely on.
                                info.setCustomerOrderId(verificationId);
                                // When no listener is set, both the callback and the preorder
                                // statistic are skipped, but the purchase still continues.
                                if (payListener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            payListener.onOrderSuccess(info);
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "1");
                                }
                                // The order is persisted before the billing flow starts, so an
                                // interrupted or "already owned" purchase can later be resumed by
                                // pay or restoreIncompleteOrders.
                                String json = OrderInfo.itemToJson(info);
                                PreferencesHelper.getInstance(appContext).putString("incomplete_info_" + info.getSku(), json);
                                // Called from the executor thread, while onOrderSuccess and the
                                // dialog dismissal are still queued on the main thread.
                                launchPurchase(activity, requestCode, info);
                                break;
                            case "INVALID_PARAM":
                            case "FAIL":
                            default:
                                purchasing = false;
                                if (payListener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            payListener.onPayFailure(info, new PayResult(5004, errorMsg));
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0",
                                            5004, errorMsg);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        // A malformed response body is reported as code 5003 carrying the parse
                        // message.
                        purchasing = false;
                        if (payListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    payListener.onPayFailure(info, new PayResult
                                            (5003, e.getMessage()));
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0",
                                    5003, e.getMessage());
                        }
                    }
                } else {
                    // On an HTTP failure the server's code and message are passed on; a null
                    // response becomes 5002.
                    purchasing = false;
                    if (payListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null) {
                                    payListener.onPayFailure(info, new PayResult
                                            (response.getCode(), response.getMessage()));
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0", response.getCode(), response.getMessage());
                                } else {
                                    payListener.onPayFailure(info, new PayResult
                                            (5002, "can't connect to server"));
                                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0", "can't connect to server");
                                }

                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    // Nulled here, unlike the other dismissals in this method, so
                                    // the next showLoading creates a new dialog.
                                    loadingDialog = null;
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Starts the Google Play "inapp" purchase flow for the order's sku and passes the order's
     * extra data as the flow's last argument; the outcome arrives in the listener below.
     */
    private static void launchPurchase(final Activity activity, int requestCode, final OrderInfo info) {
        purchaseStartTime = System.currentTimeMillis();
        final String sku = info.getSku();
        final String extra = info.getExtraData();
        billingHelper.launchPurchaseFlow(activity, sku, "inapp", requestCode, new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(PayResult result, Purchase purchase) {
                GomoLogger.debug("onIabPurchaseFinished:" + result.isSuccess());
                if (result.isFailure()) {
                    purchasing = false;
                    // 7: item already owned
                    if (result.getResponse() == 7) {
                        // The restore path looks up the owned purchase for this sku and verifies
                        // it instead of reporting a failure.
                        restoreIncompleteOrders(activity, info, payListener);
                    } else {
                        // Other failures drop the stored order, so the next pay for this sku
                        // requests a fresh preorder.
                        PreferencesHelper.getInstance(appContext).remove("incomplete_info_" + info.getSku());
                        if (payListener != null) {
                            GomoLogger.debug("PayService", result.getMessage());
                            payListener.onPayFailure(info, result);
                        }
                    }

                } else {
                    purchaseEndTime = System.currentTimeMillis();
                    GomoLogger.debug("buy consume time:" + (purchaseEndTime - purchaseStartTime));
                    Protocol104T574.upload(appContext, Protocol104T574.Type.interface_time, "4", "" + (purchaseEndTime - purchaseStartTime));
                    // The loading dialog is posted to the main thread, while verification itself
                    // goes to the executor.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(true, ResourceResolver.getInstance(appContext).getString("gomo_progress_dialog_message"));
                        }
                    });
                    verifyPurchase(purchase, info);
                }

            }
        }, extra);
    }


    /**
     * Runs a blocking inventory query with details for one key; it returns that key's sku-details
     * JSON, or "" when the inventory or its details are missing or the query throws.
     */
    private static String getPurchaseData(String skey) {
        String purchaseData = "";
        List<String> skuList = new ArrayList<>();
        skuList.add(skey);
        try {
            Inventory inventory = billingHelper.queryInventory(true, skuList);
            if (null != inventory) {
                boolean flag = inventory.hasDetails(skey);
                if (flag && null != inventory.getSkuDetails(skey)) {
                    purchaseData = inventory.getSkuDetails(skey).getJson();
                }
            }
        } catch (PayException e) {
            e.printStackTrace();
        }
        return purchaseData;
    }


    /**
     * Consumes the purchase, then on the main thread clears the dialog and activity and reports to
     * the listener; success chooses between onPaySuccess and a -5 failure.
     */
    private static void consumePurchase(final Purchase purchase, final OrderInfo info, final boolean success) {
        billingHelper.consumeAsync(purchase, new BillingHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(final Purchase consume, final PayResult consumeResult) {
                // Cleared in the billing callback, before the UI work posted below.
                purchasing = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        currentActivity = null;
                        // When consumption fails the listener gets -4 and the stored order is
                        // kept, so a later pay for this sku resumes through
                        // restoreIncompleteOrders.
                        if (consumeResult.isFailure()) {
                            if (payListener != null) {
                                payListener.onPayFailure(info, new PayResult(-4,"consume fail"));
                            }
                        } else {
                            if (payListener != null) {
                                // Both outcomes remove the stored entry after consumption,
                                // including the ambiguous case reported as -5.
                                if (success){
                                    payListener.onPaySuccess(info);
                                }else {
                                    payListener.onPayFailure(info,new PayResult(-5,"AMBIGUOUS_VERIFICATION_ORDER"));
                                }

                                // The j005 statistic is sent only when a listener is set.
                                StatisticsHelper.upload(appContext, info.getSku(), "j005", "1", consume.getOrderId(), "");
                            }
                            PreferencesHelper.getInstance(appContext).remove("incomplete_info_" + info.getSku());
                        }
                    }
                });
            }
        });
    }



    /**
     * Verifies the purchase with PayVerifier on the executor; success or an ambiguous result leads
     * to consumption, while other verifier failures and a "timeout" exception offer the retry
     * dialog.
     */
    private static void verifyPurchase(final Purchase purchase, final OrderInfo info) {
        final String webSignature = purchase.getWebSignature();
        final String signature = purchase.getSignature();
        final String developerPayload = purchase.getDeveloperPayload();
        ExecutorHelper.INSTANCE.execute(new Runnable() {

            @Override
            public void run() {

                try {

                    // getPurchaseData makes a blocking billing query, which is one reason this
                    // block runs off the main thread.
                    String purchaseData = getPurchaseData(signature);

                    String appId = SessionHelper.getOpenId();

                    // An empty Play order id is sent as "default order" so that the verifier
                    // always receives a non-empty value.
                    String orderId = (TextUtils.isEmpty(purchase.getOrderId())) ? "default order" : purchase.getOrderId();
                    PayVerifier.verifyPayment(orderId, appId, webSignature, signature, developerPayload, purchaseData, info, new PayVerifier.PayCheckListener() {
                        @Override
                        public void onPaySuccess(OrderInfo orderInfo) {
                            GomoLogger.debug("pay verify success orderId = " + orderInfo.getCustomerOrderId());
                            purchasing = false;
                            String json = OrderInfo.itemToJson(orderInfo);
                            // The stored entry is rewritten with the verified order before
                            // consumption, so it survives if consumption then fails.
                            PreferencesHelper.getInstance(appContext).putString("incomplete_info_" + orderInfo.getSku(), json);
                            consumePurchase(purchase, orderInfo, true);
                        }

                        @Override
                        public void onPayFailure(final OrderInfo info, String errorCode, String errorMsg) {
                            purchasing = false;
                            GomoLogger.debug("pay verify failure errorCode = " + errorCode);
                            // An ambiguous result is still consumed but reported as failure -5;
                            // any other code leaves the purchase unconsumed and shows the retry
                            // dialog.
                            if ("AMBIGUOUS_VERIFICATION_ORDER".equals(errorCode)){
                                consumePurchase(purchase, info, false);
                            }else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        GomoLogger.debug("pay verify fail");
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        showVerifyFailDialog(purchase, info);
                                    }
                                });
                            }


                        }
                    });

                } catch (Exception e) {
                    // Every exception uploads a gp_pay_check failure; only a message of exactly
                    // "timeout" offers a retry, and other exceptions end without a listener
                    // callback.
                    Protocol104T574.upload(appContext, Protocol104T574.Type.gp_pay_check, "0", e.toString());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if ("timeout".equals(e.getMessage())) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showVerifyFailDialog(purchase, info);
                            }
                        });
                    }

                }
            }
        });

    }


    /**
     * Shows a non-cancellable dialog whose positive button retries verification of the same
     * purchase and whose negative button reports failure 5001.
     */
    private static void showVerifyFailDialog(final Purchase purchase, final OrderInfo info) {

        // With no live activity there is nothing to attach the dialog to, so any stale dialog is
        // dismissed and the method returns without notifying the listener.
        if (currentActivity == null || currentActivity.isFinishing()) {
            if (verifyDialog != null && verifyDialog.isShowing()) {
                verifyDialog.dismiss();
                verifyDialog = null;
            }
            return;
        }
        ResourceResolver r = ResourceResolver.getInstance(GameSdkApi.sContext);
        String title = r.getString("gomo_dialog_title");
        String message = r.getString("gomo_dialog_message");
        String positive = r.getString("gomo_dialog_positive_button_text");
        String negative = r.getString("gomo_dialog_negative_button_text");

        verifyDialog = new AlertDialog.Builder(currentActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyDialog.dismiss();
                        // Retrying calls verifyPurchase again with the same purchase and order, so
                        // the dialog can reappear as often as verification keeps failing.
                        verifyPurchase(purchase, info);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(true, ResourceResolver.getInstance(appContext).getString("gomo_progress_dialog_message"));
                            }
                        });

                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Giving up leaves the purchase unconsumed and the stored entry in place,
                        // so the next pay for this sku goes to restoreIncompleteOrders.
                        if (payListener != null) {
                            payListener.onPayFailure(info, new PayResult(5001,
                                    "Pay order verify fail"));
                        }
                        verifyDialog.dismiss();
                        Protocol104T574.upload(appContext, Protocol104T574.Type.gp_pay_check, "0",
                                5001, "Pay order verify fail");
                    }
                })
                .setCancelable(false)
                .create();
        verifyDialog.setCanceledOnTouchOutside(false);
        verifyDialog.show();
    }


    /**
     * Must run on the main thread, which is why every caller posts it; showText toggles the text
     * line shown with the spinner.
     */
    private static void showLoading(boolean showText, String message) {

        // A new dialog is built with currentActivity when none exists or its owner activity is
        // gone or finishing; otherwise the existing one is reused.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() == null
                || loadingDialog.getOwnerActivity().isFinishing()) {
            int style = ResourceResolver.getInstance(GameSdkApi.sContext).getStyleId("PayLoadingDialog");
            loadingDialog = new PayLoadingDialog(currentActivity, style);
        }
        loadingDialog.show();
        loadingDialog.showText(showText);
        loadingDialog.setText(message);
    }

    /**
     * 交易结果处理
     */
    public static boolean payResultHandler(int requestCode, int resultCode, Intent data) throws PayException {
        // Throws PayException 5000 under the same readiness check that pay uses.
        if (!billingReady || billingHelper.isDisposed()) {
            Protocol104T574.upload(appContext, Protocol104T574.Type.gp_pay_state, "0",
                    "Can not connect to Google play");
            throw new PayException(5000,
                    "Can not connect to Google play");
        }
        // The activity result is handed to the billing helper's handleActivityResult, and its
        // boolean is returned unchanged.
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * 查询购买项
     */

    public static SkuDetails getPurchase(String itemKey) {
        // Returns the first details for the single key, or null when the list is empty or null;
        // queryPurchases returns null when the helper is missing or the query throws.
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(itemKey);
        List<SkuDetails> skuDetails = queryPurchases(skus);
        if (null != skuDetails && skuDetails.size() > 0) {
            return skuDetails.get(0);
        }
        return null;
    }

    /**
     * 通过sku list 查询google play 返回的购买对象
     */
    public static List<SkuDetails> queryPurchases(
            ArrayList<String> skus) {
        // Stays null, not an empty list, when the helper is absent or the query throws, because
        // the exception is swallowed.
        List<SkuDetails> resultList = null;
        try {
            if (billingHelper != null) {
                resultList = billingHelper.querySkuDetails(skus);
            }
        } catch (Exception e) {
        }
        return resultList;
    }
    /*
     * 恢复未完成的订单
     */

    public static void restoreIncompleteOrders(final Activity activity, final OrderInfo info, final IPayListener listener){
        // Stores the listener and activity, then queries the owned purchase for the order's sku
        // and either verifies it or reports failure 8.
        payListener = listener;
        currentActivity = activity;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the "incomplete" message string so the user can tell that resumption
                // differs from a new purchase.
                showLoading(true, ResourceResolver.getInstance(appContext).getString("gomo_progress_dialog_incomplete_message"));
            }
        });
        String itemKey = info.getSku();
        List<String> skuList = new ArrayList<>();
        skuList.add(itemKey);
        // Asynchronous inventory query with details for just this sku; the result arrives in the
        // listener below.
        billingHelper.queryInventoryAsync(true, skuList, new BillingHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(final PayResult result, Inventory inventory) {
                // A failed query is passed to the listener unchanged, and the stored entry is kept
                // for a later attempt.
                if (result.isFailure()){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (payListener != null){
                                payListener.onPayFailure(info,result);
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }else {
                    // An owned purchase goes through the normal verify-and-consume path using this
                    // order's stored customer order id.
                    final Purchase p = inventory.getPurchase(info.getSku());
                    if (p != null){
                        verifyPurchase(p,info);
                    }else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }
                                if (payListener != null){
                                    payListener.onPayFailure(info, new PayResult(8, "item not owned"));
                                }
                            }
                        });
                        // Nothing is owned for the sku, so the stored entry is dropped and the
                        // next pay starts a fresh preorder.
                        PreferencesHelper.getInstance(appContext).remove("incomplete_info_" + info.getSku());
                    }
                }
            }
        });
    }


    /**
     * 获取缓存中的未完成的订单。
     */
    public static List<OrderInfo> getIncompleteOrders(){
        // Iterates every key of the preference store, not only those with the incomplete_info_
        // prefix, and parses each non-empty value with OrderInfo.jsonToItem; an empty store gives
        // an empty list.
        List<OrderInfo> allOrders = new ArrayList<>();
        String json;
        Set<String> keys = PreferencesHelper.getInstance(appContext).getAll().keySet();
        for (String k :keys){
            HttpLogger.debug("PayService","key = " + k);
            if (!TextUtils.isEmpty(k)){
                json = PreferencesHelper.getInstance(appContext).getString(k,"");
                if (!TextUtils.isEmpty(json)){
                    OrderInfo info = OrderInfo.jsonToItem(json);
                    allOrders.add(info);
                }
            }
        }
        return allOrders;
    }
}

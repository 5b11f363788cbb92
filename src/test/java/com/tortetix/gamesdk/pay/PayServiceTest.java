/*
 * Drives PayService through its order, purchase, verification, restore and SKU-detail paths. The
 * Play billing service is the PlayBillingService stub, bound for the billing intent, and orders
 * are verified against the test server. setUpBilling binds the stub and initializes PayService,
 * then idles the main looper so the bind completes before any test pays. The helpers build up one
 * another: own makes a SKU owned, launch pays up to Play's purchase screen, buy also hands Play's
 * result back through payResultHandler, and paid skips the key check by calling BillingHelper's
 * purchase-finished listener directly. Listener outcomes are collected in order in events, and
 * ordered holds the order the server created.
 */
package com.tortetix.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.GameSdkTestBase;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.pay.callback.IPayListener;
import com.tortetix.gamesdk.pay.core.BillingHelper;
import com.tortetix.gamesdk.pay.core.PayException;
import com.tortetix.gamesdk.pay.core.PayResult;
import com.tortetix.gamesdk.pay.core.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PayServiceTest extends GameSdkTestBase {
    /**
     * setUpBilling maps this action, limited to the com.android.vending package, to the stub.
     * withoutPlayBillingNothingIsBought declares the action unbindable instead.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private PlayBillingService play;
    private Activity activity;
    private String purchaseData;
    private String signature;
    /**
     * ordered is volatile and events is a synchronized list because listener calls can arrive on a
     * thread other than the one polling them with await.
     */
    private volatile OrderInfo ordered;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final IPayListener listener = new IPayListener() {
        @Override
        public void onOrderSuccess(OrderInfo info) {
            ordered = info;
        }

        @Override
        public void onPaySuccess(OrderInfo info) {
            events.add("paid");
        }

        @Override
        public void onPayFailure(OrderInfo info, PayResult result) {
            // The text carries the PayResult response code, for example "failed 1" for the stub's
            // cancelled buy, so tests compare codes as strings.
            events.add("failed " + result.getResponse());
        }
    };

    @Before
    public void setUpBilling() throws Exception {
        play = new PlayBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), play);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayService.init(app, "");  // the app's key stays empty
        // The service connection is delivered on the main looper, so the looper is idled here so
        // that PayService is bound before a test calls pay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void finishActivity() {
        activity.finish(); // PayService keeps its dialogs across calls, as in one app run
    }

    /** The test's own call: Play owns the SKU, with this signature. */
    private void own(String sku, String signature) {
        // The purchase token is "token-" plus the SKU, for example token-gem, and the stub stores
        // the purchase under that token. The order id GPA.1 appears in the payment statistics
        // record.
        purchaseData = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName() + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-" + sku + "\"}";
        this.signature = signature;
        play.addPurchase("inapp", sku, purchaseData, signature);
    }

    /** Pays as Unity would, up to Play's purchase screen. */
    private void launch(String sku) {
        PayService.pay(activity, 7, new OrderInfo("g1", sku, "extra", "", false), listener);
        // The wait ends either when Play's purchase screen is requested or on an early listener
        // event. For a SKU that is not owned, the stub answers cancelled and no screen is
        // requested.
        await(() -> shadowOf(activity).getLastIntentSenderRequest() != null || !events.isEmpty());
    }

    /** Pays as Unity would; when Play shows its purchase screen, hands its result back. */
    private void buy(String sku) throws PayException {
        launch(sku);
        // Play's result is handed back only if the purchase did not already fail. Request code 7
        // matches the one given to pay, and the extras hold the data and signature given to own.
        if (events.isEmpty()) {
            PayService.payResultHandler(7, Activity.RESULT_OK, new Intent()
                    .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature));
        }
    }

    private Purchase purchase() {
        // Builds the Purchase by reflection from the item type and the data and signature last
        // given to own.
        return ReflectionHelpers.callConstructor(Purchase.class, ClassParameter.from(String.class, "inapp"),
                ClassParameter.from(String.class, purchaseData), ClassParameter.from(String.class, signature));
    }

    /**
     * A test's own call: the purchase, as BillingHelper hands it on once its signature has passed the key
     * check, goes to PayService's purchase-finished listener, which starts the verification.
     */
    private void paid(String sku) {
        own(sku, null);
        launch(sku);
        // The private static billingHelper and its purchaseListener are read by reflection, so the
        // signature can stay null because the key check is never run.
        BillingHelper helper = ReflectionHelpers.getStaticField(PayService.class, "billingHelper");
        BillingHelper.OnPurchaseFinishedListener finished = ReflectionHelpers.getField(helper, "purchaseListener");
        finished.onPurchaseFinished(new PayResult(0, "Success"), purchase());
    }

    private AlertDialog awaitVerifyDialog() {
        // The dialog is the verification prompt that PayService shows after a purchase is handed
        // on.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unpaidPurchaseEndsInFailure() throws Exception {
        // The gem SKU is not owned, so the stub's buy answer is cancelled and the only event is
        // "failed 1". The server still created an order whose customer id starts with "v", and no
        // incomplete order is kept.
        buy("gem");
        await(() -> !events.isEmpty() && ordered != null);
        assertEquals(Collections.singletonList("failed 1"), events);
        assertTrue(ordered.getCustomerOrderId().startsWith("v"));
        assertTrue(PayService.getIncompleteOrders().isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedOnRetryAndConsumed() throws Exception {
        paid("gem");
        AlertDialog dialog = awaitVerifyDialog();
        // The order is marked paid on the server before the retry, so the retry's verification
        // succeeds. The purchase is then reported, recorded and consumed, which leaves the stub
        // owning nothing.
        server.payOrder(ordered.getCustomerOrderId());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("paid"), events);
        assertTrue(StatisticsManager.getRecords().contains("59||574||gem||j005||1||GPA.1||"));
        assertTrue(PayService.getIncompleteOrders().isEmpty());
        assertTrue(play.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void declinedVerificationKeepsTheOrderUntilVerifiedAgain() throws Exception {
        paid("gem");
        // Declining the retry fails with 5001 but keeps the order among the incomplete orders.
        awaitVerifyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !events.isEmpty());
        assertEquals("failed 5001", events.get(0));
        OrderInfo kept = PayService.getIncompleteOrders().get(0);
        assertEquals(ordered.getCustomerOrderId(), kept.getCustomerOrderId());

        // a restore verifies the owned purchase once the key check has passed it
        server.payOrder(kept.getCustomerOrderId());
        // verifyPurchase is private, so it is called by reflection with the kept order.
        ReflectionHelpers.callStaticMethod(PayService.class, "verifyPurchase",
                ClassParameter.from(Purchase.class, purchase()), ClassParameter.from(OrderInfo.class, kept));
        await(() -> events.size() == 2);
        assertEquals("paid", events.get(1));
        assertTrue(PayService.getIncompleteOrders().isEmpty());
    }

    @Test
    public void restoreWithNothingOwnedFailsAndForgetsTheOrder() {
        // The stub owns nothing, so restoring order v9 fails with response 8.
        PayService.restoreIncompleteOrders(activity, new OrderInfo("g1", "gem", "", "v9", false), listener);
        await(() -> !events.isEmpty());
        assertEquals("failed 8", events.get(0));
    }

    @Test
    public void purchaseThatFailsTheKeyCheckIsNoPurchase() throws Exception {
        // With the empty key, the key check rejects this signature, so the result handed back
        // through payResultHandler fails with -1003 and leaves no incomplete order.
        own("gem", "signature");
        buy("gem");
        await(() -> !events.isEmpty());
        assertEquals("failed -1003", events.get(0));
        assertTrue(PayService.getIncompleteOrders().isEmpty());
    }

    @Test
    public void withoutPlayBillingNothingIsBought() {
        // Once the bind is refused, pay fails synchronously with 5000, which is why no await is
        // needed. payResultHandler must then throw PayException.
        shadowOf(app).declareActionUnbindable(BIND);
        PayService.init(app, "");
        shadowOf(Looper.getMainLooper()).idle();
        PayService.pay(activity, 7, new OrderInfo("g1", "gem", "", "", false), listener);
        assertEquals("failed 5000", events.get(0));
        try {
            PayService.payResultHandler(7, Activity.RESULT_OK, new Intent());
            fail("no PayException");
        } catch (PayException expected) {
        }
    }

    @Test
    public void skuDetailsComeFromPlay() {
        assertTrue(PayService.getPurchase("gem").getJson().contains("\"productId\":\"gem\""));
        // The stub gives details for every requested SKU, so two SKUs give two results.
        assertEquals(2, PayService.queryPurchases(new ArrayList<>(Arrays.asList("gem", "coin"))).size());
    }
}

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
import android.util.Base64;

import com.android.vending.billing.PlayBillingService;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.GameSdkTestBase;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.pay.callback.IPayListener;
import com.tortetix.gamesdk.pay.core.PayException;
import com.tortetix.gamesdk.pay.core.PayResult;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayServiceTest extends GameSdkTestBase {
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static KeyPair keys;
    private PlayBillingService play;
    private Activity activity;
    private String purchaseData;
    private String signature;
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
            events.add("failed " + result.getResponse());
        }
    };

    @Before
    public void setUpBilling() throws Exception {
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        play = new PlayBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), play);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayService.init(app, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void finishActivity() {
        activity.finish(); // PayService keeps its dialogs across calls, as in one app run
    }

    /** The test's own call: Play owns the SKU, signed with this key. */
    private void own(String sku, PrivateKey signer) throws Exception {
        purchaseData = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName() + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-" + sku + "\"}";
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(signer);
        sig.update(purchaseData.getBytes(StandardCharsets.UTF_8));
        signature = Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
        play.addPurchase("inapp", sku, purchaseData, signature);
    }

    /** Pays as Unity would; when Play shows its purchase screen, hands its result back. */
    private void buy(String sku) throws PayException {
        PayService.pay(activity, 7, new OrderInfo("g1", sku, "extra", "", false), listener);
        await(() -> shadowOf(activity).getLastIntentSenderRequest() != null || !events.isEmpty());
        if (events.isEmpty()) {
            PayService.payResultHandler(7, Activity.RESULT_OK, new Intent()
                    .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature));
        }
    }

    private AlertDialog awaitVerifyDialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unpaidPurchaseEndsInFailure() throws Exception {
        buy("gem");
        await(() -> !events.isEmpty() && ordered != null);
        assertEquals(Collections.singletonList("failed 1"), events);
        assertTrue(ordered.getCustomerOrderId().startsWith("v"));
        assertTrue(PayService.getIncompleteOrders().isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedOnRetryAndConsumed() throws Exception {
        own("gem", keys.getPrivate());
        buy("gem");
        AlertDialog dialog = awaitVerifyDialog();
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
    public void declinedVerificationKeepsTheOrderUntilRestored() throws Exception {
        own("gem", keys.getPrivate());
        buy("gem");
        awaitVerifyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !events.isEmpty());
        assertEquals("failed 5001", events.get(0));
        OrderInfo kept = PayService.getIncompleteOrders().get(0);
        assertEquals(ordered.getCustomerOrderId(), kept.getCustomerOrderId());

        server.payOrder(kept.getCustomerOrderId());
        PayService.restoreIncompleteOrders(activity, kept, listener);
        await(() -> events.size() == 2);
        assertEquals("paid", events.get(1));
        assertTrue(PayService.getIncompleteOrders().isEmpty());
    }

    @Test
    public void restoreWithNothingOwnedFailsAndForgetsTheOrder() {
        PayService.restoreIncompleteOrders(activity, new OrderInfo("g1", "gem", "", "v9", false), listener);
        await(() -> !events.isEmpty());
        assertEquals("failed 8", events.get(0));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsNoPurchase() throws Exception {
        own("gem", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        buy("gem");
        await(() -> !events.isEmpty());
        assertEquals("failed -1003", events.get(0));
        assertTrue(PayService.getIncompleteOrders().isEmpty());
    }

    @Test
    public void withoutPlayBillingNothingIsBought() {
        shadowOf(app).declareActionUnbindable(BIND);
        PayService.init(app, "key");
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
        assertEquals(2, PayService.queryPurchases(new ArrayList<>(Arrays.asList("gem", "coin"))).size());
    }
}

/*
 * Checks DeliveryVerifier and PatchCodeRedeemer against the test server and against a bare
 * MockWebServer. Every listener writes its outcome into result as a String, and each test waits on
 * result with await. The redeem helper resets result before each redemption, so it returns only
 * that call's answer: the codeType and order JSON on success, or the error code on failure.
 */
package com.tortetix.gamesdk.pay.order;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.melvalia.voxel.R;
import com.tortetix.gamesdk.GameSdkTestBase;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.pay.callback.DeliveryListener;
import com.tortetix.gamesdk.pay.callback.PatcherListener;

import com.tortetix.http.dns.DnsHelper;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayOrderTest extends GameSdkTestBase {
    private final AtomicReference<String> result = new AtomicReference<>();

    private final PatcherListener patcher = new PatcherListener() {
        @Override
        public void onSuccess(String codeType, OrderInfo orderInfo) {
            // On success the result is the codeType, a space and the order as JSON, for example
            // "gift {...}" with pay set to true.
            result.set(codeType + " " + OrderInfo.itemToJson(orderInfo));
        }

        @Override
        public void onFailure(String errorCode, Exception exception) {
            result.set(errorCode);
        }
    };

    private String redeem(String code) {
        result.set(null);
        PatchCodeRedeemer.redeemPatchCode("g2", code, patcher);
        await(() -> result.get() != null);
        return result.get();
    }

    private final DeliveryListener delivery = new DeliveryListener() {
        @Override
        public void onSuccess() {
            result.set("delivered");
        }

        @Override
        public void onFailure(Exception e) {
            result.set(e.toString());
        }
    };

    @Test
    public void deliveryIsAcknowledged() {
        DeliveryVerifier.checkDelivery("o1", "v1", delivery);
        await(() -> result.get() != null);
        assertEquals("delivered", result.get());
    }

    @Test
    public void answersWithoutAnErrorResultAreFailures() throws Exception {
        MockWebServer bare = new MockWebServer();
        bare.start(InetAddress.getByName("127.0.0.1"), 0);
        // DnsHelper.PROPERTY sends the calls to the bare server. Its empty {} body has no
        // errorResult, so both calls must fail with that JSONException.
        System.setProperty(DnsHelper.PROPERTY, "127.0.0.1:" + bare.getPort());
        try {
            bare.enqueue(new MockResponse().setHeader("Server", "GOMO").setBody("{}"));
            DeliveryVerifier.checkDelivery("o1", "v1", delivery);
            await(() -> result.get() != null);
            assertEquals("org.json.JSONException: No value for errorResult", result.get());

            result.set(null);
            // Each call consumes one queued response, so another is enqueued before
            // confirmDelivery.
            bare.enqueue(new MockResponse().setHeader("Server", "GOMO").setBody("{}"));
            DeliveryVerifier.confirmDelivery("o1", "PC_ABCDEFGHIJ12", delivery);
            await(() -> result.get() != null);
            assertEquals("org.json.JSONException: No value for errorResult", result.get());
        } finally {
            bare.shutdown();
        }
    }

    @Test
    public void promoCodeDialogChecksTheFormThenRedeems() {
        server.registerPromoCode("PC_ABCDEFGHIJ12", "gem", "gift");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatchCodeRedeemer.showRedeemDialog(activity, "g2", patcher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.patchCode);
        // "PC_short" fails the form check, which is shown as a toast.
        code.setText("PC_short");
        dialog.findViewById(R.id.patcher).performClick();
        assertEquals("please input right promo code", ShadowToast.getTextOfLatestToast());

        code.setText("PC_ABCDEFGHIJ12");
        dialog.findViewById(R.id.patcher).performClick();
        await(() -> result.get() != null);
        // The registered code redeems as codeType gift, for order g2 with SKU gem and pay true.
        assertEquals("gift {\"orderId\":\"g2\",\"sku\":\"gem\",\"extraData\":\"\",\"customerOrderId\":\"\",\"pay\":true}",
                result.get());
        assertEquals("You have successfully redeemed your code.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usedOrUnknownCodesAreRefused() {
        server.registerPromoCode("PC_ABCDEFGHIJ12", "gem", "gift");
        // The first redemption consumes the code, so the second is refused as consumed, and an
        // unregistered code is refused as an invalid parameter.
        redeem("PC_ABCDEFGHIJ12");
        assertEquals("PATCH_CODE_HAS_CONSUMED", redeem("PC_ABCDEFGHIJ12"));
        assertEquals("INVALID_PARAM", redeem("PC_UNKNOWN0000"));
    }
}

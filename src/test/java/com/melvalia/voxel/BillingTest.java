package com.melvalia.voxel;

import static com.melvalia.voxel.GameApplicationTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayBillingService;
import com.base.billing.SkuCatalog;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.PurchaseServer;

/** Billing as Unity drives it through GameActivity.sendMessage, with the Play and verification stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    /** The test's own key: it signs the test's own purchases; KeyedActivity gives its public half as gp_key. */
    static final KeyPair KEYS = keys();

    /** The game screen of a build whose gp_key is the test's own public key. */
    public static class KeyedActivity extends GameActivity {
        private Resources keyed;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (keyed == null) {
                keyed = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.gp_key ? Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP) : super.getString(id);
                    }
                };
            }
            return keyed;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private PlayBillingService play = new PlayBillingService(app);
    private PurchaseServer server;
    private int sent;
    private int records;

    @Before
    public void setUp() throws Exception {
        server = PurchaseServer.start();
        sent = UnityPlayer.getMessages().size();
        records = StatisticsManager.getRecords().size();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static KeyPair keys() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sign(String data, KeyPair keys) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    static String data(String orderId, String sku) {
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.melvalia.voxel\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-" + orderId + "\"}";
    }

    /** The Play stand-in is bound and, when available, resolves as a service. */
    private void bind(boolean available) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BIND, new ComponentName("com.android.vending", "Billing"), play);
        if (available) {
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = "com.android.vending";
            info.serviceInfo.name = "Billing";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(BIND, info);
        }
    }

    /** Launches the game screen, sends code 1 and waits for the inventory's 4005s. */
    private <T extends GameActivity> T start(Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN)).setup().get();
        activity.sendMessage(1, 0, 0);
        await(() -> unity().size() >= SkuCatalog.getCount());
        return activity;
    }

    private List<String> unity() {
        List<String> messages = UnityPlayer.getMessages();
        return messages.subList(sent, messages.size()).stream().filter(m -> m.startsWith("BillingManager.")).collect(Collectors.toList());
    }

    private List<String> purchaseRecords() {
        List<String> all = StatisticsManager.getRecords();
        return all.subList(records, all.size()).stream().filter(r -> r.startsWith("59||")).collect(Collectors.toList());
    }

    static String state(int index, int purchased, String extra) {
        return "BillingManager.HandleMessage({\"what\":4005,\"arg1\":" + index + ",\"arg2\":" + purchased + ",\"extra\":\"" + extra + "\"})";
    }

    /** 4005 for each catalog SKU, purchased as the array says. */
    static List<String> catalog(int... purchased) {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < SkuCatalog.getCount(); i++) {
            String sku = SkuCatalog.getSku(i);
            states.add(state(i, purchased[i], purchased[i] == 0 && i >= 4 ? sku + "|0" : sku));
        }
        return states;
    }

    private String stored() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "900913.dat").toPath()), StandardCharsets.UTF_8);
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the n-th verification request and for its answer to be handled. */
    private void asked(int n) throws Exception {
        await(() -> server.getRequests().size() >= n);
        // the answer comes back as code 4002; the clock stays until it is handled
        for (int i = 0; i < 80 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, server.getRequests().size());
    }

    /** Buys the SKU on the Play screen and hands the result back as Android does (code 14). */
    private static void buy(GameActivity activity, String sku, int type, String data, String signature) {
        activity.sendMessage(4004, 0, type, sku);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    @Test
    public void startSendsTheStateOfEveryCatalogSkuAndStoresIt() throws Exception {
        bind(true);
        start(GameActivity.class);
        assertEquals(catalog(0, 0, 0, 0, 0, 0, 0), unity());
        assertTrue(stored().contains(SkuCatalog.getSku(6) + "=0"));
        advance(10_000);  // the inventory came: no fallback
        assertEquals(SkuCatalog.getCount(), unity().size());
    }

    @Test
    public void ownedSkusCountOnlyWhenSignedWithTheAppKey() throws Exception {
        bind(true);
        String sku = "placeholder_item_1";
        play.addPurchase("inapp", sku, data("GPA.2", sku), sign(data("GPA.2", sku), keys()));
        play.addPurchase("inapp", "outside.sku", data("GPA.3", "outside.sku"), sign(data("GPA.3", "outside.sku"), KEYS));
        GameActivity activity = start(KeyedActivity.class);
        await(() -> unity().size() == SkuCatalog.getCount() + 1);
        List<String> expected = catalog(0, 0, 0, 0, 0, 0, 0);
        expected.add(state(-1, 1, "outside.sku"));
        assertEquals(expected, unity());
        // bought again with the wrong signature: no purchase
        buy(activity, sku, 0, data("GPA.2", sku), sign(data("GPA.2", sku), keys()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("59||1528||" + sku + "||j005||0||||1"), purchaseRecords());
        assertEquals(SkuCatalog.getCount() + 1, unity().size());
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void withoutInventoryTheStoredStateIsSentAfter10s() throws Exception {
        shadowOf(app).declareActionUnbindable(BIND.getAction());
        app.getFilesDir().mkdirs();
        Files.write(new File(app.getFilesDir(), "900913.dat").toPath(), "placeholder_item_1=1\n".getBytes(StandardCharsets.UTF_8));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        activity.sendMessage(1, 0, 0);
        advance(9_999);
        assertTrue(unity().isEmpty());
        advance(1);
        assertEquals(catalog(0, 1, 0, 0, 0, 0, 0), unity());
    }

    @Test
    public void purchaseEndsUnpaidWithThePlayStandIn() throws Exception {
        bind(true);
        GameActivity activity = start(GameActivity.class);
        activity.sendMessage(4004, 0, 0, "placeholder_item_0");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("59||1528||placeholder_item_0||j005||0||||1"), purchaseRecords());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(SkuCatalog.getCount(), unity().size());
    }

    @Test
    public void billingUnavailableShowsThePayFailDialog() throws Exception {
        bind(false);
        start(GameActivity.class).sendMessage(4004, 0, 0, "placeholder_item_0");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.pay_fail_dialog_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void unsupportedSubscriptionsShowThePayFailDialog() throws Exception {
        play = new PlayBillingService(app) {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return "subs".equals(type) ? 3 : 0;
            }
        };
        bind(true);
        GameActivity activity = start(GameActivity.class);
        activity.sendMessage(4004, 0, 1, "placeholder_subscription_4");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void paidPurchaseIsVerifiedFinishedStoredAndConsumed() throws Exception {
        bind(true);
        GameActivity activity = start(KeyedActivity.class);
        String sku = "placeholder_item_0";
        play.addPurchase("inapp", sku, data("GPA.1", sku), sign(data("GPA.1", sku), KEYS));
        server.pay("GPA.1");
        buy(activity, sku, 0, data("GPA.1", sku), sign(data("GPA.1", sku), KEYS));
        await(() -> unity().contains(state(0, 1, sku)));
        assertEquals(List.of("59||1528||" + sku + "||j005||0||||1", "59||1528||" + sku + "||j005||1||GPA.1||1"), purchaseRecords());
        assertEquals(List.of("GPA.1"), server.getRequests());
        assertTrue(stored().contains(sku + "=1"));
        await(() -> play.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void subscriptionFinishesAtOnceAndStaysOwned() throws Exception {
        bind(true);
        GameActivity activity = start(KeyedActivity.class);
        String sku = "placeholder_subscription_4";
        play.addPurchase("subs", sku, data("GPA.4", sku), sign(data("GPA.4", sku), KEYS));
        buy(activity, sku, 1, data("GPA.4", sku), sign(data("GPA.4", sku), KEYS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(state(4, 1, sku), unity().get(unity().size() - 1));
        assertEquals("59||1528||" + sku + "||j005||1||GPA.4||2", purchaseRecords().get(1));
        Thread.sleep(300);
        assertTrue(server.getRequests().isEmpty());
        assertEquals(List.of(sku), play.getPurchases(3, app.getPackageName(), "subs", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }

    @Test
    public void unpaidOrderIsAskedFourTimesTwoSecondsApartThenLeft() throws Exception {
        bind(true);
        GameActivity activity = start(KeyedActivity.class);
        String sku = "placeholder_item_2";
        play.addPurchase("inapp", sku, data("GPA.5", sku), sign(data("GPA.5", sku), KEYS));
        buy(activity, sku, 0, data("GPA.5", sku), sign(data("GPA.5", sku), KEYS));
        for (int n = 1; n < 4; n++) {
            asked(n);
            advance(1_999);
            Thread.sleep(200);
            assertEquals(n, server.getRequests().size());
            advance(1);
        }
        asked(4);
        advance(60_000);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, server.getRequests().size());
        assertFalse(unity().contains(state(2, 1, sku)));
    }

    @Test
    public void pendingOrderIsAskedAgainAfterTryQueryAfterAtLeast2s() throws Exception {
        bind(true);
        GameActivity activity = start(KeyedActivity.class);
        String sku = "placeholder_item_3";
        play.addPurchase("inapp", sku, data("GPA.6", sku), sign(data("GPA.6", sku), KEYS));
        server.hold("GPA.6", 5_000);
        buy(activity, sku, 0, data("GPA.6", sku), sign(data("GPA.6", sku), KEYS));
        asked(1);
        server.hold("GPA.6", 500);
        advance(4_999);
        Thread.sleep(200);
        assertEquals(1, server.getRequests().size());
        advance(1);
        asked(2);
        server.pay("GPA.6");
        advance(1_999);
        Thread.sleep(200);
        assertEquals(2, server.getRequests().size());
        advance(1);
        asked(3);
        assertTrue(unity().contains(state(3, 1, sku)));
    }

    @Test
    public void resetSendsUnpurchasedStateWithoutStoringIt() throws Exception {
        bind(true);
        GameActivity activity = start(GameActivity.class);
        activity.sendMessage(4006, 2, 0);
        activity.sendMessage(4006, -1, 0, "outside.sku");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(state(2, 0, "placeholder_item_2"), state(-1, 0, "outside.sku")), unity().subList(SkuCatalog.getCount(), unity().size()));
        assertFalse(stored().contains("outside.sku"));
    }

    @Test
    public void subscriptionStatisticsAndCode2() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        records = StatisticsManager.getRecords().size();
        activity.sendMessage(4009, 0, 0);
        activity.sendMessage(2, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("59||1528||placeholder_subscription_4||f000||1||||2", "59||1528||placeholder_subscription_5||f000||1||||2",
                "59||1528||placeholder_subscription_6||f000||1||||2"), purchaseRecords());
        assertTrue(unity().isEmpty());
    }
}

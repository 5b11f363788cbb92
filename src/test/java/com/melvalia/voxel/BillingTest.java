/*
 * Drives billing through GameActivity.sendMessage codes, with PlayBillingService bound as the
 * billing service and PurchaseServer answering verification requests. Each test checks the
 * BillingManager messages given to UnityPlayer, the "59||" statistics records, the requests the
 * server received, and the stored state file. setUp notes how many messages and records already
 * exist, so unity() and purchaseRecords() see only the current test's output. Timed steps move the
 * paused main looper clock.
 */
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
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.base.billing.BillingClient;
import com.base.billing.BillingModule;
import com.base.billing.BillingResult;
import com.base.billing.Purchase;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.PurchaseServer;

/** Billing as Unity drives it through GameActivity.sendMessage, with the Play and verification stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not final, so a test can swap in a subclass before bind registers it.
     */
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

    /**
     * The purchase token follows from the order id: "GPA.1" gives "token-GPA.1".
     */
    static String data(String orderId, String sku) {
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.melvalia.voxel\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-" + orderId + "\"}";
    }

    /** The Play stand-in is bound and, when available, resolves as a service. */
    private void bind(boolean available) {
        // The bind target is always registered; only the resolve info decides whether billing is
        // found.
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
    private GameActivity start() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        activity.sendMessage(1, 0, 0);
        await(() -> unity().size() >= SkuCatalog.getCount());
        return activity;
    }

    private List<String> unity() {
        List<String> messages = UnityPlayer.getMessages();
        // Skips messages from before setUp and keeps only those addressed to BillingManager.
        return messages.subList(sent, messages.size()).stream().filter(m -> m.startsWith("BillingManager.")).collect(Collectors.toList());
    }

    private List<String> purchaseRecords() {
        List<String> all = StatisticsManager.getRecords();
        // Uses the same baseline as unity(). In these tests in-app records end in "||1" and
        // subscription records end in "||2".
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
            // Unpurchased SKUs from index 4 on get "|0" appended in extra. For example,
            // catalog(0,1,0,0,0,0,0) gives index 1 with 1 and plain SKU, and index 4 with 0 and
            // "<SKU>|0". The array needs one entry per catalog index.
            states.add(state(i, purchased[i], purchased[i] == 0 && i >= 4 ? sku + "|0" : sku));
        }
        return states;
    }

    private String stored() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "900913.dat").toPath()), StandardCharsets.UTF_8);
    }

    private static void advance(long millis) {
        // Runs everything that falls due within millis on the main looper, which lets tests check
        // delays to the millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the n-th verification request and for its answer to be handled. */
    private void asked(int n) throws Exception {
        await(() -> server.getRequests().size() >= n);
        // the answer comes back as code 4002; the clock stays until it is handled
        for (int i = 0; i < 80 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        // The loop above sleeps in 25 ms steps, at most 80 times (2 s), until the main looper has
        // a task queued. This pause and the idle then handle that answer.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Requiring exactly n catches an extra request sent while the answer was being handled.
        assertEquals(n, server.getRequests().size());
    }

    /**
     * A test's own call: the purchase, as BillingClient hands it on once its signature has passed the key
     * check, goes to PurchaseManager's purchase listener, which posts 4007 and starts the paid path.
     */
    private static void paid(GameActivity activity, String type, String orderId, String sku) throws Exception {
        // Reaches the listener through private fields (modules, billingManager, purchaseListener),
        // so renaming any of them breaks these tests.
        List<?> modules = ReflectionHelpers.getField(activity.moduleManager, "modules");
        Object manager = ReflectionHelpers.getField(modules.stream().filter(m -> m instanceof BillingModule).findFirst().get(), "billingManager");
        BillingClient.PurchaseListener listener = ReflectionHelpers.getField(manager, "purchaseListener");
        // Calling the listener directly with a null signature skips BillingClient's key check
        // entirely.
        listener.onPurchaseFinished(new BillingResult(0, "Success"), new Purchase(type, data(orderId, sku), null));
    }

    @Test
    public void startSendsTheStateOfEveryCatalogSkuAndStoresIt() throws Exception {
        bind(true);
        start();
        assertEquals(catalog(0, 0, 0, 0, 0, 0, 0), unity());
        // Every SKU's state is stored, including the last catalog index at 0.
        assertTrue(stored().contains(SkuCatalog.getSku(6) + "=0"));
        advance(10_000);  // the inventory came: no fallback
        assertEquals(SkuCatalog.getCount(), unity().size());
    }

    @Test
    public void purchaseTheAppKeyDoesNotVerifyCountsForNothing() throws Exception {
        bind(true);
        String sku = "placeholder_item_1";
        play.addPurchase("inapp", sku, data("GPA.2", sku), "signature");
        GameActivity activity = start();
        // The purchase is already owned at start, yet every SKU is still reported unpurchased.
        assertEquals(catalog(0, 0, 0, 0, 0, 0, 0), unity());
        // bought: Play hands it back, the key check turns it down
        activity.sendMessage(4004, 0, 0, sku);
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase flow launched an intent sender; onActivityResult below returns its request
        // code with the same data and signature.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data("GPA.2", sku)).putExtra("INAPP_DATA_SIGNATURE", "signature"));
        shadowOf(Looper.getMainLooper()).idle();
        // The rejected purchase leaves one record with 0 and an empty order id, sends no new Unity
        // message and makes no verification request.
        assertEquals(List.of("59||1528||" + sku + "||j005||0||||1"), purchaseRecords());
        assertEquals(SkuCatalog.getCount(), unity().size());
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void withoutInventoryTheStoredStateIsSentAfter10s() throws Exception {
        // Binding is refused, so no inventory arrives and only the stored file can supply the
        // state.
        shadowOf(app).declareActionUnbindable(BIND.getAction());
        app.getFilesDir().mkdirs();
        Files.write(new File(app.getFilesDir(), "900913.dat").toPath(), "placeholder_item_1=1\n".getBytes(StandardCharsets.UTF_8));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        activity.sendMessage(1, 0, 0);
        // Nothing is sent at 9 999 ms. One more millisecond reaches 10 000, and the stored state,
        // with index 1 purchased as the file says, goes out.
        advance(9_999);
        assertTrue(unity().isEmpty());
        advance(1);
        assertEquals(catalog(0, 1, 0, 0, 0, 0, 0), unity());
    }

    @Test
    public void purchaseEndsUnpaidWithThePlayStandIn() throws Exception {
        bind(true);
        GameActivity activity = start();
        activity.sendMessage(4004, 0, 0, "placeholder_item_0");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("59||1528||placeholder_item_0||j005||0||||1"), purchaseRecords());
        // With no purchase set up in the service, no purchase screen is launched and the same
        // unpaid record as a rejected purchase is written.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(SkuCatalog.getCount(), unity().size());
    }

    @Test
    public void billingUnavailableShowsThePayFailDialog() throws Exception {
        bind(false);
        // bind(false) leaves billing unresolved, so a buy request shows the pay-fail dialog.
        start().sendMessage(4004, 0, 0, "placeholder_item_0");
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
                // Nonzero only for "subs", so in-app billing stays supported while the
                // subscription request fails.
                return "subs".equals(type) ? 3 : 0;
            }
        };
        bind(true);
        GameActivity activity = start();
        activity.sendMessage(4004, 0, 1, "placeholder_subscription_4");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void paidPurchaseIsVerifiedFinishedStoredAndConsumed() throws Exception {
        bind(true);
        GameActivity activity = start();
        String sku = "placeholder_item_0";
        play.addPurchase("inapp", sku, data("GPA.1", sku), null);
        server.pay("GPA.1");
        paid(activity, "inapp", "GPA.1", sku);
        await(() -> unity().contains(state(0, 1, sku)));
        assertEquals(List.of("59||1528||" + sku + "||j005||1||GPA.1||1"), purchaseRecords());
        // A paid in-app purchase takes exactly one verification request, then its state is written
        // as "=1".
        assertEquals(List.of("GPA.1"), server.getRequests());
        assertTrue(stored().contains(sku + "=1"));
        // The wait ends when the service's in-app list is empty, which means the purchase was
        // consumed.
        await(() -> play.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void subscriptionFinishesAtOnceAndStaysOwned() throws Exception {
        bind(true);
        GameActivity activity = start();
        String sku = "placeholder_subscription_4";
        play.addPurchase("subs", sku, data("GPA.4", sku), null);
        paid(activity, "subs", "GPA.4", sku);
        shadowOf(Looper.getMainLooper()).idle();
        // The purchased state is the latest message right after idling, with no verification
        // request made.
        assertEquals(state(4, 1, sku), unity().get(unity().size() - 1));
        assertEquals("59||1528||" + sku + "||j005||1||GPA.4||2", purchaseRecords().get(0));
        Thread.sleep(300);
        assertTrue(server.getRequests().isEmpty());
        // The subscription remains in the service's subs list, so it is never consumed.
        assertEquals(List.of(sku), play.getPurchases(3, app.getPackageName(), "subs", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }

    @Test
    public void unpaidOrderIsAskedFourTimesTwoSecondsApartThenLeft() throws Exception {
        bind(true);
        GameActivity activity = start();
        String sku = "placeholder_item_2";
        paid(activity, "inapp", "GPA.5", sku);
        // For n = 1 to 3 there is no new request 1 999 ms after the n-th answer, and the next one
        // comes at 2 000 ms.
        for (int n = 1; n < 4; n++) {
            asked(n);
            advance(1_999);
            Thread.sleep(200);
            assertEquals(n, server.getRequests().size());
            advance(1);
        }
        asked(4);
        // After the fourth request, a further 60 s brings no fifth, and the SKU is never reported
        // purchased.
        advance(60_000);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, server.getRequests().size());
        assertFalse(unity().contains(state(2, 1, sku)));
    }

    @Test
    public void pendingOrderIsAskedAgainAfterTryQueryAfterAtLeast2s() throws Exception {
        bind(true);
        GameActivity activity = start();
        String sku = "placeholder_item_3";
        // The first answer leaves GPA.6 pending for 5 000 ms, so the second request comes at 5 000
        // and not at 4 999.
        server.hold("GPA.6", 5_000);
        paid(activity, "inapp", "GPA.6", sku);
        asked(1);
        // This answer asks for only 500 ms, yet the third request still waits the full 2 000 ms.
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
        // The third answer finds GPA.6 paid, so index 3 turns purchased.
        asked(3);
        assertTrue(unity().contains(state(3, 1, sku)));
    }

    @Test
    public void resetSendsUnpurchasedStateWithoutStoringIt() throws Exception {
        bind(true);
        GameActivity activity = start();
        // Index 2 resets a catalog SKU; index -1 with a SKU string resets one outside the catalog.
        // Both follow the inventory messages as unpurchased states, and neither is written to the
        // file.
        activity.sendMessage(4006, 2, 0);
        activity.sendMessage(4006, -1, 0, "outside.sku");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(state(2, 0, "placeholder_item_2"), state(-1, 0, "outside.sku")), unity().subList(SkuCatalog.getCount(), unity().size()));
        assertFalse(stored().contains("outside.sku"));
    }

    @Test
    public void subscriptionStatisticsAndCode2() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The baseline is taken again after setup, so records written while the activity started
        // are not counted.
        records = StatisticsManager.getRecords().size();
        activity.sendMessage(4009, 0, 0);
        activity.sendMessage(2, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Code 4009 writes one "f000" record per subscription SKU, and neither code sends anything
        // to BillingManager.
        assertEquals(List.of("59||1528||placeholder_subscription_4||f000||1||||2", "59||1528||placeholder_subscription_5||f000||1||||2",
                "59||1528||placeholder_subscription_6||f000||1||||2"), purchaseRecords());
        assertTrue(unity().isEmpty());
    }
}

/*
 * Checks what GameApplication sets up when Robolectric creates it from the manifest before each
 * test: the daemon and GDPR settings, the buy-channel statistics, and the background work that
 * writes shared preferences and reports the advertising id. Results from background threads are
 * waited for with await, which the other test classes also import.
 */
package com.melvalia.voxel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.base.daemon.WorkerProcessService;
import com.cs.bd.daemon.DaemonClient;
import com.cs.bd.daemon.DaemonConfigurations;
import com.cs.bd.gdpr.api.GdprApi;
import com.evrotia.commerce.buychannel.BuyChannelApi;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {
    /**
     * The instance Robolectric created for this test; its start-up has already run by the time a
     * test method begins.
     */
    private final GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 400 rounds of 25 ms, about 10 s, idling the looper each round so that
        // posts from background threads run.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checks the condition once more, so a timeout fails as an assertion instead of passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }

    static boolean recorded(String record) {
        return StatisticsManager.getRecords().contains(record);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void startSetsUpTheSdksOfTheMainProcess() throws Exception {
        DaemonConfigurations daemon = DaemonClient.getInstance().getConfigurations();
        assertEquals("com.melvalia.voxel:process2", daemon.daemon.processName);
        assertEquals(WorkerProcessService.class.getName(), daemon.daemon.serviceName);
        assertEquals(46, GdprApi.getInstance().getConfig().getCid());
        // the buy-channel SDK's protocol-19 handler: one record per stored config id
        assertTrue(recorded("19||1528||1||9883"));
        assertTrue(recorded("19||1528||1||10745"));
        // background thread: install statistics, then the user type for the other SDKs
        await(() -> prefs("commerce_client_params").contains("user_from"));
        // The install record is written before user_from is stored, so it is already there once
        // the await above returns.
        assertTrue(recorded("101||1528||googleplay_install||||||0"));
        assertEquals("200", prefs("commerce_client_params").getString("buy_channel", null));
    }

    @Test
    public void newBuyChannelReachesAdsAbTestsAndIsStored() throws Exception {
        // Waits for start-up to store its own user type first, so that write can't land after the
        // channel set below.
        await(() -> prefs("commerce_client_params").contains("user_from"));
        // The nanoTime suffix makes the channel differ from any stored before, so the await can
        // only pass on this test's write.
        String channel = "fb_ads_" + System.nanoTime();
        BuyChannelApi.setBuyChannel(app, channel, 2);
        await(() -> channel.equals(prefs("VoxelDoodle").getString("buy_channel", null)));
        // The user type given with the channel, 2, is stored under VoxelDoodle and ad_manager
        // alike.
        assertEquals(2, prefs("VoxelDoodle").getInt("user_from", -1));
        assertEquals(channel, prefs("ad_manager").getString("buy_channel", null));
        assertEquals(2, prefs("ad_manager").getInt("user_from", -1));
        // the A/B requests for the new channel are answered
        await(() -> prefs("VoxelDoodle").getInt("bot_banner_reload_delay", -1) == 30);
    }

    @Test
    public void unknownBuyChannelCountsAsDefaultAndIsNotStored() throws Exception {
        BuyChannelApi.setBuyChannel(app, "unknown_buychannel", 1);
        // An unrecognised channel reaches ad_manager as the default "200".
        await(() -> "200".equals(prefs("ad_manager").getString("buy_channel", null)));
        // Gives a late write 200 ms to appear before checking that VoxelDoodle has no buy_channel.
        Thread.sleep(200);
        assertFalse(prefs("VoxelDoodle").contains("buy_channel"));
    }

    @Test
    public void advertisingIdReachesAdManager() throws Exception {
        await(GameApplication::isAdIdAvailable);
        // A fetch that left the sentinel is tried again when protocol 19 is uploaded.
        GameApplication.advertisingId = "UNABLE-TO-RETRIEVE";
        GameApplication.upload19Statistics(app, "test");
        // Reads the id from the same client that the application uses, so the stored value can be
        // compared with it.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        await(() -> id.equals(prefs("ad_manager").getString("advertising_id", null)));
    }
}

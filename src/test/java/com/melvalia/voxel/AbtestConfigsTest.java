/*
 * Checks how the game asks for its A/B configurations: each answer adds a statistics record and
 * writes values into the "VoxelDoodle" preferences. Tests run in name order so the start test sees
 * the once-per-process startup requests. The later tests start a fresh round by changing the buy
 * channel and then read the preferences written for that round.
 */
package com.melvalia.voxel;

import static com.melvalia.voxel.GameApplicationTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.base.outside.AbtestSdk;
import com.evrotia.commerce.buychannel.BuyChannelApi;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.tortetix.abtestcenter.AbtestCenterService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A sandbox of its own (own config), its start test first: the prefs load and its A/B requests
 * run once per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.base.outside")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AbtestConfigsTest {
    private final GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("VoxelDoodle", 0);

    /** uploadAbtestResult records of a config or abtest id. */
    private static long results(int id) {
        // matches() must cover the whole record, so "19||1528||1||1781" counts for 1781 but not
        // for 178; the pipes are escaped because the text is a regex.
        return StatisticsManager.getRecords().stream().filter(r -> r.matches("19\\|\\|1528\\|\\|\\d\\|\\|" + id)).count();
    }

    private void changeChannel() {
        // The nanoTime suffix makes every channel differ from the one before, so each call is a
        // change.
        BuyChannelApi.setBuyChannel(app, "fb_" + System.nanoTime(), 1);
    }

    @Test
    public void configsAreRequestedOnStartAndOnAChannelChange() throws Exception {
        // Startup must answer each of the six ids exactly once (sum 6) and write the banner delay
        // before any preference is read.
        await(() -> results(1781) + results(5990) + results(6050) + results(6310) + results(6360) + results(3762) == 6
                && prefs.contains("bot_banner_reload_delay"));
        assertEquals("animal,flower,house", prefs.getString("video_choices", null));
        assertEquals(1781, prefs.getInt("abtest_id", 0));
        assertEquals(30, prefs.getInt("bot_banner_reload_delay", 0));
        assertEquals(0, prefs.getInt("subscription_wild", 1));
        assertEquals(5990, prefs.getInt("subscription_wild_abconfig_id", 0));
        assertEquals(1, prefs.getInt("subscription_pattern", 0));
        assertEquals(6050, prefs.getInt("subscription_pattern_abconfig_id", 0));
        assertEquals(35000, prefs.getLong("subscription_fake_count_confgi_subscription_num", 0));
        assertEquals(6310, prefs.getInt("subscription_fake_count_abconfig_id", 0));
        assertFalse(prefs.contains("info_flow_active"));  // 1, as the default: kept unwritten
        assertEquals("vm_", prefs.getString("video_id_prefix2", null));
        assertTrue(prefs.getInt("int_abtest_upgrade_time", 0) > 0);
        assertEquals(1, results(3762));
        // a channel change asks again for all but the video id prefixes
        changeChannel();
        // The five re-asked ids take the sum from 5 to 10, while 3762 must stay at one record even
        // after an extra wait.
        await(() -> results(1781) + results(5990) + results(6050) + results(6310) + results(6360) == 10);
        Thread.sleep(200);
        assertEquals(1, results(3762));
    }

    @Test
    public void emptyConfigListsAreParseErrorsNotCrashes() throws Exception {
        // Swaps answers in the static INFOS table by reflection; the copy in kept lets finally put
        // the normal entries back for later tests.
        Map<Integer, String> table = ReflectionHelpers.getStaticField(Class.forName("com.tortetix.abtestcenter.AbtestConfigTable"), "INFOS");
        Map<Integer, String> kept = new HashMap<>(table);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception escaping a thread lands in this handler, so an empty list means the empty
        // answers caused no crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (int id : new int[]{599, 605, 631, 636}) {
                table.put(id, "{\"cfgs\":[]}");
            }
            // Id 385 still gets a usable answer, and its time_split of 45 showing up as the banner
            // delay marks the round as handled.
            table.put(385, "{\"cfgs\":[{\"cfg_id\":3850,\"time_split\":45}]}");
            changeChannel();
            await(() -> prefs.getInt("bot_banner_reload_delay", 0) == 45);
            Thread.sleep(200);
            assertEquals(0, crashes.size());
        } finally {
            table.putAll(kept);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void failedAnswerIsAskedAgainLaterAndA400Ends() throws Exception {
        // Counting from the current number of 6310 records lets the wait notice this round alone,
        // because the record list still holds earlier rounds.
        long answered = results(6310);
        AbtestCenterService.answerStatus(599, 503);
        AbtestCenterService.answerStatus(605, 400);
        changeChannel();
        await(() -> results(6310) > answered);
        Thread.sleep(200);
        // 599 was answered with 503, so this round writes no subscription_wild.
        assertFalse(prefs.contains("subscription_wild"));
        // Advancing the main looper 70 s at a time eventually runs a later request for 599, which
        // now succeeds and writes the key.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
            return prefs.contains("subscription_wild");
        });
        // Another 70 s still leaves subscription_pattern unwritten: after the 400 for 605 no
        // further answer arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        Thread.sleep(200);
        assertFalse(prefs.contains("subscription_pattern"));
    }

    @Test
    public void unityReadsTheAnsweredConfigs() throws Exception {
        // Each test starts with empty preferences, so a channel change is needed to get the
        // answers written before AbtestSdk reads them.
        changeChannel();
        await(() -> prefs.contains("subscription_wild") && prefs.contains("subscription_pattern")
                && prefs.contains("subscription_fake_count_confgi_time"));
        assertEquals(0, AbtestSdk.GetSubscriptionAbtest(app));
        assertEquals(1, AbtestSdk.GetSubscriptionPatternAbtest(app));
        assertArrayEquals(new long[]{1546300800000L, 35000, 120, 0, 0}, AbtestSdk.GetSubscriptionFakeCountAbtest(app));
        assertTrue(AbtestSdk.GetInfoFlowAbtestResult(app));
        assertFalse(AbtestSdk.isInterstitialWild(app));
    }
}

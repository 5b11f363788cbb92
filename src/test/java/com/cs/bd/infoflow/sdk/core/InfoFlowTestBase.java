/*
 * Resets the SDK's singletons and static caches by reflection before every test and notes how many
 * statistic records already exist. Subclasses then call setUpSdk to build and configure the
 * manager, use waitFor to run the main looper until an asynchronous effect appears, use recorded
 * to search only this test's statistic records, and use window to find overlay views.
 */
package com.cs.bd.infoflow.sdk.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cs.bd.infoflow.sdk.core.bar.InfoFlowFloat;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.tracking.LocalConfig;
import com.cs.bd.infoflow.sdk.core.tracking.MainPageStayCounter;
import com.cs.bd.infoflow.sdk.core.tracking.PlayPageStayCounter;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.evrotia.commerce.infoflow.sdk.InfoFlowManager;
import com.gau.go.gostaticsdk.StatisticsManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts each test with a fresh SDK (its singletons outlive a Robolectric test) and sets it up as
 * GameApplication does, on a thread without a Looper. A plain Application hosts it, so the game's own
 * start does not set the SDK up too.
 */
@Config(application = Application.class)
public abstract class InfoFlowTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected InfoFlowManager manager;
    /**
     * Size of the shared record list when the test starts; recorded() searches only the entries
     * after it.
     */
    private int recordMark;

    @Before
    public void resetSdk() throws Exception {
        // Each listed class keeps its singleton in a static field named instance; setting it to
        // null drops any object built for an earlier test's application.
        for (Class<?> c : new Class<?>[]{InfoFlowManager.class, InfoFlowCore.class, InfoFlowSettings.class,
                LocalConfig.class, MainPageStayCounter.class, PlayPageStayCounter.class}) {
            set(c, null, "instance", null);
        }
        ((Map<?, ?>) get(Wrappers.class, null, "WRAPPERS")).clear();
        set(InfoFlowFloat.class, null, "currentFloat", null);
        // Each InfoFlowFloat constant holds an mImpl that outlives a test; its appContext is
        // cleared, and the RING impl also drops its ringView.
        for (InfoFlowFloat f : InfoFlowFloat.values()) {
            Object impl = get(InfoFlowFloat.class, f, "mImpl");
            set(InfoFlowFloat.FloatImpl.class, impl, "appContext", null);
            if (f == InfoFlowFloat.RING) {
                set(impl.getClass(), impl, "ringView", null);
            }
        }
        // Clears each page loader's last list, so no feed loaded in an earlier test is reused.
        for (InfoPage page : InfoPage.values()) {
            set(InfoPage.Loader.class, page.getLoader(), "lastList", null);
        }
        System.clearProperty(InfoPage.Loader.FEED_URL_PROPERTY);
        // Recorded after the reset, so records made during the reset are not counted as this
        // test's.
        recordMark = StatisticsManager.getRecords().size();
    }

    /**
     * Reads a field that may be private; target is null for a static field.
     */
    protected static Object get(Class<?> c, Object target, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * statisticId and buyChannel vary by caller; every other value is fixed for tests.
     */
    protected InfoFlowParams params(int statisticId, String buyChannel) {
        return new InfoFlowParams.Builder().setCid("46").setChannel(200).setDataChannel("dc")
                .setStatisticId105(statisticId).setBuyChannel(buyChannel).setUpgradeTime(0)
                .setUserFrom(1).setTestServer(false).setLogEnabled(false).build();
    }

    protected void setUpSdk() throws Exception {
        manager = InfoFlowManager.getInstance(app);
        final Throwable[] error = new Throwable[1];
        // The throwable is carried back through the array because an exception on another thread
        // would not fail the test by itself.
        Thread thread = new Thread(() -> {
            try {
                manager.setup(params(105, "200"));
                manager.setAdEnable(true);
            } catch (Throwable e) {
                error[0] = e;
            }
        });
        thread.start();
        // join makes the test wait until setup has finished before it continues.
        thread.join();
        assertNull(error[0]);
    }

    protected InfoFlowSettings settings() {
        return InfoFlowSettings.getInstance(app);
    }

    /** Runs the main looper (advancing its clock) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 301 rounds of 20 ms of looper time, about 6 s in all, with a 5 ms real
        // sleep each round so background threads can make progress.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 300) {
                fail("condition not met");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** True when a statistic record of that event (and first fields) was kept during this test. */
    protected boolean recorded(String event) {
        List<String> records = StatisticsManager.getRecords();
        for (String record : records.subList(recordMark, records.size())) {
            // The event must follow a field separator; "float_show||1" matches a record containing
            // "…||float_show||1".
            if (record.contains("||" + event)) {
                return true;
            }
        }
        return false;
    }

    /** The overlay window view of that type, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T window(Class<T> type) {
        // The window manager shadow lists every view added to it; the first view of the requested
        // type is returned.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) {
                return (T) view;
            }
        }
        return null;
    }
}

/*
 * Checks how InfoFlowManager behaves across setup. Calls made before setup are dropped. The first
 * setup initializes the SDK and shows the bar window. A second setup updates the running SDK in
 * place. After the user switch hides the bar, opening the info flow starts HostActivity.
 */
package com.evrotia.commerce.infoflow.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cs.bd.infoflow.sdk.core.InfoFlowTestBase;
import com.cs.bd.infoflow.sdk.core.bar.BarView;
import com.cs.bd.infoflow.sdk.core.view.base.HostActivity;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowManagerTest extends InfoFlowTestBase {

    @Test
    public void setupStartsTheSdkOnceAndALaterSetupUpdatesIt() throws Exception {
        InfoFlowManager early = InfoFlowManager.getInstance(app);
        // The ad switch set before setup still reads as enabled once the SDK is set up, but the
        // activity start made here is dropped.
        early.setAdEnable(true);
        early.startInfoFlowActivity(app);
        assertFalse(early.isInitialized());
        assertNull(shadowOf(app).getNextStartedActivity());

        setUpSdk();
        assertTrue(manager.isInitialized());
        assertEquals(105, settings().getStatisticsId());
        assertTrue(settings().isAdEnabled());
        waitFor(() -> window(BarView.class) != null);

        IEnvHelper env = Wrappers.get(IEnvHelper.class);
        // The second setup must keep the registered environment helper rather than replace it, so
        // that same instance now reports channel "7" and the settings report id 106.
        manager.setup(params(106, "7"));
        assertSame(env, Wrappers.get(IEnvHelper.class));
        assertEquals("7", env.getClientBuychannel());
        assertEquals(106, settings().getStatisticsId());

        manager.setUserSwitchEnable(false);
        waitFor(() -> window(BarView.class) == null);

        manager.startInfoFlowActivity(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(HostActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("from_client", false));
    }
}

/*
 * Calls a.a with the application and "app1", builds an activity, and waits until f.a() and its c()
 * are set. The UUID from a.a() must equal f.a().g(). After a pause and an immediate resume, the
 * UUID must be unchanged and g.LOGGED must hold exactly one activation line.
 */
package com.facebook.appevents.a;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tortetix.gamesdk.GameSdkTestBase;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {
    @Test
    public void sessionStartsAtCreateAndOutlastsAShortPause() {
        a.a(RuntimeEnvironment.getApplication(), "app1");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        GameSdkTestBase.await(() -> f.a() != null && f.a().c() != null);
        UUID session = a.a();
        assertEquals(session, f.a().g());

        controller.pause();
        long resumed = System.currentTimeMillis();
        controller.resume();
        // c() is compared with a millisecond clock reading taken just before resume, so this wait
        // ends only once c() has reached that moment.
        GameSdkTestBase.await(() -> f.a().c() >= resumed);
        assertEquals(session, a.a());
        assertEquals(1, g.LOGGED.size());
        assertEquals("fb_mobile_activate_app app=app1 activity=Activity", g.LOGGED.get(0));
    }
}

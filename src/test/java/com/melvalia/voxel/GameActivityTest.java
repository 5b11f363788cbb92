/*
 * Launches GameActivity under Robolectric with different intents and checks what it builds and
 * reports: the Unity view under a splash, statistics records, messages to Unity and to registered
 * modules, lifecycle notifications, and teardown. Work that Unity starts is run on a separate
 * thread, as Unity's calls come, and then the main looper is idled so that what that thread posted
 * gets delivered. Statistics are compared only from a mark taken before each action, since the
 * record list keeps growing. A Recorder registered on the activity's moduleManager for a code
 * range captures the codes it is given.
 */
package com.melvalia.voxel;

import static com.melvalia.voxel.GameApplicationTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.melvalia.voxel.util.AnalyticsInitializer;
import com.melvalia.voxel.util.GameMessenger;
import com.melvalia.voxel.util.ModuleBase;
import com.uac.UACTracker;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvalia.voxel")  // its clock: the 60 s rule reads System.currentTimeMillis
public class GameActivityTest {

    /** A module that takes every code it is offered. */
    static class Recorder extends ModuleBase {
        /**
         * Codes in the order handleMessage received them; returning true claims each one, so
         * nothing is passed on after the recorder.
         */
        final List<Integer> codes = new ArrayList<>();
        boolean disposed;

        @Override
        public boolean handleMessage(Activity activity, Message msg) {
            codes.add(msg.what);
            return true;
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so each test begins with a
     * running, visible game screen.
     */
    private static ActivityController<GameActivity> launch(String action) {
        return Robolectric.buildActivity(GameActivity.class, new Intent(action)).setup();
    }

    /**
     * The recorder is asked for the codes from start to end, in addition to any code that is
     * offered around unclaimed.
     */
    private static Recorder register(GameActivity activity, int start, int end) {
        Recorder recorder = new Recorder();
        activity.moduleManager.registerModule(recorder, start, end);
        return recorder;
    }

    /** The entry records since the count. */
    private static List<String> since(int count) {
        // The filter keeps only entry and notice-click records, so records that other SDKs write
        // during the launch don't break the list equality in the tests.
        List<String> records = StatisticsManager.getRecords();
        return records.subList(count, records.size()).stream()
                .filter(r -> r.contains("voxel_enter") || r.contains("voxel_notice_click")).collect(Collectors.toList());
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward, so
        // delayed posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsUnityViewUnderTheSplashAndReportsEntry() {
        int records = StatisticsManager.getRecords().size();
        int opens = UACTracker.getOpenEvents();
        GameActivity activity = launch(Intent.ACTION_MAIN).get();
        ViewGroup container = activity.findViewById(R.id.unity_container);
        assertSame(activity.unityPlayer, container.getChildAt(0));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash is the last child added to the content view, so it is drawn over the Unity
        // container.
        ViewGroup splash = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Voxel Doodle", ((TextView) splash.getChildAt(0)).getText().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(AnalyticsInitializer.getCurrentDate(),
                activity.getSharedPreferences("VoxelDoodle", 0).getString("last_play_date", null));
        // A plain launcher start gives an enter record whose last field is 1.
        assertTrue(since(records).contains("103||1528||voxel_enter||||0||1"));
        assertEquals(opens + 1, UACTracker.getOpenEvents());
    }

    @Test
    public void notificationsReportTheirSource() {
        int records = StatisticsManager.getRecords().size();
        launch("action.notification.chest");
        // Each action yields its own pair of records: a notice-click record and an enter record,
        // whose fields differ between "action.notification.chest" and "action.notification".
        assertEquals(List.of("101||1528||voxel_notice_click||||1||1", "103||1528||voxel_enter||||0||2"), since(records));
        records = StatisticsManager.getRecords().size();
        ActivityController<GameActivity> controller = launch("action.notification");
        assertEquals(List.of("101||1528||voxel_notice_click||||2||1", "103||1528||voxel_enter||||0||3"), since(records));
        records = StatisticsManager.getRecords().size();
        // A new intent delivered to the running activity yields only an enter record, and its last
        // field differs from the one a fresh launch with the same action gave.
        controller.newIntent(new Intent("action.notification"));
        assertEquals(List.of("103||1528||voxel_enter||||0||2"), since(records));
        records = StatisticsManager.getRecords().size();
        launch(Intent.ACTION_VIEW);
        // An action that is neither main nor a notification leaves the last field of the enter
        // record empty.
        assertEquals(List.of("103||1528||voxel_enter||||0||"), since(records));
    }

    @Test
    public void splashShowsProgressThenGoesWhenUnityHidesIt() throws Exception {
        GameActivity activity = launch(Intent.ACTION_MAIN).get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ProgressBar progress = activity.findViewById(R.id.splash_progress);
        // Called off the main thread as Unity does; the progress update is posted, so it shows
        // only after idle(), and 0.5f becomes 50.
        Thread unity = new Thread(() -> activity.readyToHideSplashScreen(0.5f));
        unity.start();
        unity.join();
        idle();
        assertEquals(50, progress.getProgress());
        unity = new Thread(activity::hideSplashScreen);
        unity.start();
        unity.join();
        idle();
        // Only the game's own layout is left once the splash has been removed.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void unityMessagesReachTheModuleOfTheirRangeElseAreOffered() throws Exception {
        GameActivity activity = launch(Intent.ACTION_MAIN).get();
        // Claims codes 4500 to 4600, a range that no other module in the inline comments below
        // uses.
        Recorder recorder = register(activity, 4500, 4600);
        int records = StatisticsManager.getRecords().size();
        Thread unity = new Thread(() -> {
            activity.sendMessage(4501, 1, 2);
            // Delayed by 1000 ms, so this message is still queued after idle() and reaches the
            // recorder only once the clock is advanced.
            activity.postMessage(4502, 0, 0, "later", 1000);
            activity.sendMessage(4009, 0, 0);  // billing's range
            activity.sendMessage(4450, 0, 0);  // the user module's range: not taken, not offered on
            activity.sendMessage(2, 0, 0);     // offered: billing takes it first
            activity.sendMessage(1, 1, 0);     // offered: billing takes it
            activity.sendMessage(99, 0, 0);    // offered: nobody before the recorder takes it
        });
        unity.start();
        unity.join();
        idle();
        // Of the immediate messages, 4501 comes by range and 99 by being offered; the other codes
        // are claimed elsewhere, so the recorder never sees them.
        assertEquals(List.of(4501, 99), recorder.codes);
        assertEquals(3, StatisticsManager.getRecords().subList(records, StatisticsManager.getRecords().size())
                .stream().filter(r -> r.contains("||f000||1||||2")).count());
        // Advancing the looper clock by a second makes the delayed 4502 due, and it is appended
        // after 99.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(4501, 99, 4502), recorder.codes);
    }

    @Test
    public void messagesToUnityCarryWhatArgsAndExtra() {
        GameActivity activity = launch(Intent.ACTION_MAIN).get();
        activity.sendMessageToUnity("BillingManager", "HandleMessage", 4005, 2, 1, "sku");
        List<String> messages = UnityPlayer.getMessages();
        assertEquals("BillingManager.HandleMessage({\"what\":4005,\"arg1\":2,\"arg2\":1,\"extra\":\"sku\"})",
                messages.get(messages.size() - 1));
    }

    @Test
    public void lifecycleTellsModulesAndUnity() {
        ActivityController<GameActivity> controller = launch(Intent.ACTION_MAIN);
        GameActivity activity = controller.get();
        // The range 0 to 0 covers no lifecycle code, so anything the recorder gets on pause and
        // resume reaches it by being offered.
        Recorder recorder = register(activity, 0, 0);
        controller.pause();
        idle();
        // A pause alone leaves the game counted as resumed; only the stop below clears it.
        assertTrue(GameActivity.isGameResumed());
        controller.resume();
        idle();
        // Together, the pause and the resume deliver 12 and then 13.
        assertEquals(List.of(12, 13), recorder.codes);
        int messages = UnityPlayer.getMessages().size();
        controller.pause().stop();
        assertFalse(GameActivity.isGameResumed());
        // The package is instrumented, so System.currentTimeMillis follows the looper clock.
        // Thirty seconds in the background is under the 60 s rule, so the start sends nothing to
        // Unity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.start();
        assertEquals(messages, UnityPlayer.getMessages().size());
        controller.stop();
        // This time the clock runs 61 s after the second stop, which passes 60 s, so the next
        // start sends exactly one AdManager message with code 4314.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        controller.start();
        assertEquals(List.of("AdManager.HandleMessage({\"what\":4314,\"arg1\":0,\"arg2\":0})"),
                UnityPlayer.getMessages().subList(messages, UnityPlayer.getMessages().size()));
    }

    @Test
    public void backFinishesWhenChartboostDoesNotTakeIt() {
        GameActivity activity = launch(Intent.ACTION_MAIN).get();
        // Nothing else consumes the back press in this setup, so it falls through to finishing the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyDisposesModulesAndUnbindsThem() throws Exception {
        ActivityController<GameActivity> controller = launch(Intent.ACTION_MAIN);
        Recorder recorder = register(controller.get(), 4500, 4600);
        // destroy() has to run dispose on the registered modules before it returns, which is what
        // the next assertion checks.
        controller.pause().stop().destroy();
        assertTrue(recorder.disposed);
        // The process is killed half a second later, off the UI thread, which is not held up.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Polls the main looper with short sleeps for up to about 10 s until the delayed kill has
        // happened.
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        // Posted through the static messenger after teardown, a code in the recorder's old range
        // no longer reaches it, showing that the module was unregistered.
        GameMessenger.postMessage(4501, 0, 0, null);
        idle();
        assertFalse(recorder.codes.contains(4501));
    }
}

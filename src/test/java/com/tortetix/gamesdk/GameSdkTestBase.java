package com.tortetix.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.AccessToken;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.tortetix.http.dns.DnsHelper;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Starts the game server stand-in on 127.0.0.1, points the SDK at it and sets the SDK up as Unity does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSdkTestBase {
    protected GameServer server;
    protected Application app;
    private int recordMark;

    @Before
    public void setUpSdk() throws IOException {
        server = GameServer.start();
        System.setProperty(DnsHelper.PROPERTY, server.address());
        // Clears the token so that a sign-in from an earlier test doesn't carry over into this
        // one.
        AccessToken.setCurrentAccessToken(null);
        app = RuntimeEnvironment.getApplication();
        GameSdkApi.init(app, "client1", "secret1");
        // The mark is taken after init, so records written during set-up are left out of
        // records().
        recordMark = StatisticsManager.getRecords().size();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Gives up with an AssertionError after 10 s, checking the condition between 5 ms sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so callbacks posted along with the awaited
        // change also run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The protocol-104 records of this test. */
    protected List<String> records() {
        List<String> all = StatisticsManager.getRecords();
        return all.subList(recordMark, all.size());
    }
}

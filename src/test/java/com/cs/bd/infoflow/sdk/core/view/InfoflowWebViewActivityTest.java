/*
 * Robolectric tests for the web screen a feed video opens. They cover its WebView setup, bottom
 * bar, spinner, timeout and error toasts, closing on system broadcasts, the exit listener and
 * stay-time statistics. video() sets up the SDK and a FeedServer, builds a VideoFlow that points
 * at the server's video path, and starts InfoFlowActivity with it; that start queues the feed
 * screen, and the feed in turn starts the web screen. Every controller is built through host() and
 * kept in opened, so close() can destroy what a test left running and then stop the server and
 * clear the feed URL property. page(), spinner() and the timer check read private fields through
 * get() from the base class.
 */
package com.cs.bd.infoflow.sdk.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.InfoFlowTestBase;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlow;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.view.base.HostActivity;
import com.cs.bd.infoflow.sdk.core.view.web.BaseWebActivity;
import com.cs.bd.infoflow.sdk.core.view.web.ProgressWebView;
import com.cs.bd.infoflow.sdk.core.wrapper.InfoFlowExistListener;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import standin.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class InfoflowWebViewActivityTest extends InfoFlowTestBase {
    private FeedServer server;
    private String url;
    private ActivityController<HostActivity> feed;
    /**
     * Every controller built through host() goes here, so cleanup covers screens started
     * indirectly as well.
     */
    private final List<ActivityController<HostActivity>> opened = new ArrayList<>();

    /** Destroys the screens a test left open, which also stops the pages' timers. */
    @After
    public void close() {
        for (ActivityController<HostActivity> c : opened) {
            // Controllers the test already took through destroy are skipped.
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
        if (server != null) {
            server.stop();
        }
        System.clearProperty(InfoPage.Loader.FEED_URL_PROPERTY);
    }

    private ActivityController<HostActivity> host(Intent intent) {
        ActivityController<HostActivity> c = Robolectric.buildActivity(HostActivity.class, intent).setup();
        opened.add(c);
        return c;
    }

    /** The feed opened with a video, then the web page it starts. */
    private ActivityController<HostActivity> video() throws Exception {
        setUpSdk();
        server = FeedServer.start();
        // The video URL is the feed URL with "feed" replaced by "video/fy01"; for example, a URL
        // ending in "/feed" becomes one ending in "/video/fy01".
        url = server.getFeedUrl().replace("feed", "video/fy01");
        VideoFlow video = VideoFlow.from(new JSONObject().put("videoId", "fy01").put("title", "Run")
                .put("description", "Run.").put("videoUrl", url));
        // Passing false and a video starts the feed first. The first intent taken is the feed, and
        // the second is the web screen that the feed starts during its own setup.
        InfoFlowActivity.startActivity(app, false, video);
        feed = host(shadowOf(app).getNextStartedActivity());
        return host(shadowOf(app).getNextStartedActivity());
    }

    private static BaseWebActivity page(ActivityController<HostActivity> c) throws Exception {
        // HostActivity keeps the hosted screen in its "screen" field; here it is the web screen.
        return (BaseWebActivity) get(HostActivity.class, c.get(), "screen");
    }

    private static View spinner(BaseWebActivity page) throws Exception {
        return (View) get(BaseWebActivity.class, page, "mProgressbar");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoOpensItsPageWithSpinnerAndBottomBarAndANewUrlLoadsInIt() throws Exception {
        ActivityController<HostActivity> c = video();
        BaseWebActivity page = page(c);
        WebView web = page.getWebView().getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("fy01", page.getVideoId());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUseWideViewPort());
        assertEquals(View.VISIBLE, spinner(page).getVisibility());

        Activity activity = c.get();
        activity.findViewById(R.id.bottom_bar_refresh).performClick();
        // Refresh reloads the page once. Back calls goBack only after the WebView reports that it
        // can go back.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).setCanGoBack(true);
        activity.findViewById(R.id.bottom_bar_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // A new intent with a non-empty AD_URL loads that URL in the same WebView. An empty AD_URL
        // is ignored and leaves the screen open.
        c.newIntent(new Intent().putExtra(BaseWebActivity.AD_URL, url + "?p=2"));
        assertEquals(url + "?p=2", shadowOf(web).getLastLoadedUrl());
        c.newIntent(new Intent().putExtra(BaseWebActivity.AD_URL, ""));
        assertEquals(url + "?p=2", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // Home finishes the screen through a posted step, so the looper is idled before the check.
        activity.findViewById(R.id.bottom_bar_home).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spinnerHidesAtProgressOrAfterEightSecondsThenTheTimeoutAndErrorsToast() throws Exception {
        ActivityController<HostActivity> c = video();
        BaseWebActivity page = page(c);
        WebView web = page.getWebView().getWebView();
        // At progress 53 the spinner still shows, and at 54 it is gone. At 100 the
        // ProgressWebView's own progress bar is gone too.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 53);
        assertEquals(View.VISIBLE, spinner(page).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 54);
        assertEquals(View.GONE, spinner(page).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, ((View) get(ProgressWebView.class, page.getWebView(), "progressBar")).getVisibility());
        c.pause();

        // With the server stopped, a second video screen opens on a URL that cannot load.
        server.stop();
        page = page(video());
        // Eight seconds of looper time hide the spinner but do not run the timeout task, so no
        // timeout toast shows yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.GONE, spinner(page).getVisibility());
        String timeout = app.getString(R.string.webview_contect_time_out);
        assertFalse(ShadowToast.showedToast(timeout));
        // The page's timer fires (on its own thread, 8 s of real time after the page opened).
        ((TimerTask) get(BaseWebActivity.class, page, "mTimeoutTask")).run();
        idle();
        assertTrue(ShadowToast.showedToast(timeout));

        web = page.getWebView().getWebView();
        // A load error shows a toast of "Opps! " followed by the error description.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        idle();
        assertEquals("Opps! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyUrlOrNoNetworkFinishesThePage() throws Exception {
        setUpSdk();
        Intent intent = BaseInfoflowActivity.newIntent(app, InfoflowWebViewActivity.class);
        // An empty AD_URL finishes the screen during setup. The copy keeps the base intent free of
        // that extra.
        assertTrue(host(new Intent(intent).putExtra(BaseWebActivity.AD_URL, "")).get().isFinishing());
        server = FeedServer.start();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, even a valid URL finishes the screen. putExtra changes the base
        // intent itself here.
        assertTrue(host(intent.putExtra(BaseWebActivity.AD_URL, server.getFeedUrl())).get().isFinishing());
    }

    @Test
    public void homeRecentsAssistAndTheFinishActionCloseTheScreenButLockDoesNot() throws Exception {
        ActivityController<HostActivity> c = video();
        // A null reason stands for the InfoActivityReceiver FINISH_ACTIVITY action instead of
        // CLOSE_SYSTEM_DIALOGS. Every reason except "lock" must finish the screen, and the assert
        // message names the reason that failed.
        String[] reasons = {"lock", "homekey", "recentapps", "assist", null};
        for (String reason : reasons) {
            String action = reason != null ? Intent.ACTION_CLOSE_SYSTEM_DIALOGS
                    : InfoActivityReceiver.class.getName() + ".FINISH_ACTIVITY";
            app.sendBroadcast(new Intent(action).putExtra("reason", reason));
            idle();
            assertEquals(reason, !"lock".equals(reason), c.get().isFinishing());
            c.pause().stop().destroy();
            // c.get() still returns the destroyed activity, whose intent is copied to open a fresh
            // screen for the next reason.
            c = host(new Intent(c.get().getIntent()));
        }
    }

    @Test
    public void feedClosedByHomeTellsTheHostUnlessOpenedFromTheClient() throws Exception {
        final List<Activity> exits = new ArrayList<>();
        // The listener adds each activity it is given to exits.
        Wrappers.set((InfoFlowExistListener) exits::add);
        // Only the web screen is closed, which leaves the feed running for the home broadcast.
        video().pause().stop().destroy();
        ActivityController<HostActivity> c = feed;
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // The feed reports its exit once, with itself, by the time it is destroyed. A feed started
        // with true, from the client, reports nothing.
        assertEquals(1, exits.size());
        assertSame(c.get(), exits.get(0));

        InfoFlowActivity.startActivity(app, true, null);
        host(shadowOf(app).getNextStartedActivity()).pause().stop().destroy();
        assertEquals(1, exits.size());
    }

    @Test
    public void playAndMainPageStayTimesAreUploadedInSecondsUnderTheirPagesThenCleared() throws Exception {
        ActivityController<HostActivity> web = video();
        // Stay times are measured on a real clock, so the test sleeps 700 ms to get a measurable
        // play time.
        Thread.sleep(700);
        web.pause();
        feed.pause();
        long play = settings().getPlayPageStayTime();
        long main = settings().getMainPageStayTime("for_you");
        // The main page time is at least the play time, because the feed was opened before the web
        // screen and paused after it.
        assertTrue(play >= 700 && main >= play);
        assertEquals(Integer.valueOf(InfoPage.FOR_YOU.ordinal()), settings().getPlayPageOrdinal());

        // checkConfig(false) uploads each stay time in whole seconds as Math.round(ms / 1000f);
        // for example, 700 ms becomes 1 and 1400 ms becomes 1. It then resets the play time to 0
        // and the main page time to null.
        InfoFlowCore.getInstance().checkConfig(false);
        assertTrue(recorded("play_page_stay||" + Math.round(play / 1000f) + "||for_you"));
        assertTrue(recorded("main_page_stay||" + Math.round(main / 1000f) + "||for_you"));
        assertEquals(0, settings().getPlayPageStayTime());
        assertNull(settings().getMainPageStayTime("for_you"));
    }
}

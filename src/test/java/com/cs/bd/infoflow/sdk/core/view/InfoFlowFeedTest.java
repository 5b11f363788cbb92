/*
 * Robolectric tests that run the feed screen (InfoFlowActivity inside HostActivity) and check the
 * For You page against a FeedServer, a retry after a failed first load, and the leave prompt on
 * back. openFeed sets up the SDK and stores the activity controller, and page() and videos() read
 * through that controller, so they only work after openFeed or openFeedAgain. Events are checked
 * with recorded() and loads are awaited with waitFor() from InfoFlowTestBase. stopServer runs
 * after every test and stops the server if one was started. It also clears the feed URL system
 * property, which is JVM-wide and would otherwise carry into the next test.
 */
package com.cs.bd.infoflow.sdk.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoFlowTestBase;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlow;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.view.base.HostActivity;
import com.cs.bd.infoflow.sdk.core.widget.adapter.InfoFlowAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowFeedTest extends InfoFlowTestBase {
    /**
     * Stays null in tests that never start a server, which is why stopServer checks it before
     * stopping.
     */
    private FeedServer server;
    /**
     * Replaced on every open; page() always reads the page views of the most recently built
     * screen.
     */
    private ActivityController<HostActivity> controller;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty(InfoPage.Loader.FEED_URL_PROPERTY);
    }

    private HostActivity openFeed() throws Exception {
        // The SDK has to be set up before the intent is built and the host activity is created.
        setUpSdk();
        Intent intent = BaseInfoflowActivity.newIntent(app, InfoFlowActivity.class);
        // setup() takes the activity through create, start and resume, so the pager and its pages
        // exist by the time the method returns.
        controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        return controller.get();
    }

    private InfoFlowPageView page(InfoPage page) {
        InfoFlowViewPager pager = controller.get().findViewById(R.id.cl_infoflow_viewPager);
        // The pager holds one page view per InfoPage, looked up by the enum value.
        return pager.getPageView(page);
    }

    /**
     * Counts only VideoFlow items, so other rows in the adapter (such as ads) do not change the
     * number compared against the expected video totals.
     */
    private static int videos(InfoFlowPageView page) {
        InfoFlowAdapter adapter = page.getAdapter();
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            count += adapter.getItem(i) instanceof VideoFlow ? 1 : 0;
        }
        return count;
    }

    private boolean toasted(int text) {
        // Matches against every toast shown so far in the test, not only the latest one.
        return ShadowToast.showedToast(app.getString(text));
    }

    @Test
    public void feedListsVideosAndRefreshesAndLoadsMoreFromTheFeedServer() throws Exception {
        server = FeedServer.start();
        HostActivity activity = openFeed();
        LinearLayout tabs = activity.findViewById(R.id.cl_infoflow_tabContainer);
        // The tab container has exactly one tab per InfoPage value.
        assertEquals(InfoPage.values().length, tabs.getChildCount());
        assertTrue(recorded("enter"));

        InfoFlowPageView forYou = page(InfoPage.FOR_YOU);
        // The first load brings 8 videos, and the update tip reports that same count.
        waitFor(() -> videos(forYou) == 8);
        TextView tip = forYou.findViewById(R.id.cl_infoflow_updateTip);
        assertEquals("8 new videos", tip.getText().toString());
        assertEquals(View.VISIBLE, forYou.findViewById(R.id.cl_infoflow_nestedRecyclerLayout).getVisibility());
        RecyclerView list = forYou.findViewById(R.id.recyclerView_infoFlow);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Morning run by the sea", ((TextView) row.findViewById(R.id.tv_info_item_title)).getText().toString());

        // Clicking the first tab, which is already shown, refreshes it. The recorded load result
        // and the "already the latest" toast show that the refresh added nothing.
        tabs.getChildAt(0).performClick();
        waitFor(() -> recorded("load_result||0||3||for_you||2"));
        assertTrue(toasted(R.string.cl_infoflow_already_the_latest));

        // Scrolling far past the end triggers a load more that takes the page from 8 to 16 videos.
        // Two more loadMore(4) calls follow: the first reaches 20, and the second ends in the
        // net-error toast.
        list.scrollBy(0, 100000);
        waitFor(() -> videos(forYou) == 16);
        assertTrue(recorded("load_result||1||||for_you||4"));
        forYou.loadMore(4);
        waitFor(() -> videos(forYou) == 20);
        forYou.loadMore(4);
        waitFor(() -> recorded("load_result||0||1||for_you||4"));
        assertTrue(toasted(R.string.cl_infoflow_net_err));

        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Clicking the first row starts a HostActivity whose "infoflow_screen" extra names
        // InfoflowWebViewActivity and whose ad_url ends with the video's path.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoflowWebViewActivity.class.getName(), video.getStringExtra("infoflow_screen"));
        assertTrue(video.getStringExtra("ad_url").endsWith("/video/fy01"));
        // The click count is checked only after the screen is destroyed, because it is recorded
        // during teardown.
        controller.pause().stop().destroy();
        assertTrue(recorded("click_count||1||for_you"));

        // The next screen shows the kept videos at once, without asking the server again.
        server.stop();
        // openFeedAgain skips setUpSdk, so the SDK state and the 20 videos from this test are
        // reused; with the server stopped, they can only come from that kept list.
        openFeedAgain();
        assertEquals(20, videos(page(InfoPage.FOR_YOU)));
        assertEquals(View.VISIBLE, page(InfoPage.FOR_YOU).findViewById(R.id.cl_infoflow_nestedRecyclerLayout).getVisibility());
    }

    @Test
    public void failedFirstLoadShowsRetryAndRetryShowsLoadingThenTheVideos() throws Exception {
        // No server is started, so the first load fails and the page shows its error view.
        openFeed();
        InfoFlowPageView forYou = page(InfoPage.FOR_YOU);
        waitFor(() -> forYou.findViewById(R.id.cl_infoflow_err_retry_btn) != null);
        // The list layout stays invisible while the error view is shown.
        assertEquals(View.INVISIBLE, forYou.findViewById(R.id.cl_infoflow_nestedRecyclerLayout).getVisibility());
        assertTrue(toasted(R.string.cl_infoflow_net_err));

        // The server is started before the retry click, so the retry load succeeds.
        server = FeedServer.start();
        View retry = forYou.findViewById(R.id.cl_infoflow_err_retry_btn);
        retry.performClick();
        // The loading view (inflated in place of its stub) shows while the retry runs.
        assertEquals(View.INVISIBLE, ((View) retry.getParent()).getVisibility());
        // Relies on the loading view being the page view's third child; a change in the page
        // layout's child order breaks this check.
        assertEquals(View.VISIBLE, forYou.getChildAt(2).getVisibility());
        waitFor(() -> videos(forYou) == 8);
        assertEquals(View.VISIBLE, forYou.findViewById(R.id.cl_infoflow_nestedRecyclerLayout).getVisibility());
    }

    @Test
    public void backAsksBeforeLeavingUntilTurnedOffThenTwoBacksExit() throws Exception {
        HostActivity activity = openFeed();
        // With asking still on, back shows a dialog, and its Stay button dismisses the dialog
        // without finishing the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cl_infoflow_dlg_btn_stay).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // Ticking the "no more reminded" container turns the setting off at once, before Leave is
        // pressed.
        dialog.findViewById(R.id.cl_inflfow_exit_no_more_reminded_container).performClick();
        assertFalse(settings().shouldAskBeforeLeave());
        dialog.findViewById(R.id.cl_infoflow_dlg_btn_leave).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(recorded("exit"));

        // With the prompt turned off, back follows the double-press rule: the first press only
        // toasts, and the second finishes the screen and sets isFinishExit.
        HostActivity again = openFeedAgain();
        again.onBackPressed();
        assertTrue(toasted(R.string.cl_infoflow_click_twice_to_exit));
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(InfoFlowActivity.isFinishExit());
    }

    /**
     * Unlike openFeed, this does not call setUpSdk, so it reuses the SDK state set up earlier in
     * the same test.
     */
    private HostActivity openFeedAgain() {
        Intent intent = BaseInfoflowActivity.newIntent(app, InfoFlowActivity.class);
        controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        return controller.get();
    }
}

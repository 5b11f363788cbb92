/*
 * Robolectric tests for ad rows in the For You list: where ads are inserted, which view each ad
 * kind gets, when banners refresh, how show and click reach the ad SDK, and which ad_not_shown
 * value a closed page records. openFeed builds the feed with or without a FeedServer and with ads
 * switched on or off, and caches the pager, page, list and adapter for the helpers.
 * AdSdkApi.setServedKind picks the class of ad served, and tearDown resets it, stops the server
 * and clears the feed URL property. stopAt moves the list so a position is the first fully visible
 * item and lets it settle; the tests show that a stop like this is when the next ad is asked for.
 */
package com.cs.bd.infoflow.sdk.core.view.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoFlowTestBase;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.ad.AdRequester;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowActivity;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowPageView;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowViewPager;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.view.base.HostActivity;
import com.evrotia.commerce.ad.AdSdkApi;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowAdTest extends InfoFlowTestBase {
    private FeedServer server;
    private ActivityController<HostActivity> controller;
    private InfoFlowViewPager pager;
    private RecyclerView list;
    /**
     * The cast assumes the page uses the ad-aware adapter.
     */
    private InfoFlowAdAdapter adapter;
    private InfoFlowPageView page;

    @After
    public void tearDown() {
        AdSdkApi.setServedKind(null);
        if (server != null) {
            server.stop();
        }
        System.clearProperty(InfoPage.Loader.FEED_URL_PROPERTY);
    }

    private void openFeed(boolean withServer, boolean adsOn) throws Exception {
        // A second call in the same test reuses the running server, and the manager check reuses
        // the SDK state, including its kept list.
        if (server == null && withServer) {
            server = FeedServer.start();
        }
        if (manager == null) {
            setUpSdk();
        }
        // The ad switch is set on every open, before the screen is built.
        settings().setAdEnabled(adsOn);
        Intent intent = BaseInfoflowActivity.newIntent(app, InfoFlowActivity.class);
        controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        pager = controller.get().findViewById(R.id.cl_infoflow_viewPager);
        page = pager.getPageView(InfoPage.FOR_YOU);
        list = page.findViewById(R.id.recyclerView_infoFlow);
        adapter = (InfoFlowAdAdapter) page.getAdapter();
    }

    /**
     * Lists adapter positions holding AdRequester items, in ascending order.
     */
    private List<Integer> ads() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof AdRequester) {
                positions.add(i);
            }
        }
        return positions;
    }

    /** The ad view shown in the row at that position. */
    private View adView(int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The ad view is the first child of the row's item view.
        return ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
    }

    /** Scrolls so the item at that position is the first fully visible one, and lets the list stop. */
    private void stopAt(int position) throws Exception {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Idling runs the layout that the jump only requests.
        shadowOf(Looper.getMainLooper()).idle();
        // The one-pixel smooth scroll sends the list through a scroll back to idle, which the jump
        // alone does not report.
        scrollBy(-1);
    }

    private void scrollBy(int dy) throws Exception {
        list.smoothScrollBy(0, dy);
        // The looper is idled again after the list settles so work posted on the stop runs before
        // the checks.
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void closeFeed() {
        controller.pause().stop().destroy();
    }

    private static boolean running(View banner) {
        try {
            // Reads AdView's private "running" flag. Reflection failures are rethrown as
            // AssertionError, so callers need no throws clause.
            return (Boolean) get(AdView.class, banner, "running");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many of the ad SDK's log lines start with that text. */
    private static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSdkApi")) {
            count += item.msg.startsWith(text) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void adsGoAfterTheFirstFullyVisibleItemSixApartInTheFormatThatFits() throws Exception {
        // The first ad goes at position 1, after the first fully visible item 0. Two loads of 8
        // videos plus the ad give 17 items, and 4 more give 21.
        openFeed(true, true);
        waitFor(() -> ads().size() == 1);
        assertEquals(1, (int) ads().get(0));
        assertTrue(adView(1) instanceof AdView);
        list.scrollBy(0, 100000);
        waitFor(() -> adapter.getItemCount() == 17);
        page.loadMore(4);
        waitFor(() -> adapter.getItemCount() == 21);

        AdSdkApi.setServedKind(NativeContentAd.class);
        // Ads keep six items between them. A stop at 6 would put the next ad at 7, with only five
        // items (2–6) after the ad at 1, so none is added; a stop at 7 puts it at 8, with items
        // 2–7 between.
        stopAt(6);
        assertEquals(1, ads().size());
        stopAt(7);
        assertEquals(8, (int) ads().get(1));
        // A native content ad gets a NativeContentAdView with its title and icon filled.
        View content = adView(8);
        assertTrue(content instanceof NativeContentAdView);
        assertEquals("Sample ad", ((TextView) content.findViewById(R.id.cl_infoflow_iv_ad_title)).getText().toString());
        assertTrue(((ImageView) content.findViewById(R.id.cl_infoflow_iv_ad_icon)).getDrawable() != null);

        AdSdkApi.setServedKind(com.facebook.ads.NativeAd.class);
        // A stop at 14 puts the next ad at 15, again with six items (9–14) between. A Facebook
        // native ad shows the AdChoices icon and its image.
        stopAt(14);
        View fb = adView(15);
        assertEquals(View.VISIBLE, fb.findViewById(R.id.iv_infoflow_ad_choice).getVisibility());
        assertTrue(((ImageView) fb.findViewById(R.id.iv_info_item_img)).getDrawable() != null);
    }

    @Test
    public void onlyAdsWithTheirCentreOnScreenRefreshWhileThePageIsFocused() throws Exception {
        openFeed(true, true);
        waitFor(() -> ads().size() == 1);
        View banner = adView(1);
        waitFor(() -> running(banner));
        View row = (View) banner.getParent();
        // Scrolling down by the row's centre puts that centre at the list's top edge, and the
        // banner stops; scrolling back up restarts it.
        int centre = row.getTop() + row.getHeight() / 2;
        scrollBy(centre);
        assertFalse(running(banner));
        scrollBy(-centre);
        assertTrue(running(banner));

        // Showing another page stops the banner even though its row is still laid out, and
        // returning to page 0 restarts it.
        pager.setCurrentItem(1, false);
        assertFalse(running(banner));
        pager.setCurrentItem(0, false);
        assertTrue(running(banner));
    }

    @Test
    public void showAndClickReachTheAdSdkStatistics() throws Exception {
        AdSdkApi.setServedKind(NativeAppInstallAd.class);
        openFeed(true, true);
        waitFor(() -> ads().size() == 1);
        View ad = adView(1);
        assertTrue(ad instanceof NativeAppInstallAdView);
        // A shown app-install ad is recorded as a statistic and logged once by the ad SDK; a click
        // on the ad view's first child logs one click.
        assertTrue(recorded("ad_shown||1||standin-1"));
        assertEquals(1, logged("ad show"));
        assertEquals(0, logged("ad click"));
        ((ViewGroup) ad).getChildAt(0).performClick();
        assertEquals(1, logged("ad click"));
    }

    @Test
    public void facebookAdChoicesOpensItsLinkThenClosesTheScreen() throws Exception {
        AdSdkApi.setServedKind(com.facebook.ads.NativeAd.class);
        openFeed(true, true);
        waitFor(() -> ads().size() == 1);
        adView(1).findViewById(R.id.iv_infoflow_ad_choice).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The started link is the Facebook ad's AdChoices URL. The feed screen finishes 1.5 s of
        // looper time later.
        assertEquals(new com.facebook.ads.NativeAd(app, "x").getAdChoicesLinkUrl(), link.getDataString());
        assertFalse(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aPageClosedWithoutAnAdRecordsWhy() throws Exception {
        openFeed(true, true);
        waitFor(() -> ads().size() == 1);
        // A page closed after an ad was shown records no ad_not_shown.
        closeFeed();
        assertFalse(recorded("ad_not_shown"));

        // The next screen shows the kept list: no new list, so no ad was asked for.
        openFeed(true, true);
        assertEquals(0, ads().size());
        closeFeed();
        // Each no-ad case records ad_not_shown with its own value: 2 for a kept list, 5 with ads
        // off, 1 for a failed feed, 3 when ad loads fail.
        assertTrue(recorded("ad_not_shown||2"));
    }

    @Test
    public void adsSwitchedOffAreNeitherAskedForNorShown() throws Exception {
        openFeed(true, false);
        // With ads off, the list holds only the 8 videos, and even a stop asks the ad SDK for
        // nothing.
        waitFor(() -> adapter.getItemCount() == 8);
        stopAt(1);
        closeFeed();
        assertEquals(0, logged("loadAdBean"));
        assertTrue(recorded("ad_not_shown||5"));
    }

    @Test
    public void aFailedFeedRecordsTheEmptyList() throws Exception {
        openFeed(false, true);
        waitFor(() -> page.findViewById(R.id.cl_infoflow_err_retry_btn) != null);
        closeFeed();
        assertTrue(recorded("ad_not_shown||1"));
    }

    @Test
    public void aFailedAdLoadIsAskedForAgainAtTheNextStopAndRecordsNoneInserted() throws Exception {
        // String is served as the ad kind, which the test treats as a failed load. The next stop
        // asks again, and no ad row is ever inserted.
        AdSdkApi.setServedKind(String.class);
        openFeed(true, true);
        waitFor(() -> logged("loadAdBean") == 1);
        stopAt(1);
        assertEquals(2, logged("loadAdBean"));
        closeFeed();
        assertEquals(0, ads().size());
        assertTrue(recorded("ad_not_shown||3"));
    }
}

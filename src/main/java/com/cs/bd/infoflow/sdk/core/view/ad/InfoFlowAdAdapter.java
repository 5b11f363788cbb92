/*
 * Extends the info-feed adapter with ad rows. An InfoFlowAdFetcher loads ads, and each loaded
 * AdRequester is inserted as a list item that the AdPlaceholderItem strategy draws. An ad is
 * placed only when the list is idle, uses a LinearLayoutManager, and the first fully visible item
 * is more than five positions past the last ad. It then goes just after that item, or at the end.
 * adRequesters maps those positions to their requesters. Scrolling, binding and focus changes
 * enable a requester's refresh only while the page has focus and the ad's vertical center lies
 * inside the RecyclerView. On destroy, ads are released and one reason code for a missing ad is
 * uploaded.
 */
package com.cs.bd.infoflow.sdk.core.view.ad;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cs.bd.commerce.util.task.TaskExecutor;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.ad.AdFetcher;
import com.cs.bd.infoflow.sdk.core.ad.AdRequester;
import com.cs.bd.infoflow.sdk.core.ad.AdSettings;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.util.Callback2;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowPageView;
import com.cs.bd.infoflow.sdk.core.widget.adapter.AdPlaceholderItem;
import com.cs.bd.infoflow.sdk.core.widget.adapter.InfoFlowAdapter;
import com.cs.bd.infoflow.sdk.core.widget.adapter.SimpleRecyclerViewHolder;
import com.cs.bd.infoflow.sdk.core.widget.adapter.StrategyRecyclerAdapter;

import java.util.List;

public class InfoFlowAdAdapter extends InfoFlowAdapter implements AdFetcher.AdFetchListener {

    private final InfoFlowAdFetcher adFetcher;
    private final ScrollListener scrollListener;
    /**
     * Requesters keyed by the position they were inserted at; updateAdRefresh and onFocusChanged
     * read it, and releaseAds empties it.
     */
    private final SparseArrayCompat<AdRequester> adRequesters = new SparseArrayCompat<>();
    /**
     * Position of the latest inserted ad, or -1 when the current list has none; it sets the
     * minimum spacing for the next ad.
     */
    private int lastAdPosition = -1;
    /**
     * Set on the first insertion and never cleared here; on destroy, false yields the "3" report.
     */
    private boolean adInserted = false;
    private AdPlaceholderItem adPlaceholder;
    /**
     * Page focus as last reported; while false, every refresh path leaves ads disabled.
     */
    private boolean focused;
    /**
     * Given to the fetcher so it can ask whether a requester can be placed now. A true result
     * means tryInsertAd has already inserted it.
     */
    private Callback2<AdRequester, Boolean> canInsertCallback = new Callback2<AdRequester, Boolean>() {
        @Override
        public Boolean call(AdRequester adRequester) {
            return tryInsertAd(adRequester);
        }
    };

    public InfoFlowAdAdapter(Context context, InfoPage infoPage) {
        super(context, infoPage);
        // The adapter itself is the fetch listener, so loaded ads come back through onAdLoaded.
        adFetcher = new InfoFlowAdFetcher(context, AdSettings.getPageId(), this);
        scrollListener = new ScrollListener();
    }

    @Override
    public InfoFlowAdapter attach(InfoFlowPageView pageView, RecyclerView recycler) {
        // Removing first means repeated attach calls leave a single registration of the listener.
        recycler.removeOnScrollListener(scrollListener);
        recycler.addOnScrollListener(scrollListener);
        return super.attach(pageView, recycler);
    }

    @Override
    protected void onCreateStrategies(List<StrategyRecyclerAdapter.Strategy> strategies) {
        super.onCreateStrategies(strategies);
        // The placeholder instance is kept so bindViewData can spot ad rows by comparing strategy
        // identity.
        adPlaceholder = new AdPlaceholderItem();
        strategies.add(adPlaceholder);
    }

    @Override
    protected void bindViewData(SimpleRecyclerViewHolder holder, int viewType, Object data, int position) {
        super.bindViewData(holder, viewType, data, position);
        StrategyRecyclerAdapter.Strategy strategy = getStrategy(position);
        if (adPlaceholder == strategy) {
            View adView = holder.getView();
            // Posted so the check runs after layout, when getTop and getHeight hold real values.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    int adTop = adView.getTop();
                    int adHeight = adView.getHeight();
                    int recyclerHeight = recyclerView.getHeight();
                    // Center is top plus half the height. For example, top 900 and height 300 give
                    // 1050, so a 1000-pixel-high list turns refresh off.
                    int adCenter = adTop + (adHeight >> 1);
                    Logger.debug("InfoFlowAdAdapter", "bindViewData: 当前绑定到界面上的对象为广告，刷新展示状态: top = " + adTop + ", height = " + adHeight + "，中位线：" + adCenter + ", 容器高度 = " + recyclerHeight);
                    // Rows using the placeholder strategy carry the AdRequester that tryInsertAd
                    // put in the list.
                    AdRequester requester = (AdRequester) data;
                    if (!focused) {
                        Logger.debug("InfoFlowAdAdapter", "bindViewData: 添加广告" + requester + "到界面，此时界面未获取到焦点，设置成不刷新");
                        requester.setRefreshEnabled(false);
                    } else if (adCenter > 0 && adCenter < recyclerHeight) {
                        Logger.debug("InfoFlowAdAdapter", "bindViewData: 添加广告" + requester + "到界面，设置成可刷新");
                        requester.setRefreshEnabled(true);
                    } else {
                        Logger.debug("InfoFlowAdAdapter", "bindViewData: 添加广告" + requester + "到界面，设置成不刷新");
                        requester.setRefreshEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    protected void beforeDisplayNewList() {
        super.beforeDisplayNewList();
        Logger.debug("InfoFlowAdAdapter", "beforeDisplayNewList: 清空广告数据");
        // Resetting means the first ad in a new list is not held back by spacing from the old one.
        lastAdPosition = -1;
        releaseAds();
    }

    @Override
    protected void afterDisplayNewList() {
        super.afterDisplayNewList();
        // The insert callback is set again and a fetch starts once the new list is on screen.
        adFetcher.setInsertCallback(canInsertCallback);
        adFetcher.requestAd();
    }

    @Override
    public void destroy() {
        super.destroy();
        Logger.debug("InfoFlowAdAdapter", "destroy: 销毁广告数据");
        releaseAds();
        adFetcher.destroy();

        // 上报广告未展示的原因
        if (!InfoFlowSettings.getInstance(getContext()).isAdEnabled()) {
            InfoFlowStatistics.uploadAdNotShown(getContext(), "5");
        } else if (isListEmpty()) {
            InfoFlowStatistics.uploadAdNotShown(getContext(), "1");
        } else if (adFetcher.getRequestCount() == 0) {
            InfoFlowStatistics.uploadAdNotShown(getContext(), "2");
        } else if (!adInserted) {
            InfoFlowStatistics.uploadAdNotShown(getContext(), "3");
        }
    }

    @Override
    public void onAdLoaded(final AdRequester requester) {
        // The body runs through runOnMainThread, so the RecyclerView is read and changed there.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // While the list moves, the ad is not placed and "4" is reported. The idle handler
                // in ScrollListener then requests again.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.debug("InfoFlowAdAdapter", "onAdLoaded: 广告加载完成但是此时列表未处于稳定状态，等待下次展示机会");
                    InfoFlowStatistics.uploadAdNotShown(getContext(), "4");
                } else if (tryInsertAd(requester)) {
                    // The fetcher is told to consume a requester only after it has actually been
                    // inserted.
                    adFetcher.consume(requester);
                }
            }
        });
    }

    /**
     * Places the requester if the layout and spacing allow, records it, and starts the next fetch.
     * On false the list is unchanged.
     */
    private boolean tryInsertAd(AdRequester requester) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            Logger.debug("InfoFlowAdAdapter", "onAdLoaded: 当前列表的 LayoutManager 不是线性列表或者为 null，等待下次展示机会");
            return false;
        }

        int firstItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        if (firstItemPosition == RecyclerView.NO_POSITION) {
            Logger.debug("InfoFlowAdAdapter", "onAdLoaded: 当前列表不存在完全可见的 item，等待下次展示机会");
            return false;
        } else if (lastAdPosition > -1 && firstItemPosition - lastAdPosition <= 5) {
            Logger.debug("InfoFlowAdAdapter", "insertAd: 上一个广告位置=" + lastAdPosition + "，而当前第一个完全展示的索引 = " + firstItemPosition + "，间隔未超过 5 个，等待下次展示机会");
            return false;
        }

        // With 20 items, a first visible item of 17 inserts at 18, since 18 < 19. A first visible
        // item of 18 fails that test and appends at 20. A list of one item or none also appends.
        int position = firstItemPosition + 1;
        int itemCount = getItemCount();
        if (itemCount > 1 && position < itemCount - 1) {
            insertItem(position, requester);
            Logger.debug("InfoFlowAdAdapter", "onAdLoaded: 广告植入位置：" + position);
        } else {
            position = itemCount;
            appendItems(new Object[]{requester});
            Logger.debug("InfoFlowAdAdapter", "onAdLoaded: 广告插入到末尾: " + position);
        }
        // The chosen position becomes the spacing reference and the map key. A new fetch follows
        // right away so the next ad is ready.
        lastAdPosition = position;
        adRequesters.put(position, requester);
        adInserted = true;
        adFetcher.requestAd();
        return true;
    }

    private void releaseAds() {
        AdRequester requester;
        // Every stored requester is destroyed, null slots are skipped, and the map is emptied
        // after the loop.
        for (int totalSize = adRequesters.size(), i = 0; i < totalSize; i++) {
            requester = adRequesters.valueAt(i);
            if (requester != null) {
                requester.destroy();
            }
        }
        adRequesters.clear();
    }

    @Override
    public void reportAdShown(AdRequester requester) {
        // Uploads the requester's module id and ad id as a shown event.
        InfoFlowStatistics.uploadAdShown(getContext(), requester.getAdModuleId(), requester.getAdId());
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        Logger.debug("InfoFlowAdAdapter", "onFocusChanged: " + focused + getInfoPage());
        // Stored before updateAdRefresh runs, because that method returns early unless focused is
        // true.
        this.focused = focused;
        if (!focused) {
            Logger.debug("InfoFlowAdAdapter", "onFocusChanged: 当前界面失去焦点，设定广告不刷新");

            // On losing focus, refresh is turned off for every stored requester, wherever it sits.
            int totalSize = adRequesters.size();
            for (int i = 0; i < totalSize; i++) {
                AdRequester requester = adRequesters.valueAt(i);
                if (requester != null) {
                    requester.setRefreshEnabled(false);
                }
            }
        } else {
            Logger.debug("InfoFlowAdAdapter", "onFocusChanged: 获取界面焦点，按照广告位置设置刷新装填");
            scrollListener.updateAdRefresh();
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When scrolling stops, the callback is set again and a fetch starts, which gives an
            // ad skipped during the scroll another chance.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                adFetcher.setInsertCallback(canInsertCallback);
                adFetcher.requestAd();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Refresh is recomputed only while moving; the move to idle goes through
            // onScrollStateChanged instead.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                updateAdRefresh();
            }
        }

        /**
         * Sets each stored requester's refresh by whether its row's vertical center is inside the
         * list; it does nothing without focus.
         */
        private void updateAdRefresh() {
            if (!InfoFlowAdAdapter.this.focused) {
                return;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) InfoFlowAdAdapter.this.recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // Returns with no change when no item is visible or the first and last visible
            // positions coincide.
            if (firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition == RecyclerView.NO_POSITION || firstVisiblePosition >= lastVisiblePosition) {
                return;
            }

            int position;
            View adView;

            for (int totalSize = adRequesters.size(), i = 0; i < totalSize; i++) {
                position = adRequesters.keyAt(i);

                AdRequester requester = adRequesters.valueAt(i);
                if (firstVisiblePosition <= position && position <= lastVisiblePosition) {
                    adView = layoutManager.findViewByPosition(position);
                    SimpleRecyclerViewHolder viewHolder = adView != null ? (SimpleRecyclerViewHolder) adView.getTag() : null;
                    // The row at that position must really hold this requester; otherwise its
                    // refresh state is left as it was.
                    if (viewHolder != null && viewHolder.getData() == requester) {
                        // 广告中线处于列表可见区域内时才允许刷新
                        int adTop = adView.getTop();
                        // Center is top plus half of bottom minus top. For example, top -200 and
                        // bottom 100 give -50, so refresh is off.
                        int adCenter = adTop + ((adView.getBottom() - adTop) >> 1);
                        int recyclerHeight = InfoFlowAdAdapter.this.recyclerView.getHeight();
                        if (adCenter > 0 && adCenter < recyclerHeight) {
                            requester.setRefreshEnabled(true);
                        } else {
                            requester.setRefreshEnabled(false);
                        }
                    }
                } else {
                    // A requester whose position lies outside the visible range is set not to
                    // refresh.
                    requester.setRefreshEnabled(false);
                }
            }
        }
    }
}

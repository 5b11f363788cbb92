/*
 * Shows one info page as a refreshable list inside a frame that switches between three states: the
 * list, a loading view and a retry view. The loading and retry views are inflated from view stubs
 * the first time they are needed. create inflates the layout and calls setup, which picks an ad or
 * plain adapter by whether the page has ads, reports visible videos when scrolling stops, and
 * registers this view with the nested layout for refresh and page callbacks. Loads go through
 * loadPage or loadMore, whose callbacks show toasts, end the layout's loading state and report
 * results. Focus changes drive the first load, stay-time counting and the adapter's own focus
 * handling.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlow;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.statistics.video.VideoStats;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.tracking.MainPageStayCounter;
import com.cs.bd.infoflow.sdk.core.util.InfoFlowToast;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.view.ad.InfoFlowAdAdapter;
import com.cs.bd.infoflow.sdk.core.widget.NestedRecyclerLayout;
import com.cs.bd.infoflow.sdk.core.widget.PageViewListener;
import com.cs.bd.infoflow.sdk.core.widget.adapter.InfoFlowAdapter;

public class InfoFlowPageView extends FrameLayout implements NestedRecyclerLayout.RefreshListener, PageViewListener {

    /**
     * Shared by every instance and filled lazily by getTipHeight; zero means the dimension has not
     * been read yet.
     */
    private static int tipHeight;
    /**
     * Replaced in setup by a tag that includes the page, so log lines from different pages can be
     * told apart.
     */
    private String logTag = "InfoFlowPageView";
    private TextView updateTip;
    private NestedRecyclerLayout recyclerLayout;
    private View retryView;
    private View refreshingView;
    private InfoPage infoPage;
    private InfoFlowAdapter adapter;
    /**
     * Set to true on focus, and no method in this class sets it back to false. As a result, the
     * loading view and cache check in onPageFocusChanged run only on the first focus.
     */
    private boolean pageFocused;


    public InfoFlowPageView(@NonNull Context context) {
        this(context, null);
    }

    public InfoFlowPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating without a parent returns the page root itself, and onFinishInflate has already run
     * by then. That is why setup can rely on recyclerLayout and updateTip being found.
     */
    public static InfoFlowPageView create(InfoPage infoPage, Context context, @Nullable ViewGroup parent) {
        InfoFlowPageView view = (InfoFlowPageView) LayoutInflater.from(context).inflate(R.layout.cl_infoflow_page, null, false);
        view.setup(infoPage);
        return view;
    }

    public InfoFlowPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the dimension in pixels once and keeps it in the static field for all later calls.
     */
    public int getTipHeight() {
        if (tipHeight == 0) {
            tipHeight = getResources().getDimensionPixelSize(R.dimen.cl_infoflow_updated_news_count_tip_h);
        }
        return tipHeight;
    }


    /**
     * 显示或隐藏 "有新内容" 提示条
     */
    @Override
    public void showUpdateTip(int newCount, boolean show) {
        // For example, newCount 3 is formatted into the news-updated string. Hiding uses
        // INVISIBLE, so the tip keeps its space in the layout.
        if (show) {
            final String val = getResources().getString(R.string.cl_infoflow_news_updated_format, newCount);
            updateTip.setVisibility(VISIBLE);
            updateTip.setText(val);
        } else {
            updateTip.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateTip = (TextView) findViewById(R.id.cl_infoflow_updateTip);
        recyclerLayout = (NestedRecyclerLayout) findViewById(R.id.cl_infoflow_nestedRecyclerLayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // adapter is only assigned in setup, so a view inflated without create reaches detach with
        // a null adapter.
        if (adapter != null) {
            adapter.destroy();
        }
    }

    public InfoPage getInfoPage() {
        return infoPage;
    }

    public InfoFlowAdapter getAdapter() {
        return adapter;
    }

    private void setup(InfoPage infoPage) {
        this.infoPage = infoPage;
        logTag = "InfoFlowPageView/" + infoPage;
        final RecyclerView recyclerView = recyclerLayout.getRecyclerView();
        // Ad pages get an InfoFlowAdAdapter. Everything else in this view handles both adapters
        // through the InfoFlowAdapter type.
        if (this.infoPage.hasAd()){
            adapter = new InfoFlowAdAdapter(getContext(), infoPage);
        } else {
            adapter = new InfoFlowAdapter(getContext(), infoPage);
        }
        // When the adapter fires its load-start callback (registered with the value 5), the page
        // fetches more items and reports the load with type 4.
        adapter.setLoadStartListener(5, new InfoFlowAdapter.LoadStartListener() {
            @Override
            public void onLoadStart() {
                InfoFlowPageView.this.loadMore(4);
            }
        });
        // A LinearLayoutManager is required because both visible-item scans cast the layout
        // manager to it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only when scrolling stops, and reports each video item between the first
                // and last visible positions, just as reportVisibleVideos does. NO_POSITION, as in
                // an empty list, skips reporting.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int start = layoutManager.findFirstVisibleItemPosition();
                    final int end = layoutManager.findLastVisibleItemPosition();

                    if (start == RecyclerView.NO_POSITION
                            || end == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Positions are inclusive: first 2 and last 5 check items 2, 3, 4 and 5. A
                    // video still on screen after the next scroll stop is reported again.
                    for (; start <= end; start++) {
                        final Object item = InfoFlowPageView.this.adapter.getItem(start);
                        if (item instanceof VideoFlow) {
                            VideoStats.uploadVideoShow(
                                    ((VideoFlow) item).getVideoId(),
                                    InfoFlowSettings.getInstance(getContext()).getStatisticsId(),
                                    getInfoPage().getLoader().getId(),
                                    1,
                                    1
                            );
                        }
                    }
                }
            }
        });

        // Attaching comes after the recycler view has its layout manager and adapter. The nested
        // layout then routes pull-to-refresh and page events back to this view.
        adapter.attach(this, recyclerView);
        recyclerLayout.setRefreshListener(this);
        recyclerLayout.setPageViewListener(this);
    }

    /**
     * Reports every video among the items visible right now, for callers that cannot wait for a
     * scroll to stop.
     */
    public void reportVisibleVideos(){
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerLayout.getRecyclerView().getLayoutManager();
        int start = layoutManager.findFirstVisibleItemPosition();
        final int end = layoutManager.findLastVisibleItemPosition();
        if (start == RecyclerView.NO_POSITION
                || end == RecyclerView.NO_POSITION){
            return;
        }
        for (;start <= end;start++){
            final Object item = adapter.getItem(start);
            if (item instanceof VideoFlow){
                VideoStats.uploadVideoShow(
                        ((VideoFlow) item).getVideoId(),
                        InfoFlowSettings.getInstance(getContext()).getStatisticsId(),
                        getInfoPage().getLoader().getId(),
                        1,
                        1
                );
            }
        }
    }

    /**
     * The refresh state is set whether or not the list is already at the top. A list below the top
     * first scrolls smoothly to position 0.
     */
    public void scrollToTopAndRefresh() {
        if (!adapter.isAtTop()) {
            recyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
        recyclerLayout.setState(NestedRecyclerLayout.State.DRAG_REFRESHING, true);
    }

    /**
     * type is passed through to statistics: 0, used by the first focused load, skips the result
     * upload, and 3 comes from the retry button.
     */
    @Override
    public void loadPage(int type) {
        InfoFlowStatistics.uploadLoadRequest(getContext(), infoPage.getSender());
        adapter.loadPage(new InfoFlowAdapter.LoadResultListener() {
            @Override
            public void onLoadResult(boolean success, boolean hasNext, int newCount, int reason) {
                // A load counts as successful only when it succeeded, has a next page and added
                // items. The first failing check picks errCode: failure 0, no next page 1,
                // negative count 2, zero count 3. For example, success true, hasNext true and
                // newCount 0 give errCode 3, an already-the-latest toast and an unsuccessful
                // result. Codes 0 and 1 show the network error toast, and code 2 shows no toast.
                final boolean loadSuccessful = success && hasNext && newCount > 0;
                Integer errCode = null;
                if (!success) {
                    errCode = 0;
                } else if (!hasNext) {
                    errCode = 1;
                } else if (newCount < 0) {
                    errCode = 2;
                } else if (newCount == 0) {
                    errCode = 3;
                }
                if (errCode != null && errCode <= 1) {
                    InfoFlowToast.show(getContext(), R.string.cl_infoflow_net_err);
                } else if (errCode != null && errCode == 3) {
                    InfoFlowToast.show(getContext(), R.string.cl_infoflow_already_the_latest);
                }

                // Runs for every outcome and passes the count, even when it is zero or negative,
                // so the layout leaves its loading state.
                recyclerLayout.onLoadFinished(newCount);

                // The request above is uploaded even for type 0; only the result upload is
                // skipped.
                if (type != 0){
                    InfoFlowStatistics.uploadLoadResult(getContext(), loadSuccessful, errCode, infoPage.getSender(), type);
                }

            }
        });
    }

    @Override
    public void loadMore(int type) {
        // Handles results the same way as loadPage, but calls the adapter's loadMore. Type 4 comes
        // from the adapter's load-start callback.
        InfoFlowStatistics.uploadLoadRequest(getContext(), infoPage.getSender());
        adapter.loadMore(new InfoFlowAdapter.LoadResultListener() {
            @Override
            public void onLoadResult(boolean success, boolean hasNext, int newCount, int reason) {
                final boolean loadSuccessful = success && hasNext && newCount > 0;
                Integer errCode = null;
                if (!success) {
                    errCode = 0;
                } else if (!hasNext) {
                    errCode = 1;
                } else if (newCount < 0) {
                    errCode = 2;
                } else if (newCount == 0) {
                    errCode = 3;
                }
                if (errCode != null && errCode <= 1) {
                    InfoFlowToast.show(getContext(), R.string.cl_infoflow_net_err);
                } else if (errCode != null && errCode == 3) {
                    InfoFlowToast.show(getContext(), R.string.cl_infoflow_already_the_latest);
                }

                recyclerLayout.onLoadFinished(newCount);

                if (type != 0){
                    InfoFlowStatistics.uploadLoadResult(getContext(), loadSuccessful, errCode, infoPage.getSender(), type);
                }

            }
        });
    }


    public boolean isPageFocused() {
        return pageFocused;
    }

    public void onPageFocusChanged(boolean focused) {
        // Only the switch from unfocused to focused shows the loading view and checks the cache. A
        // valid cache skips the request; otherwise loadPage(0) fetches without reporting a result.
        if (!pageFocused && focused){
            showRefreshingView();
            final boolean cacheAlive = adapter.hasValidCache();
            if (!cacheAlive){
                Logger.log(logTag, "onPageFocusChanged-> 缓存数据不存在或者已经过期，发起新的请求");
                loadPage(0);
            } else {
                Logger.log(logTag, "onPageFocusChanged-> 未过期的数据存在，无需发起新的请求");
            }
        }
        if (focused){
            pageFocused = true;
        }

        // Every call is passed to the stay counter as an enter or exit, then to the adapter,
        // whatever the earlier focus state.
        if (focused) {
            MainPageStayCounter.getInstance(getContext()).onEnter(infoPage);
        } else {
            MainPageStayCounter.getInstance(getContext()).onExit(infoPage);
        }
        adapter.onFocusChanged(focused);
    }

    /**
     * 展现加载失败的重试界面
     */
    public void showRetryView() {
        Logger.log(logTag, "showRetryView: ");
        // The stub is inflated only once; later calls reuse the same view and its retry handler.
        // That handler switches to the loading view and reloads with type 3.
        if (retryView == null){
            retryView = ((ViewStub) findViewById(R.id.cl_infoflow_view_retry_stub)).inflate();
            retryView.findViewById(R.id.cl_infoflow_err_retry_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRefreshingView();
                    loadPage(3);
                }
            });
        }
        // Views are hidden rather than removed, and the loading view is only touched if it was
        // ever inflated.
        recyclerLayout.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.VISIBLE);
        if (refreshingView != null){
            refreshingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 展现正在加载内容界面
     */
    public void showRefreshingView() {
        Logger.log(logTag, "showRefreshingView: ");
        // Inflated on first use, which happens on the first focus. Later calls just change
        // visibility.
        if (refreshingView == null){
            refreshingView = ((ViewStub) findViewById(R.id.cl_infoflow_view_refreshing_stub)).inflate(); //初始化展示

        }
        recyclerLayout.setVisibility(View.INVISIBLE);
        if (retryView != null){
            retryView.setVisibility(View.INVISIBLE);
        }
        refreshingView.setVisibility(View.VISIBLE);
    }

    /**
     * 展现标准的rv
     */
    public void showRecyclerView() {
        Logger.log(logTag, "showRecyclerView: ");
        // Neither stub is inflated here; only the views that already exist get hidden.
        recyclerLayout.setVisibility(View.VISIBLE);
        if (retryView != null){
            retryView.setVisibility(View.INVISIBLE);
        }
        if (refreshingView != null){
            refreshingView.setVisibility(View.INVISIBLE);
        }
    }
}

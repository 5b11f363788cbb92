/*
 * Adapter for one feed page of VideoFlow rows, backed by the page's loader. It starts from the
 * loader's cache when that cache is valid. loadPage replaces the list and loadMore appends to it;
 * both pass the current video ids to the loader and report through LoadResultListener. attach adds
 * a scroll listener that calls LoadStartListener near the end of the list. The loading flag is
 * shared by both loads and the scroll trigger, and destroy makes later replies ignored. Thumbnails
 * are fetched off the main thread into a cache shared by all instances.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.bd.commerce.util.task.TaskExecutor;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlow;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlowResp;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtils;
import com.cs.bd.infoflow.sdk.core.util.Callback;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.view.InfoFlowPageView;
import com.cs.bd.infoflow.sdk.core.view.InfoflowWebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The videos of one feed page. Loads through the page's loader; a tap on a video opens it.
 */
public class InfoFlowAdapter extends StrategyRecyclerAdapter {

    public interface LoadStartListener {
        void onLoadStart();
    }

    public interface LoadResultListener {
        /**
         * success: a reply came; hasNext: it held videos; newCount: videos added; reason: 0, or
         * REASON_FAILED when no reply came.
         */
        void onLoadResult(boolean success, boolean hasNext, int newCount, int reason);
    }

    public static final int REASON_FAILED = 1;
    private static final String TAG = "InfoFlowAdapter";
    /**
     * LruCache counts entries unless sizeOf is overridden, so this holds up to 40 bitmaps in
     * total, shared by every adapter.
     */
    private static final LruCache<String, Bitmap> IMAGES = new LruCache<>(40);

    private final InfoPage infoPage;
    private InfoFlowPageView pageView;
    private LoadStartListener loadStartListener;
    /**
     * How many rows from the end the last visible row must reach before a load is asked for.
     */
    private int loadThreshold;
    /**
     * True from the start of a load until its reply arrives. It blocks loadMore and the scroll
     * trigger in the meantime.
     */
    private boolean loading;
    private boolean destroyed;
    /**
     * Counts gestures that begin a drag, not scrolled pixels; clickCount counts video taps.
     */
    private int scrollCount;
    private int clickCount;

    public InfoFlowAdapter(Context context, InfoPage infoPage) {
        super(context);
        this.infoPage = infoPage;
        // Rows from a valid cache show at once, before any request.
        if (infoPage.getLoader().hasValidCache()) {
            items.addAll(infoPage.getLoader().getCache());
        }
    }

    @Override
    protected void onCreateStrategies(List<Strategy> strategies) {
        strategies.add(new VideoStrategy());
    }

    public InfoPage getInfoPage() {
        return infoPage;
    }

    public void setLoadStartListener(int threshold, LoadStartListener listener) {
        loadThreshold = threshold;
        loadStartListener = listener;
    }

    public Object getItem(int position) {
        // Returns null instead of throwing for an index outside the list.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Keeps the list view; counts its scrolls and asks for more when a scroll nears the end.
     */
    public InfoFlowAdapter attach(InfoFlowPageView pageView, RecyclerView recycler) {
        this.pageView = pageView;
        this.recyclerView = recycler;
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Counts each time the user starts dragging; flings and programmatic scrolls that
                // do not pass through the dragging state are not counted.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollCount++;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Fires only while scrolling toward the end with no load running. Example: with 20
                // rows and a threshold of 3, the call fires once the last visible position reaches
                // 17.
                if (dy > 0 && !loading && loadStartListener != null && layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getItemCount() - loadThreshold) {
                    loadStartListener.onLoadStart();
                }
            }
        });
        return this;
    }

    public boolean isAtTop() {
        // Before attach there is no list, and it is treated as being at the top.
        return recyclerView == null || !recyclerView.canScrollVertically(-1);
    }

    public boolean hasValidCache() {
        return infoPage.getLoader().hasValidCache();
    }

    private List<String> videoIds() {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof VideoFlow) {
                ids.add(((VideoFlow) item).getVideoId());
            }
        }
        return ids;
    }

    /**
     * Loads the first page; when it holds videos it replaces the list.
     */
    public void loadPage(final LoadResultListener listener) {
        loading = true;
        // The ids are taken before the request, so the new-count compares the reply with the list
        // as it was when the load began.
        final List<String> ids = videoIds();
        infoPage.getLoader().load(getContext(), true, ids, new Callback<VideoFlowResp>() {
            @Override
            public void call(VideoFlowResp resp) {
                // Cleared before the destroyed check, so the flag never stays set after a reply.
                loading = false;
                if (destroyed) {
                    return;
                }
                // A null reply means no answer, which is reported as REASON_FAILED.
                if (resp == null) {
                    listener.onLoadResult(false, false, 0, REASON_FAILED);
                    return;
                }
                List<VideoFlow> videos = resp.getVideos();
                int newCount = 0;
                // Counts reply videos that were not already listed. Example: listed a and b, reply
                // a, c and d gives newCount 2.
                for (VideoFlow video : videos) {
                    if (!ids.contains(video.getVideoId())) {
                        newCount++;
                    }
                }
                // An empty reply keeps the current rows instead of clearing the page.
                if (!videos.isEmpty()) {
                    beforeDisplayNewList();
                    items.clear();
                    items.addAll(videos);
                    notifyDataSetChanged();
                    afterDisplayNewList();
                }
                listener.onLoadResult(true, !videos.isEmpty(), newCount, 0);
            }
        });
    }

    /**
     * Loads the videos after those listed and appends them. Ignored while a load runs.
     */
    public void loadMore(final LoadResultListener listener) {
        // Skips the request entirely rather than queueing it, so the listener is not called in
        // this case.
        if (loading) {
            Logger.debug(TAG, "loadMore: a load is running");
            return;
        }
        loading = true;
        // A set, so ids.add below skips both videos already listed and repeats within the reply
        // itself.
        final Set<String> ids = new LinkedHashSet<>(videoIds());
        infoPage.getLoader().load(getContext(), false, ids, new Callback<VideoFlowResp>() {
            @Override
            public void call(VideoFlowResp resp) {
                loading = false;
                if (destroyed) {
                    return;
                }
                if (resp == null) {
                    listener.onLoadResult(false, false, 0, REASON_FAILED);
                    return;
                }
                List<Object> added = new ArrayList<>();
                for (VideoFlow video : resp.getVideos()) {
                    // add returns false for an id already in the set. Example: listed a and b,
                    // reply b, c and c appends only c.
                    if (ids.add(video.getVideoId())) {
                        added.add(video);
                    }
                }
                if (!added.isEmpty()) {
                    appendItems(added.toArray());
                }
                // hasNext is true whenever the reply held any videos, even when all were
                // duplicates and nothing was added.
                listener.onLoadResult(true, !resp.getVideos().isEmpty(), added.size(), 0);
            }
        });
    }

    protected void beforeDisplayNewList() {
    }

    protected void afterDisplayNewList() {
    }

    /**
     * A page that gains focus with videos already listed (a valid cache) shows them.
     */
    public void onFocusChanged(boolean focused) {
        // While a load runs, the page is left for the load result to update.
        if (focused && !loading && !isListEmpty() && pageView != null) {
            pageView.showRecyclerView();
        }
    }

    /**
     * Stops taking load results; the loader keeps its list for the next screen.
     */
    public void destroy() {
        destroyed = true;
    }

    public int getScrollCount() {
        return scrollCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    private class VideoStrategy extends Strategy {
        @Override
        public boolean isFor(Object data) {
            return data instanceof VideoFlow;
        }

        @Override
        public View createView(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.cl_infoflow_layout_video_item, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag is its SimpleRecyclerViewHolder, which holds the VideoFlow
                    // bound last.
                    VideoFlow video = (VideoFlow) ((SimpleRecyclerViewHolder) v.getTag()).getData();
                    clickCount++;
                    Activity activity = ActivityUtils.findActivity(v);
                    if (activity != null) {
                        // Nothing opens when the view has no Activity above it, but the tap is
                        // still counted.
                        InfoflowWebViewActivity.openLink(activity, video.getVideoUrl(), video.toString(), infoPage);
                    }
                }
            });
            return view;
        }

        @Override
        public void bindView(View view, Object data, int position) {
            VideoFlow video = (VideoFlow) data;
            ((TextView) view.findViewById(R.id.tv_info_item_title)).setText(video.getTitle());
            ((TextView) view.findViewById(R.id.tv_info_item_source)).setText(video.getAuthor());
            ((TextView) view.findViewById(R.id.tv_info_item_like_count)).setText(String.valueOf(video.getLikeCount()));
            // Keeps the old image out of a recycled row.
            loadImage((ImageView) view.findViewById(R.id.iv_info_item_img), video.getImageUrl());
        }
    }

    /**
     * Shows the image at the url, downloaded once on a background thread.
     */
    private static void loadImage(final ImageView view, final String url) {
        // The tag records the url this view wants now, so a download that finishes after the row
        // is rebound to another video is dropped.
        view.setTag(R.id.iv_info_item_img, url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : IMAGES.get(url);
        // A null here clears the image a recycled row still shows until the download ends.
        view.setImageBitmap(cached);
        if (cached != null || TextUtils.isEmpty(url)) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream on success and on error; a failed download
                // or decode is only logged and leaves the row blank.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        IMAGES.put(url, bitmap);
                        TaskExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Applied on the thread TaskExecutor posts to, and only when the
                                // view still wants this url.
                                if (url.equals(view.getTag(R.id.iv_info_item_img))) {
                                    view.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "loadImage: " + url, e);
                }
            }
        });
    }
}

/*
 * Lists the feed tabs and gives each a Loader that posts a JSON request to the feed server and
 * keeps the videos received so far. A first-page load replaces the kept list, a later load appends
 * to it, and both refresh the receive time used by hasValidCache. The reply is parsed in the
 * network callback, but the list is updated and the caller notified on the main looper through
 * TaskExecutor.
 */
package com.cs.bd.infoflow.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.commerce.util.retrofit.RetrofitProxy;
import com.cs.bd.commerce.util.retrofit.RetrofitRequest;
import com.cs.bd.commerce.util.task.TaskExecutor;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlow;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlowRequestBody;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlowRequestPhead;
import com.cs.bd.infoflow.sdk.core.bean.VideoFlowResp;
import com.cs.bd.infoflow.sdk.core.util.Callback;
import com.cs.bd.infoflow.sdk.core.util.Logger;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The feed's tabs. Each page loads its videos from the feed server under its own module id.
 */
public enum InfoPage {
    FOR_YOU("1", "for_you", R.string.cl_infoflow_for_you),
    HOT("2", "hot", R.string.cl_infoflow_hot),
    FUNNY("3", "funny", R.string.cl_infoflow_funny),
    GIRLS("4", "girls", R.string.cl_infoflow_girls),
    ENTERTAINMENT("5", "entertainment", R.string.cl_infoflow_entertainment),
    LIFESTYLE("6", "lifestyle", R.string.cl_infoflow_lifestyle);

    private final String sender;
    private final int title;
    private final Loader loader;

    /**
     * The module id is not kept on the page itself; it lives only in the page's own Loader, built
     * with the constant.
     */
    InfoPage(String moduleId, String sender, int title) {
        this.sender = sender;
        this.title = title;
        this.loader = new Loader(moduleId);
    }

    /**
     * The page's key in the statistics.
     */
    public String getSender() {
        return sender;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Only the first page carries feed ads.
     */
    public boolean hasAd() {
        return this == FOR_YOU;
    }

    public Loader getLoader() {
        return loader;
    }

    /**
     * Loads one module's videos from the feed server, whose url is the system property
     * {@link #FEED_URL_PROPERTY}. Keeps the list received so far and when it was received.
     */
    public static class Loader {
        public static final String FEED_URL_PROPERTY = "infoflow.feed.url";
        private static final String TAG = "InfoPageLoader";
        /**
         * Thirty minutes: a list received at time T is served as cache until T + 1,800,000 ms.
         */
        private static final long CACHE_VALID_MILLIS = 30 * 60 * 1000L;

        private final String id;
        /**
         * Written only in deliver on the main looper; volatile so hasValidCache and getCache on
         * other threads see the latest list and time.
         */
        private volatile List<VideoFlow> lastList;
        private volatile long lastTime;

        Loader(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public boolean hasValidCache() {
            List<VideoFlow> list = lastList;
            // An empty list never counts as a cache, whatever its age.
            return list != null && !list.isEmpty() && System.currentTimeMillis() - lastTime < CACHE_VALID_MILLIS;
        }

        public List<VideoFlow> getCache() {
            List<VideoFlow> list = lastList;
            // Returns a copy, so callers can change the result without touching the kept list;
            // never null.
            return list != null ? new ArrayList<>(list) : new ArrayList<VideoFlow>();
        }

        /**
         * Asks for the first page, or for the videos after the received ones. The reply, or null on
         * any failure, reaches the callback on the main looper.
         */
        public void load(Context context, final boolean firstPage, Collection<String> receivedIds,
                         final Callback<VideoFlowResp> callback) {
            // Read on every call, so the url can be set or changed at runtime; with none set the
            // callback still fires, with null.
            String url = System.getProperty(FEED_URL_PROPERTY);
            if (TextUtils.isEmpty(url)) {
                Logger.info(TAG, "load: no feed url set in " + FEED_URL_PROPERTY);
                deliver(firstPage, null, callback);
                return;
            }
            VideoFlowRequestBody body = new VideoFlowRequestBody();
            body.setPhead(VideoFlowRequestPhead.newInstance(context));
            body.setModuleId(id);
            // Status selects a first-page or next-page request; the received ids are sent as a
            // JSON array in either case.
            body.setStatus(firstPage ? VideoFlowRequestBody.STATUS_FIRST_PAGE : VideoFlowRequestBody.STATUS_SECOND_PAGE);
            body.setRecentReceivedVideos(new JSONArray(receivedIds));
            new RetrofitRequest(url, RetrofitRequest.Method.post)
                    .setBody(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                    .setListener(new RetrofitProxy.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                            VideoFlowResp resp = null;
                            try {
                                // A missing body or an unparsable reply is caught here and
                                // delivered as null, the same as a transport failure.
                                resp = VideoFlowResp.from(response.body().string());
                            } catch (Exception e) {
                                Logger.error(TAG, "load: bad reply of module " + id, e);
                            }
                            deliver(firstPage, resp, callback);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, Throwable t,
                                              RetrofitProxy.HttpErrorCode httpErrorCode) {
                            Logger.error(TAG, "load: " + httpErrorCode + " for module " + id, t);
                            deliver(firstPage, null, callback);
                        }
                    })
                    .enqueue(context);
        }

        private void deliver(final boolean firstPage, final VideoFlowResp resp, final Callback<VideoFlowResp> callback) {
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // A null reply or one with no videos leaves the kept list and time untouched
                    // but still reaches the callback.
                    if (resp != null && !resp.getVideos().isEmpty()) {
                        // A new list every time, so readers holding the previous one are
                        // unaffected: 10 kept videos plus a next page of 8 gives 18, while a first
                        // page of 8 gives 8.
                        List<VideoFlow> list = firstPage || lastList == null ? new ArrayList<VideoFlow>() : new ArrayList<>(lastList);
                        list.addAll(resp.getVideos());
                        lastList = list;
                        lastTime = System.currentTimeMillis();
                    }
                    callback.call(resp);
                }
            });
        }
    }
}

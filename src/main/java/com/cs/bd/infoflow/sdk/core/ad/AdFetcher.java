/*
 * Keeps at most one AdRequester for a page at a time. requestAd either starts a new request or,
 * once that request has loaded, offers it to the insert callback; a true answer consumes it so the
 * next requestAd starts over. Requesters report back through onLoaded and onShown, which pass
 * results on to the AdFetchListener.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.util.Callback2;
import com.cs.bd.infoflow.sdk.core.util.Logger;

/**
 * Fetches the ads of one page, one request at a time, while ads are switched on.
 */
public abstract class AdFetcher {

    public interface AdFetchListener {
        void onAdLoaded(AdRequester requester);

        void reportAdShown(AdRequester requester);
    }

    protected final Context context;
    private final String tag;
    private final int pageId;
    private final AdFetchListener listener;
    private Callback2<AdRequester, Boolean> insertCallback;
    private AdRequester current;
    /**
     * Counts requesters created, including ones that later failed.
     */
    private int requestCount;

    public AdFetcher(String tag, Context context, int pageId, AdFetchListener listener) {
        this.tag = tag;
        this.context = context;
        this.pageId = pageId;
        this.listener = listener;
    }

    protected abstract AdRequester createRequester(Context context, int adModuleId);

    public void setInsertCallback(Callback2<AdRequester, Boolean> insertCallback) {
        this.insertCallback = insertCallback;
    }

    /**
     * Offers a loaded ad to the insert callback; with none loaded or loading, starts a request.
     */
    public void requestAd() {
        if (!InfoFlowSettings.getInstance(context).isAdEnabled()) {
            Logger.debug(tag, "requestAd: ads are off");
            return;
        }
        if (current == null) {
            current = createRequester(context, pageId);
            requestCount++;
            current.load(this);
        } else if (current.isLoaded() && insertCallback != null && insertCallback.call(current)) {
            consume(current);
        }
    }

    public void consume(AdRequester requester) {
        if (requester == current) {
            current = null;
        }
    }

    void onLoaded(AdRequester requester, boolean success) {
        // Results from a requester that was consumed or destroyed in the meantime are ignored.
        if (requester != current) {
            return;
        }
        if (success) {
            listener.onAdLoaded(requester);
        } else {
            // A failed request is dropped so the next requestAd creates a fresh one.
            current = null;
        }
    }

    void onShown(AdRequester requester) {
        listener.reportAdShown(requester);
    }

    public void destroy() {
        if (current != null) {
            current.destroy();
            current = null;
        }
    }

    public int getRequestCount() {
        return requestCount;
    }
}

/*
 * Base for one ad request that an AdFetcher drives: the fetcher calls load(AdFetcher), which
 * records the fetcher and then runs the subclass load. Subclasses report through onLoaded and
 * onShown, which set the loaded flag and forward to the fetcher.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad request for an ad id, and the ad it loaded.
 */
public abstract class AdRequester {
    protected final Context context;
    protected final int adModuleId;
    protected AdFetcher fetcher;
    protected boolean loaded;

    protected AdRequester(Context context, int adModuleId) {
        this.context = context;
        this.adModuleId = adModuleId;
    }

    void load(AdFetcher fetcher) {
        this.fetcher = fetcher;
        load();
    }

    /**
     * Asks for the ad; the outcome goes to {@link #onLoaded}.
     */
    protected abstract void load();

    protected void onLoaded(boolean success) {
        // A failed load resets loaded to false, so isLoaded reflects the latest outcome.
        loaded = success;
        // A requester loaded without a fetcher only updates its own flag.
        if (fetcher != null) {
            fetcher.onLoaded(this, success);
        }
    }

    protected void onShown() {
        if (fetcher != null) {
            fetcher.onShown(this);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getAdModuleId() {
        return adModuleId;
    }

    public abstract String getAdId();

    /**
     * The row view of the loaded ad.
     */
    public abstract View getView(ViewGroup parent);

    public abstract void setRefreshEnabled(boolean enabled);

    public abstract void destroy();
}

/*
 * Describes one ad object type: which source and type pairs to request, whether a given ad object
 * belongs to it, and how to build its row view; bindView and recycleAd do nothing unless a
 * subclass overrides them.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * How one kind of ad object is shown in the feed.
 */
public abstract class AdFormat<T> {
    protected final String tag;
    private final AdFormatConfig[] configs;

    public AdFormat(String tag, AdFormatConfig... configs) {
        this.tag = tag;
        this.configs = configs;
    }

    public AdFormatConfig[] getConfigs() {
        return configs;
    }

    public abstract boolean isCompatible(Object ad);

    public abstract View createView(Context context, LayoutInflater inflater, ViewGroup container, T ad);

    public void bindView(T ad, View adView, boolean isInVisibleArea) {
    }

    public void recycleAd(T ad) {
    }
}

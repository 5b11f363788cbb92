/*
 * A row strategy for AdRequester items. Each row is an empty full-width FrameLayout, and binding
 * moves the requester's ad view into it.
 */
package com.cs.bd.infoflow.sdk.core.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cs.bd.infoflow.sdk.core.ad.AdRequester;

/**
 * The row type of feed ads: the row holds the requester's ad view.
 */
public class AdPlaceholderItem extends StrategyRecyclerAdapter.Strategy {
    @Override
    public boolean isFor(Object data) {
        return data instanceof AdRequester;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void bindView(View view, Object data, int position) {
        FrameLayout row = (FrameLayout) view;
        // The requester can return the same view for different rows.
        View adView = ((AdRequester) data).getView(row);
        // When the ad view already sits in this row, binding does nothing. Otherwise the old
        // contents are cleared and the view is taken from its previous parent first, because a
        // View can have only one parent.
        if (adView.getParent() != row) {
            row.removeAllViews();
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            row.addView(adView);
        }
    }
}

/*
 * Lets the page around the list switch between the list, the retry view and the count of new
 * items.
 */
package com.cs.bd.infoflow.sdk.core.widget;

/**
 * The page around a NestedRecyclerLayout, told which view to show after a load.
 */
public interface PageViewListener {
    void showUpdateTip(int newCount, boolean show);

    void showRecyclerView();

    void showRetryView();
}

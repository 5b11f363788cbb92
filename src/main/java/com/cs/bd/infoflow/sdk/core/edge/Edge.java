/*
 * Each constant holds one shared impl; getImpl stores the caller's application context in it on
 * every call before returning it.
 */
package com.cs.bd.infoflow.sdk.core.edge;

import android.content.Context;

/**
 * The screens a float can open, one impl each.
 */
public enum Edge {
    INFO_FLOW(new InfoFlowEdgeImpl());

    private final InfoFlowEdgeImpl impl;

    Edge(InfoFlowEdgeImpl impl) {
        this.impl = impl;
    }

    public InfoFlowEdgeImpl getImpl(Context context) {
        impl.appContext = context.getApplicationContext();
        return impl;
    }
}

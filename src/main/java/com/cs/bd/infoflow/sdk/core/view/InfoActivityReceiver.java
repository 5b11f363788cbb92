/*
 * Closes the given activity when the system asks dialogs to close because of the home key, the
 * recent-apps key or an assist gesture, or when this receiver's own finish action arrives; a
 * lock-screen reason leaves the activity open. The registered flag makes repeated register calls
 * register only once and makes unregister a no-op when nothing is registered.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cs.bd.infoflow.sdk.core.util.Logger;

public class InfoActivityReceiver extends BroadcastReceiver {
    private final Activity activity;
    private boolean registered;

    /**
     * Built from the class's canonical name, so any sender of the finish broadcast must use
     * exactly this string.
     */
    private static final String finishAction = InfoActivityReceiver.class.getCanonicalName() + ".FINISH_ACTIVITY";

    public InfoActivityReceiver(Activity activity) {
        this.activity = activity;
    }

    public InfoActivityReceiver register(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter(finishAction);
            filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            context.registerReceiver(this, filter);
            registered = true;
        }
        return this;
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        String reason = intent != null ? intent.getStringExtra("reason") : null;
        Logger.d("InfoActivityReceiver", "onReceive: action=" + action + ", reason=" + reason);
        // Reasons are tested before the action, so an intent that carries the finish action and
        // also the reason "lock" is ignored; any other reason falls through to the action check.
        if ("homekey".equals(reason)) {
            activity.finish();
        } else if ("recentapps".equals(reason)) {
            activity.finish();
        } else if ("lock".equals(reason)) {
            // 锁屏时不关闭页面
        } else if ("assist".equals(reason)) {
            activity.finish();
        } else if (finishAction.equals(action)) {
            activity.finish();
        }
    }
}

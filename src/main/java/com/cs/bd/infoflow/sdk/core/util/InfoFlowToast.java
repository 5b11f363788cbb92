/*
 * Posts short toasts to the main thread through TaskExecutor, so callers on any thread can use it.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.widget.Toast;

import com.cs.bd.commerce.util.task.TaskExecutor;

/**
 * Short toasts, shown on the main looper.
 */
public class InfoFlowToast {
    public static void show(Context context, int resId) {
        // The string is resolved on the caller's thread before the toast is posted.
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final String text) {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

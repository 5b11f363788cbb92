/*
 * Walks a context's ContextWrapper chain through getBaseContext to reach an Activity or a context
 * bound to the Application. The View and Intent helpers start from the view's context and return
 * null whenever the walk finds no Activity.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

/**
 * Finds the Activity (or its intent) behind a context or a view by unwrapping ContextWrappers.
 */
public class ActivityUtils {

    /**
     * The context whose application context is the Application: the context itself, or one it
     * wraps.
     */
    public static Context getSourceContext(Context context) {
        // Stops at the first context that qualifies; a context that is not a ContextWrapper ends
        // the walk with null.
        Context c = context;
        while (c != null) {
            if (c instanceof Application || c.getApplicationContext() instanceof Application) {
                return c;
            }
            c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null;
        }
        return null;
    }

    public static Context getDialogContext(Activity activity) {
        return activity;
    }

    public static Activity findActivity(Context context) {
        Context c = context;
        // A null context, or one that is not a ContextWrapper, ends the loop at once and gives
        // null; an Activity is itself a ContextWrapper, so the inner check catches it.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(View view) {
        return view != null ? findActivity(view.getContext()) : null;
    }

    /**
     * Same result as findActivity(View).
     */
    public static Activity getActivity(View view) {
        return findActivity(view);
    }

    public static Intent findIntent(View view) {
        Activity activity = findActivity(view);
        return activity != null ? activity.getIntent() : null;
    }

    public static Intent getIntent(View view) {
        return findIntent(view);
    }
}

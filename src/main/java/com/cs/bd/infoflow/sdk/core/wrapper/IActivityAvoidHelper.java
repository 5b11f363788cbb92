/*
 * Host hook the SDK queries with an activity; having one abstract method, it can be given as a
 * lambda.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import android.app.Activity;

public interface IActivityAvoidHelper {
    /**
     * The full class name of the activity over which the float must not show.
     */
    String getAvoidActivityFullName(Activity activity);
}

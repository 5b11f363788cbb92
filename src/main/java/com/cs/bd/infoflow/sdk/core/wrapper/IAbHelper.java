/*
 * Host-supplied A/B lookup: newHandler builds a handler, start runs it, and the callback receives
 * either the json or an error code for the url.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import android.content.Context;

public interface IAbHelper {
    IAbHandler newHandler(Context context, String userId, IAbCallback callback);

    interface IAbHandler {
        void start();
    }

    interface IAbCallback {
        void onFinish(String url, String json);

        void onException(String url, int code);
    }
}

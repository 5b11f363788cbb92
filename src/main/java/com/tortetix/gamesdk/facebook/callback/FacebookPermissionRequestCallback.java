/*
 * Reports a permission request only as success or failure, with no further detail.
 */
package com.tortetix.gamesdk.facebook.callback;

public interface FacebookPermissionRequestCallback {
    void onSuccess();

    void onFailure();
}

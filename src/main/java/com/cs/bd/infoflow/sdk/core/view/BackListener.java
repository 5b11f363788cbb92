/*
 * Callback for a back action, with one method and no arguments.
 */
package com.cs.bd.infoflow.sdk.core.view;

public interface BackListener {
    void onBack();
}

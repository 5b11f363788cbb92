/*
 * Implementations are told each time a bar or ring view fires; fullScreen receives whether the
 * gesture was a drag.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.content.Context;

public interface BarActionListener {
    void onAction(Context context, boolean fullScreen);
}

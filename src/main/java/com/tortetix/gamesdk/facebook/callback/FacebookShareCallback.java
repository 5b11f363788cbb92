/*
 * Receives how a share ended: the Sharer result, a cancel, or a failure message.
 */
package com.tortetix.gamesdk.facebook.callback;

import com.facebook.share.Sharer;

public interface FacebookShareCallback {
    void onSuccess(Sharer.Result result);

    void onCancel();

    void onFailure(String message);
}

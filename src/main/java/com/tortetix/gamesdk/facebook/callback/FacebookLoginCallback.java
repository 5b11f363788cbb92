/*
 * Receives how a login ended: the signed-in GomoUser, a cancel, or a code with a message.
 */
package com.tortetix.gamesdk.facebook.callback;

import com.tortetix.gamesdk.common.bean.GomoUser;

public interface FacebookLoginCallback {
    void onSuccess(GomoUser user);

    void onCancel();

    void onFailure(int code, String message);
}

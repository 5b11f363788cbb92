/*
 * Receives either the friends as GomoUser objects, or a failure message with a numeric code.
 */
package com.tortetix.gamesdk.facebook.callback;

import com.tortetix.gamesdk.common.bean.GomoUser;

import java.util.List;

public interface FacebookGetFriendsCallback {
    void onSuccess(List<GomoUser> friends);

    void onFailure(String message, int code);
}

/*
 * Result callback carrying the raw response text, or an error code with a message.
 */
package com.tortetix.gamesdk;

public interface ConfigCallback {
    void onSuccess(String response);

    void onFailure(int errorCode, String errorMessage);
}

/*
 * Result callback: the response body on success, or a code and an exception on failure.
 */
package com.tortetix.gamesdk;

public interface BackupCallback {
    void onSuccess(String body);

    void onFailure(int code, Exception e);
}

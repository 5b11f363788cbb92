/*
 * Completion callback with no payload on success and the causing exception on failure.
 */
package com.tortetix.gamesdk;

public interface FeedbackListener {
    void onSuccess();

    void onFailure(Exception e);
}

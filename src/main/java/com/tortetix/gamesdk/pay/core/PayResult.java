/*
 * An immutable pair of code and message, built by BillingHelper for every listener call.
 */
package com.tortetix.gamesdk.pay.core;

/**
 * Outcome of a billing step: Play's response code (0 success) or a code of the SDK, and a message.
 */
public class PayResult {
    private final int response;
    private final String message;

    public PayResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only 0 counts as success; every other code, whether a positive one from Play or a negative
     * one from this SDK, is a failure.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "PayResult: " + response + " " + message;
    }
}

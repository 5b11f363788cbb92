/*
 * A checked exception that keeps the billing response code next to its message, so
 * queryInventoryAsync can turn it back into a PayResult.
 */
package com.tortetix.gamesdk.pay.core;

public class PayException extends Exception {
    private final int response;

    public PayException(int response, String message) {
        super(message);
        this.response = response;
    }

    public int getResponse() {
        return response;
    }
}

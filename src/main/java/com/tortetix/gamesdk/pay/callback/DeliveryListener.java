/*
 * Reports whether a delivery finished; a failure carries the exception that caused it.
 */
package com.tortetix.gamesdk.pay.callback;

public interface DeliveryListener {
    void onSuccess();

    void onFailure(Exception e);
}

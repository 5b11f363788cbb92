/*
 * Receives an order at each payment step: when the order is created, when it is paid, or when it
 * fails with the billing PayResult.
 */
package com.tortetix.gamesdk.pay.callback;

import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.pay.core.PayResult;

public interface IPayListener {
    void onOrderSuccess(OrderInfo info);

    void onPaySuccess(OrderInfo info);

    void onPayFailure(OrderInfo info, PayResult result);
}

/*
 * Reports an order patch either as a code type with its order, or as an error code with an
 * exception.
 */
package com.tortetix.gamesdk.pay.callback;

import com.tortetix.gamesdk.common.bean.OrderInfo;

public interface PatcherListener {
    void onSuccess(String codeType, OrderInfo orderInfo);

    void onFailure(String errorCode, Exception exception);
}

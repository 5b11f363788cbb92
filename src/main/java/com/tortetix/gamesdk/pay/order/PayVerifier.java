/*
 * Checks a store purchase with the game server and tells a PayCheckListener whether the order is
 * paid. verifyPayment blocks on the request on the caller's thread, parses errorResult, and hands
 * "SUCCESS" bodies to handleVerifyResult while every other code goes to reportPayFailure.
 * handleVerifyResult calls onPaySuccess only when the data object says both verifySuccess and
 * paySuccess; otherwise it also falls back to reportPayFailure, which sends the failure event and
 * the callback. Listener calls are made directly, with no thread switch.
 */
package com.tortetix.gamesdk.pay.order;

import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.http.GameServerApi;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.http.response.HttpResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayVerifier {

    /**
     * Must be called off the main thread, since the request is synchronous; order must be non-null
     * because its customer order id is sent with the request.
     */
    public static void verifyPayment(final String channelId, String productId,
                                     final String purchaseToken, String purchaseData,
                                     String dataSignature, final String payload, final OrderInfo order
            ,final PayCheckListener payCheckListener)
            throws IOException {
        HttpResponse response = GameServerApi.verifyPurchase(channelId, productId, purchaseToken,
                                                                purchaseData, dataSignature, payload,order.getCustomerOrderId());
        // A null response reports "NET_ERROR" to the listener and sends no event.
        if (response != null) {
            try {
                String result = response.getBody();
                JSONObject jsonObject = new JSONObject(result);
                JSONObject errorResult = jsonObject.optJSONObject("errorResult");
                String errorCode = errorResult.optString("errorCode");
                String errorMessage = errorResult.optString("errorMsg");
                // Only "SUCCESS" is examined further; "FAIL", "INVALID_PARAM", "" and any other
                // code go to reportPayFailure.
                switch (errorCode) {
                    case "SUCCESS":
                        handleVerifyResult(payCheckListener, response, jsonObject, errorCode, errorMessage, channelId,order);
                        break;
                    case "FAIL":
                    case "INVALID_PARAM":
                    default:
                        reportPayFailure(payCheckListener, response, errorCode, errorMessage, channelId,order);
                        break;
                }
            } catch (JSONException e) {
                Protocol104T574.uploadWithMessage(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_check, "0",e.toString());
                e.printStackTrace();
                if (payCheckListener != null) {
                    payCheckListener.onPayFailure(order, "JSON_EXCEPTION", e.getMessage());
                }
            }
        } else {
            if (payCheckListener != null) {
                payCheckListener.onPayFailure(order, "NET_ERROR", "net error");
            }
        }
    }

    private static void handleVerifyResult(PayCheckListener payCheckListener,
                                           HttpResponse response, JSONObject jsonObject,
                                           String errorCode, String errorMessage,String channelId,
                                           OrderInfo orderInfo) {
        JSONObject data = jsonObject.optJSONObject("data");
        // optBoolean gives false when data lacks the key, so a "SUCCESS" reply without
        // verifySuccess is a failure, e.g. onPayFailure(order, "SUCCESS", errorMsg).
        boolean verifySuccess = data.optBoolean("verifySuccess");
        if (verifySuccess) { //校验成功
            if (data.optBoolean("paySuccess")) { //支付成功
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_check, "1");
                if (payCheckListener != null) {
                    // The order is marked paid only when a listener is present, though the success
                    // event above is sent either way.
                    orderInfo.setPay(true);
                    payCheckListener.onPaySuccess(orderInfo);
                }
            } else {  //支付失败
                reportPayFailure(payCheckListener, response, errorCode, errorMessage, channelId, orderInfo);
            }
        } else {//校验失败
            reportPayFailure(payCheckListener, response, errorCode, errorMessage, channelId, orderInfo);
        }
    }

    private static void reportPayFailure(PayCheckListener payCheckListener,
                                         HttpResponse response, String errorCode, String errorMessage, String channelId,OrderInfo orderInfo) {
        // The failure event carries the HTTP response code and channelId, not the server's
        // errorCode or message.
        Protocol104T574.uploadWithCode(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_check, "0",response.getResponseCode(),channelId);
        if (payCheckListener != null) {
            payCheckListener.onPayFailure(orderInfo, errorCode, errorMessage);
        }
    }

    public interface PayCheckListener {
        void onPaySuccess(OrderInfo orderInfo);

        void onPayFailure(OrderInfo orderInfo, String errorCode, String errorMessage);
    }

}

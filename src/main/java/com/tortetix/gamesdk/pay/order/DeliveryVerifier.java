/*
 * Asks the game server to confirm delivery of a purchase and reports the outcome to a
 * DeliveryListener on the main thread. Both public methods follow the same steps with different
 * GameServerApi calls: a blocking request runs inside a Runnable handed to
 * ExecutorHelper.INSTANCE, the body's errorResult.errorCode is read, and exactly one of onSuccess
 * or onFailure is posted to a main-looper Handler. Each posted callback also sends a
 * Protocol104T574 event of type gp_pay_delivery, with "1" on success and "0" plus a code or
 * message on failure. The two methods share no state.
 */
package com.tortetix.gamesdk.pay.order;

import android.os.Handler;
import android.os.Looper;

import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.http.ExecutorHelper;
import com.tortetix.gamesdk.http.GameServerApi;
import com.tortetix.gamesdk.pay.callback.DeliveryListener;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.http.response.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryVerifier {
    /**
     * 发货检查
     */
    public static void checkDelivery(final String orderId, final String purchaseToken, final DeliveryListener listener) {
        // Built on the calling thread but bound to the main looper, so every listener call below
        // runs on the main thread whichever thread ExecutorHelper uses.
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // A synchronous call that returns an HttpResponse, which is why it is wrapped in
                // the executor Runnable rather than made on the caller's thread.
                final HttpResponse response = GameServerApi.requestDeliveryAcknowledgement(orderId, purchaseToken);
                // A null response and a non-successful response both skip parsing and go to the
                // else branch; only a successful response has its body read.
                if (response != null && response.isSuccessful()) { //http请求成功
                    String result = response.getBody();
                    try {
                        // A body that is not JSON, or has no errorResult object, goes to the catch
                        // branch and is reported as a failure.
                        JSONObject jsonObject = new JSONObject(result);
                        // getJSONObject throws JSONException when errorResult is missing, so that
                        // case ends in the catch branch rather than in a null pointer.
                        JSONObject errorResult = jsonObject.getJSONObject("errorResult");
                        // optString yields "" when errorCode is absent, so the switch never sees
                        // null and a missing code falls to the default failure branch.
                        String errorCode = errorResult.optString("errorCode");
                        final String errorMessage = errorResult.optString("errorMsg");
                        switch (errorCode) {
                            case "SUCCESS":
                                if (listener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSuccess();
                                            // The statistics call sits inside the posted Runnable,
                                            // so with a null listener nothing is reported, not
                                            // even the event.
                                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "1");
                                        }
                                    });
                                }
                                break;
                            case "FAIL":
                            case "INVALID_PARAM":
                            // "FAIL" and "INVALID_PARAM" have no code of their own and fall
                            // through to default, so every code other than "SUCCESS" is handled
                            // identically, e.g. "FAIL" with errorMsg "expired" gives onFailure(new
                            // Exception("expired")) and an event carrying code -1.
                            default:
                                if (listener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFailure(new Exception(errorMessage));
                                            // -1 stands in for the HTTP code here, because the
                                            // request itself succeeded and only the server's
                                            // errorCode signalled failure.
                                            Protocol104T574.uploadWithCode(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0",-1,errorMessage);
                                        }
                                    });
                                }
                                break;
                        }
                    } catch (final JSONException e) {
                        // Reached for a body that is not JSON or lacks errorResult; the
                        // JSONException itself is passed to the listener and its message goes into
                        // the event.
                        if (listener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(e);
                                    Protocol104T574.uploadWithCode(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0",-1,e.getMessage());
                                }
                            });
                        }
                    }
                } else {
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // response is final and captured, so the null check is repeated
                                // inside the posted Runnable to pick which failure is reported.
                                if (response != null) {
                                    listener.onFailure(new Exception(response.getErrorMessage()));
                                    // For an unsuccessful response the real HTTP response code is
                                    // sent, unlike the -1 used when parsing fails.
                                    Protocol104T574.uploadWithCode(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0",response.getResponseCode(),response.getErrorMessage());
                                } else {
                                    listener.onFailure(new Exception("can't connect to server"));
                                    // A null response has no code to send, so uploadWithMessage is
                                    // used with a fixed text.
                                    Protocol104T574.uploadWithMessage(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0","can't connect to server");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 确认发货
     */
    public static void confirmDelivery(final String orderId, final String purchaseToken, final DeliveryListener listener) {
        // Same threading as checkDelivery: bound to the main looper so results are posted back to
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Differs from checkDelivery only in this call; parsing, branching and reporting
                // below are identical, including the gp_pay_delivery event type.
                final HttpResponse response = GameServerApi.acknowledgeConsumableCode(orderId, purchaseToken);
                if (response != null && response.isSuccessful()) { //http请求成功
                    String result = response.getBody();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // As in checkDelivery, a missing errorResult throws and is reported
                        // through the catch branch.
                        JSONObject errorResult = jsonObject.getJSONObject("errorResult");
                        String errorCode = errorResult.optString("errorCode");
                        final String errorMessage = errorResult.optString("errorMsg");
                        switch (errorCode) {
                            case "SUCCESS":
                                if (listener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With the null listener used by
                                            // PatchCodeRedeemer.redeemPatchCode, neither this
                                            // callback nor the event is sent.
                                            listener.onSuccess();
                                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "1");
                                        }
                                    });
                                }
                                break;
                            case "FAIL":
                            case "INVALID_PARAM":
                            // Any errorCode other than "SUCCESS", including "", ends here.
                            default:
                                if (listener != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFailure(new Exception(errorMessage));
                                            Protocol104T574.uploadWithCode(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0",-1,errorMessage);
                                        }
                                    });
                                }
                                break;
                        }
                    } catch (final JSONException e) {
                        // Listener gets the raw JSONException; event code is -1.
                        if (listener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(e);
                                    Protocol104T574.uploadWithCode(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0",-1,e.getMessage());
                                }
                            });
                        }
                    }
                } else {
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null response means no HTTP result at all, reported as "can't
                                // connect to server".
                                if (response != null) {
                                    listener.onFailure(new Exception(response.getErrorMessage()));
                                    Protocol104T574.uploadWithCode(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0",response.getResponseCode(),response.getErrorMessage());
                                } else {
                                    listener.onFailure(new Exception("can't connect to server"));
                                    Protocol104T574.uploadWithMessage(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0","can't connect to server");
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}

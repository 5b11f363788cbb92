/*
 * Lets a player redeem a typed code against an order through a dialog and reports the result to a
 * PatcherListener. showRedeemDialog inflates a layout, checks the input format locally, shows a
 * shared loading dialog and calls redeemPatchCode; redeemPatchCode sends the code to the server
 * asynchronously, posts the parsed result to the main thread and, on success, starts
 * DeliveryVerifier.confirmDelivery for the same order. The dialog callbacks map error codes to
 * toasts and dismiss both dialogs. The static loadingDialog is the only state kept between calls.
 */
package com.tortetix.gamesdk.pay.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.resource.ResourceResolver;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.http.GameServerApi;
import com.tortetix.gamesdk.pay.callback.PatcherListener;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.gamesdk.widget.PayLoadingDialog;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.response.HttpResponse;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchCodeRedeemer {
    /**
     * Shared by every redeem dialog; showLoadingDialog replaces it when its owner activity is
     * gone, and the redeem callbacks dismiss it.
     */
    private static PayLoadingDialog loadingDialog;

    /**
     * 兑换码弹框
     */
    public static void showRedeemDialog(final Activity context, final String orderId, final PatcherListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and view ids are resolved by name through ResourceResolver rather than R
        // constants, so the names used here must exist in the host's resources.
        View layout = inflater.inflate(ResourceResolver.getInstance(context.getApplication()).getLayoutId("gogame_patcher_dialog"), null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        final EditText patchCodeInput = (EditText) layout.findViewById(getResourceId(context, "patchCode"));
        layout.findViewById(getResourceId(context, "patcher")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getText().toString() never returns null, so the regex check always gets a
                // string, empty when nothing was typed.
                final String patchCode = patchCodeInput.getText().toString();
                // A bad format only shows a toast and returns; no request is made and the dialog
                // stays open for another try.
                if (!isValidPatchCode(patchCode)) {
                    Toast.makeText(context, "please input right promo code", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown before the request so it covers the wait; each outcome callback below
                // dismisses it.
                showLoadingDialog(context);
                redeemPatchCode(orderId, patchCode, new PatcherListener() {
                    @Override
                    public void onSuccess(String codeType, OrderInfo orderInfo) {
                        // These callbacks are posted to the main looper by redeemPatchCode, which
                        // is why showing toasts and dismissing dialogs here works.
                        listener.onSuccess(codeType, orderInfo);
                        Toast.makeText(context, "You have successfully redeemed your code.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(String errorCode, Exception exception) {
                        listener.onFailure(errorCode, exception);
                        // "SERVER_ERROR" comes from the HTTP onError path in redeemPatchCode; the
                        // two consumption codes come from the server's errorCode.
                        if ("SERVER_ERROR".equals(errorCode)) {
                            Toast.makeText(context, "Connetction timed out.", Toast.LENGTH_SHORT).show();
                        } else if (("PATCH_CODE_HAS_CONSUMED".equals(errorCode) || "LIMIT_REACH".equals(errorCode))) {
                            Toast.makeText(context, "The promo code has been used.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Every other code, including "JSON_EXCEPTION" for an unreadable body,
                            // is shown as an invalid code.
                            Toast.makeText(context, "Invalid promo code.", Toast.LENGTH_SHORT).show();
                        }
                        // The input dialog closes on failure too, so a retry means opening a new
                        // dialog.
                        dialog.dismiss();
                        loadingDialog.dismiss();
                    }
                });
            }
        });
        // Tapping outside cannot close the dialog, so it stays up until a redeem result dismisses
        // it or the user backs out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 展示loading
     */
    private static void showLoadingDialog(Activity activity) {
        // Rebuilt when missing, when its owner activity is null, or when that activity is
        // finishing, so the shared dialog is not shown on an activity that is going away.
        if (loadingDialog == null ||
                loadingDialog.getOwnerActivity() == null
                || loadingDialog.getOwnerActivity().isFinishing()) {
            loadingDialog = new PayLoadingDialog(activity, ResourceResolver.getInstance(activity.getApplication()).getStyleId("PayLoadingDialog"));
        }
        loadingDialog.show();
        // Called after show(), so the loading dialog appears without its text and background.
        loadingDialog.showText(false);
        loadingDialog.hideBackground();

    }

    /**
     * id 名
     */
    private static int getResourceId(Context context, String idName) {
        return ResourceResolver.getInstance(context).getId(idName);
    }


    /**
     * 校验兑换码格式：两位P或C字符、下划线，后接10-50位字母或数字
     */
    private static boolean isValidPatchCode(String patchCode) {
        // Pattern.matches tests the whole string: "PC_AB12345678" passes with exactly 10
        // alphanumerics after the underscore, while "PC_AB1234567" (9) and "PX_AB12345678" fail.
        return Pattern.matches("^([PC]{2})_([0-9a-zA-Z]{10,50})$", patchCode);
    }

    /**
     * 请求server兑换
     */
    public static void redeemPatchCode(final String orderId, final String patchCode, final PatcherListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Asynchronous: the result arrives in onResponse or onError on a thread not chosen here,
        // so each listener call is posted to the main-looper handler.
        GameServerApi.consumeConsumableCode(orderId, patchCode, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    // The HTTP status is not checked; any response whose body parses is judged
                    // only by errorResult.errorCode, and a non-JSON body goes to the catch.
                    String result = response.getBody();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject errorResult = jsonObject.optJSONObject("errorResult");
                    String errorCode = errorResult.optString("errorCode");
                    String errorMessage = errorResult.optString("errorMsg");
                    if ("SUCCESS".equals(errorCode)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String productId = data.optString("productId");
                        String codeType = data.optString("codeType");
                        if (listener != null) {
                            // Built from the caller's orderId and the server's productId; the two
                            // empty strings and true are passed as shown.
                            final OrderInfo orderInfo = new OrderInfo(orderId,productId,"","",true);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(codeType, orderInfo);
                                }
                            });
                            // Runs only when a listener exists, passes the redeemed code where
                            // confirmDelivery expects the purchase token, and uses a null
                            // listener, so its outcome is neither reported back nor sent as an
                            // event.
                            DeliveryVerifier.confirmDelivery(orderId, patchCode, null);
                        }
                        // Sent whether or not a listener was given, unlike the delivery
                        // confirmation above.
                        Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_patcher, "1");
                    } else {
                        if (listener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(errorCode, new Exception(errorMessage));
                                }
                            });
                        }
                        // The failure event carries the server's errorMsg; the listener gets
                        // errorCode so the dialog can choose its toast.
                        Protocol104T574.uploadWithMessage(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_patcher, "0",errorMessage);
                    }
                } catch (final JSONException e) {
                    // Event first, then the listener gets the fixed code "JSON_EXCEPTION" with the
                    // parse error.
                    Protocol104T574.uploadWithMessage(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_patcher, "0",e.toString());
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure("JSON_EXCEPTION", e);
                            }
                        });
                    }
                }
            }
            @Override
            public void onError(final Exception e) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Network-level failure is always reported as "SERVER_ERROR", which
                            // the dialog shows as a timeout toast.
                            listener.onFailure("SERVER_ERROR", e);
                        }
                    });
                }
                Protocol104T574.uploadWithMessage(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_patcher, "0",e.toString());
            }
        });
    }
}

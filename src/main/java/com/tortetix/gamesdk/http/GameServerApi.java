/*
 * Sends the SDK's requests to its game API host and its payment host, choosing stage or production
 * hosts once when the class loads. Each call starts from newBaseRequest (GET, with device and
 * signing parameters) or newPostRequest (POST, usually with a JSON body), then adds a path and its
 * own parameters. Blocking methods run on the caller's thread, mostly check the server header
 * through isResponseValid, record timing or failures through Protocol104T574, and return null when
 * the request fails. Asynchronous methods hand an HttpCall to the shared HttpClient queue or run
 * on ExecutorHelper, and several post results to the main thread through a Handler.
 */
package com.tortetix.gamesdk.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.tortetix.gamesdk.BackupCallback;
import com.tortetix.gamesdk.ConfigCallback;
import com.tortetix.gamesdk.FeedbackListener;
import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.GomoLogger;
import com.tortetix.gamesdk.account.session.SessionHelper;
import com.tortetix.gamesdk.account.token.TokenExchanger;
import com.tortetix.gamesdk.common.device.DeviceInfo;
import com.tortetix.gamesdk.common.exception.ErrorReporter;
import com.tortetix.gamesdk.common.exception.TokenException;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.gamesdk.storage.PreferenceStore;
import com.tortetix.gamesdk.widget.GuideDialog;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.call.HttpCall;
import com.tortetix.http.dns.DnsHelper;
import com.tortetix.http.request.HttpRequest;
import com.tortetix.http.response.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http的请求都封装进去。
 */
public class GameServerApi {
    /**
     * Base URLs and host name, assigned by the static block below; static field initializers run
     * before that block, so the empty values are replaced before any method can use them.
     */
    private static String apiBaseUrl = "";
    private static String apiHost = "";
    private static String payBaseUrl = "";

    static {
        // isTest() is read only once, at class load, so changing test mode later does not move
        // requests to the other hosts. DnsHelper is configured with both the API and the pay host
        // before any request is built.
        if (GameSdkApi.isTest()) {
            apiHost = "api-stage.gameservice.example";
            DnsHelper.configure(true, apiHost, "pay-stage.gameservice.example");
            apiBaseUrl = "https://api-stage.gameservice.example";
            payBaseUrl = "https://pay-stage.gameservice.example";
        } else {
            apiHost = "api.gameservice.example";
            DnsHelper.configure(true, apiHost, "pay.gameservice.example");
            apiBaseUrl = "https://api.gameservice.example";
            payBaseUrl = "https://pay.gameservice.example";
        }
    }

    /**
     * Starts a GET request with timestamp, client_id and device parameters, a User-Agent header
     * and an X-Auth-Token auth header configured with the app secret. The timestamp and device id
     * are read when the builder is created, so each call gets a fresh timestamp.
     */
    private static HttpRequest.Builder newBaseRequest() {
        String deviceId = DeviceInfo.getDeviceId(GameSdkApi.sContext);
        return new HttpRequest.Builder().addParam("timestamp", String.valueOf(System.currentTimeMillis()))
                        .method(HttpMethod.GET).authHeader(true, "X-Auth-Token", GameSdkApi.sAppSecret).addHeader(
                        "User-Agent", "game-sdk-client/1.0").addParam("client_id", GameSdkApi.sClientId)
                        .addParam("device", deviceId);
    }

    /**
     * POST counterpart of newBaseRequest without the device parameter, so callers supply the
     * device themselves, either as a query parameter or inside their JSON body.
     */
    public static HttpRequest.Builder newPostRequest() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.method(HttpMethod.POST).addHeader("User-Agent", "game-sdk-client/1.0").
                authHeader(true, "X-Auth-Token", GameSdkApi.sAppSecret).
                addParam("client_id", GameSdkApi.sClientId).
                addParam("timestamp", String.valueOf(System.currentTimeMillis()));

        return builder;
    }

    /**
     * Runs synchronously on the calling thread. The response is returned only when isResponseValid
     * accepts it. A rejected response is recorded as dns_exce and an IOException as au_opt "0"
     * with the exception text; both cases return null.
     */
    public static HttpResponse requestAuthorization(String scope, String responseType) {
        if (responseType == null || scope == null) {
            ErrorReporter.report("responseType or scope can't be null");
        }
        try {
            // Timing brackets only the execute() call. For example, start 1000 and end 1250 record
            // "250" under interface_time with code "1".
            long start = System.currentTimeMillis();
            HttpResponse response = newBaseRequest().baseUrl(apiBaseUrl)
                    .path("/oauth2/authorize")
                    .authType("AUTHORIZE").addHeader("host", apiHost)
                    .addParam("scope", scope)  // 授权范围
                    .addParam("response_type", responseType)   // 类型
                    .build().execute();


            long end = System.currentTimeMillis();
            Boolean isValid = isResponseValid(response);

            if (!isValid) {
                Protocol104T574.record(GameSdkApi.sContext, Protocol104T574.Type.dns_exce, "");
                return null;
            }
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "1",
                    (end - start) + "");
            return response;

        } catch (IOException e) {
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.au_opt, "0", e.toString());
        }
        return null;
    }

    /**
     * TextUtils.isEmpty also treats null as empty, so a missing token throws TokenException before
     * any network use. Otherwise it works like requestAuthorization, and also records get_openid
     * "1" on success or get_openid "0" with the exception text on IOException.
     */
    public static HttpResponse requestOpenIdInfo(final String accessToken) throws TokenException {
        if (TextUtils.isEmpty(accessToken)) {
            throw new TokenException("token is invalid");
        }
        try {
            long start = System.currentTimeMillis();
            HttpResponse response = newBaseRequest().baseUrl(apiBaseUrl)
                    .path("/oauth2/me")
                    .authType("OPENID").addHeader("host", apiHost)
                    .addParam("access_token", accessToken).build().execute();
            long end = System.currentTimeMillis();
            Boolean isValid = isResponseValid(response);
            if (!isValid) {
                Protocol104T574.record(GameSdkApi.sContext, Protocol104T574.Type.dns_exce, "");
                return null;
            }
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "2",
                    (end - start) + "");
            Protocol104T574.record(GameSdkApi.sContext, Protocol104T574.Type.get_openid, "1");
            return response;

        } catch (IOException e) {
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.get_openid, "0", e.toString());
        }

        return null;
    }

    /**
     * Records no statistics. A rejected response or an IOException just returns null, and the
     * IOException message is logged through GomoLogger.
     */
    public static HttpResponse queryFacebookUsers(String openIds) {
        if (openIds == null) {
            ErrorReporter.report("openIds can't be null");
        }
        try {
            HttpResponse response =
                    newBaseRequest().baseUrl(apiBaseUrl).path("/facebook/users").addHeader("host", apiHost)
                            .addParam("openids", openIds).build().execute();
            Boolean isValid = isResponseValid(response);
            if (!isValid) {
                return null;
            }
            return response;
        } catch (IOException e) {
            GomoLogger.info(e.getMessage());
            return null;
        }
    }

    /**
     * Same pattern as queryFacebookUsers, with social_type and openid as query parameters. An
     * IOException is only printed as a stack trace before null is returned.
     */
    public static HttpResponse bindFacebookAccount(String socialType, String openId) {
        if (socialType == null || openId == null) {
            ErrorReporter.report("socialType or openId can't be null");
        }
        try {
            HttpResponse response =
                    newBaseRequest().baseUrl(apiBaseUrl).path("/authorize/facebook").addHeader("host", apiHost)
                            .addParam("social_type", socialType).addParam("openid", openId).build().execute();
            Boolean isValid = isResponseValid(response);
            if (!isValid) {
                return null;
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a JSON POST to the pay host with payType GOOGLE_PRODUCT_PURCHASE, the openId, the
     * device id and a nested payload of packageName and productId. A JSONException is only logged,
     * and an IOException is recorded as gp_pay_preorder "0". Both cases, like a rejected server
     * header, return null.
     */
    public static HttpResponse requestPurchasePreorder(String openId, String packageName, String productId) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("packageName", packageName);
            payload.put("productId", productId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            jsonObject.put("openId", openId);
            jsonObject.put("payload", payload);
            jsonObject.put("device", DeviceInfo.getDeviceId(GameSdkApi.sContext));
            GomoLogger.info("payOrder : " + jsonObject);

            long start = System.currentTimeMillis();
            HttpResponse response = newPostRequest().baseUrl(payBaseUrl).path("/v2/payment/verification/preorder")   //PAY
                    .addHeader("Content-Type", "application/json").authType("PAY")
                    .body(jsonObject.toString()).build().execute();
            long end = System.currentTimeMillis();

            Boolean isValid = isResponseValid(response);
            if (!isValid) {
                Protocol104T574.record(GameSdkApi.sContext, Protocol104T574.Type.dns_exce, "");
                return null;
            }
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "6",
                    (end - start) + "");
            return response;
        } catch (JSONException e) {
            GomoLogger.error("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_preorder, "0", e.toString());
        }

        return null;
    }

    /**
     * Checks orderId, packageName, productId and token for empty values before building the body.
     * Unlike the other pay calls, it returns the response without the isResponseValid check, so a
     * non-null result can carry any status or server header. Timing is recorded under code "5",
     * and an IOException is recorded as gp_pay_check "0".
     */
    public static HttpResponse verifyPurchase(String orderId, String openId, String packageName, String productId, String token,
                                              String price, String verificationId) {

        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(packageName) ||
                TextUtils.isEmpty(productId) || TextUtils.isEmpty(token)) {
            ErrorReporter.report("orderId or openId or packageName or productId or token can not be null");
        }

        try {
            JSONObject payload = new JSONObject();
            payload.put("packageName", packageName);
            payload.put("productId", productId);
            payload.put("token", token);
            payload.put("orderId", orderId);
            payload.put("price", price);
            payload.put("verificationId", verificationId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("openId", openId);
            jsonObject.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            jsonObject.put("payload", payload);
            jsonObject.put("device", DeviceInfo.getDeviceId(GameSdkApi.sContext));

            GomoLogger.info("payVerification : " + jsonObject);

            long start = System.currentTimeMillis();
            HttpResponse response = newPostRequest().baseUrl(payBaseUrl).path("/v2/payment/verification")   //PAY
                    .addHeader("Content-Type", "application/json").authType("PAY")
                    .body(jsonObject.toString()).build().execute();
            long end = System.currentTimeMillis();
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "5",
                    (end - start) + "");
            return response;
        } catch (JSONException e) {
            GomoLogger.error("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_check, "0", e.toString());
        }

        return null;
    }

    /**
     * The payload holds only verificationId. It follows the same validation and statistics pattern
     * as requestPurchasePreorder, with timing code "7" and an IOException recorded as
     * gp_pay_delivery "0".
     */
    public static HttpResponse requestDeliveryAcknowledgement(String openId, String verificationId) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("verificationId", verificationId);

            JSONObject patcherObject = new JSONObject();
            patcherObject.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            patcherObject.put("openId", openId);
            patcherObject.put("payload", payload);
            patcherObject.put("device", DeviceInfo.getDeviceId(GameSdkApi.sContext));

            GomoLogger.info("deliveryVerification : " + patcherObject);

            long start = System.currentTimeMillis();
            HttpResponse response =
                    newPostRequest().baseUrl(payBaseUrl).path("/v2/payment/verification/acknowledgement")   //PAY
                            .addHeader("Content-Type", "application/json").authType("PAY")
                            .body(patcherObject.toString()).build().execute();
            long end = System.currentTimeMillis();
            Boolean isValid = isResponseValid(response);
            if (!isValid) {
                Protocol104T574.record(GameSdkApi.sContext, Protocol104T574.Type.dns_exce, "");
                return null;
            }
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "7",
                    (end - start) + "");
            return response;
        } catch (JSONException e) {
            GomoLogger.error("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", e.toString());
        }
        return null;
    }

    /**
     * Asynchronous: the request is enqueued on HttpClient, so the method returns before any
     * response arrives. The body's device field comes from getDeviceInfo rather than getDeviceId
     * as in the other pay calls. Responses and errors are forwarded unchanged with no
     * server-header check. Only a JSONException while building the body reaches callback on the
     * calling thread, and only when callback is non-null.
     */
    public static void consumeConsumableCode(String openId, String code, final HttpCallback callback) {
        try {
            JSONObject patcherObject = new JSONObject();
            patcherObject.put("openId", openId);
            patcherObject.put("code", code);
            patcherObject.put("device", DeviceInfo.getDeviceInfo(GameSdkApi.sContext));

            GomoLogger.info("patcherObject : " + patcherObject);

            HttpRequest request = newPostRequest().baseUrl(payBaseUrl).path("/v1/consumablecode/consumption")   //PAY
                    .addHeader("Content-Type", "application/json").authType("PAY")
                    .body(patcherObject.toString()).build();

            HttpCall httpCall = new HttpCall(request, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    callback.onResponse(response);
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }
            });
            HttpClient.getInstance().enqueue(httpCall);


        } catch (JSONException e) {
            GomoLogger.error("Http.java PayVerify", e.toString());
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Blocking call whose body has payType, openId and code but no device field. Timing is
     * recorded under code "8", and an IOException is recorded as gp_pay_delivery "0", the same
     * type requestDeliveryAcknowledgement uses.
     */
    public static HttpResponse acknowledgeConsumableCode(String openId, String code) {
        try {
            JSONObject patcherObject = new JSONObject();
            patcherObject.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            patcherObject.put("openId", openId);
            patcherObject.put("code", code);

            GomoLogger.info("deliveryVerification : " + patcherObject);

            long start = System.currentTimeMillis();
            HttpResponse response =
                    newPostRequest().baseUrl(payBaseUrl).path("/v1/consumablecode/consumption/acknowledgement")   //PAY
                            .addHeader("Content-Type", "application/json").authType("PAY")
                            .body(patcherObject.toString()).build().execute();
            long end = System.currentTimeMillis();
            Boolean isValid = isResponseValid(response);
            if (!isValid) {
                Protocol104T574.record(GameSdkApi.sContext, Protocol104T574.Type.dns_exce, "");
                return null;
            }
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.interface_time, "8",
                    (end - start) + "");
            return response;
        } catch (JSONException e) {
            GomoLogger.error("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            Protocol104T574.recordWithDetail(GameSdkApi.sContext, Protocol104T574.Type.gp_pay_delivery, "0", e.toString());
        }
        return null;
    }

    /**
     * Posts feedback asynchronously together with the current openid from SessionHelper; listener
     * may be null. Any HTTP response, whatever its status code, is reported as onSuccess. Only
     * transport errors from HttpClient and JSON build errors reach onFailure.
     */
    public static void sendFeedback(List<String> options, String feedback, String contact, final FeedbackListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("options", new JSONArray(options));
            json.put("text", feedback);
            json.put("contact", contact);
            json.put("openid", SessionHelper.getOpenId());

            String deviceId = DeviceInfo.getDeviceId(GameSdkApi.sContext);
            // The device id goes in as a query parameter because newPostRequest adds none. Unlike
            // backupData and reportStatistics, this request also sets the host header.
            HttpRequest.Builder builder = newPostRequest().baseUrl(apiBaseUrl).path("/feedback")
                    .addHeader("host", apiHost).addHeader("Content-Type", "application/json").addParam("device", deviceId)
                    .body(json.toString());
            HttpRequest request = builder.build();

            HttpCall httpCall = new HttpCall(request, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
            });
            HttpClient.getInstance().enqueue(httpCall);

        } catch (JSONException e) {
            GomoLogger.info(e.getMessage());
            if (listener != null) {
                listener.onFailure(e);
            }
        }
    }

    // Only responses whose server header is "GOMO" come from the game backend.
    private static Boolean isResponseValid(HttpResponse response) {
        // A null response, or a null or empty server header, is rejected before the comparison.
        // The comparison is exact and case-sensitive, so a header in a different letter case is
        // also rejected.
        if (response == null) {
            return false;
        }

        String server = response.getServer();
        if (TextUtils.isEmpty(server))

            return false;
        GomoLogger.debug(server);

        if (server.equals("GOMO")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the FAQ link with a fresh timestamp on every call, e.g. apiBaseUrl +
     * "/faq?client_id=c1&device=d1&timestamp=1700000000000".
     */
    public static String getFaqUrl() {
        return apiBaseUrl + "/faq?" + "client_id=" + GameSdkApi.sClientId + "&device=" + DeviceInfo.getDeviceId(GameSdkApi.sContext) + "&timestamp=" + System.currentTimeMillis();
    }


    /**
     * Uploads one named, versioned record asynchronously. content is stored as its string form, so
     * it arrives as a string field, e.g.
     * {"openid":"u1","data":[{"name":"save","version":3,"content":"{\"lvl\":2}"}]}. A
     * JSONException is only logged, and the request is still sent with whatever fields were added
     * before it. Results reach callback, which may be null, on the main thread.
     */
    public static void backupData(String openId, String name, int version, JSONObject content, final BackupCallback callback) {
        // Bound to the main looper, so the posted runnables below run on the main thread whichever
        // thread HttpClient calls back on.
        final Handler handler = new Handler(Looper.getMainLooper());
        JSONObject data = new JSONObject();
        JSONArray dataArray = new JSONArray();
        JSONObject dataItem = new JSONObject();
        try {
            dataItem.put("name", name);
            dataItem.put("version", version);
            dataItem.put("content", content.toString());
            dataArray.put(dataItem);

            data.put("openid", openId);
            data.put("data", dataArray);

        } catch (JSONException e) {
            GomoLogger.debug("数据备份异常：" + e);
        }


        String deviceId = DeviceInfo.getDeviceId(GameSdkApi.sContext);

        HttpRequest request = newPostRequest().baseUrl(apiBaseUrl).path("/backup")
                .addHeader("Content-Type", "application/json").addParam("device", deviceId)
                .body(data.toString()).build();

        // onResponse fires for any HTTP status. The check inside the posted runnable sends 200 to
        // onSuccess with the body and any other code to onFailure with that code and the response
        // message.
        final HttpCall httpCall = new HttpCall(request, new HttpCallback() {
            @Override
            public void onResponse(final HttpResponse response) {

                final int statusCode = response.getStatusCode();
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                callback.onSuccess(response.getBody());
                            } else {
                                callback.onFailure(statusCode, new Exception(response.getMessage()));
                            }
                        }
                    });
                }
            }

            // A transport error has no HTTP status, so onFailure receives -1 with the original
            // exception.
            @Override
            public void onError(final Exception error) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, error);
                        }
                    });
                }
            }
        });
        HttpClient.getInstance().enqueue(httpCall);
    }

    /**
     * Runs on ExecutorHelper's pool because the token lookup and execute() block. Unlike
     * backupData, callback is called without a null check, so it must be non-null. Results are
     * posted to the main thread: status 200 gives the body, other statuses give the status and the
     * response message, and an IOException gives -1.
     */
    public static void restoreData(final String names, final BackupCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());

        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                String accessToken = null;
                AccessToken fbTokenInfo = AccessToken.getCurrentAccessToken();
                String gameAccessToken;

                // With no current Facebook token, or an expired one, the game token comes from
                // TokenExchanger.getAccessToken(). Otherwise the Facebook token is exchanged for
                // one.
                if (fbTokenInfo == null || fbTokenInfo.isExpired()) {
                    gameAccessToken = TokenExchanger.getAccessToken();
                } else {
                    accessToken = fbTokenInfo.getToken();
                    gameAccessToken = TokenExchanger.exchangeToken(accessToken);
                }

                try {
                    HttpRequest.Builder builder = newBaseRequest().baseUrl(apiBaseUrl)
                            .path("/backup").addParam("names", names)
                            .addParam("access_token", gameAccessToken);
                    HttpRequest request = builder.build();
                    final HttpResponse response = request.execute();

                    final int statusCode = response.getStatusCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        final String body = response.getBody();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(body);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(statusCode, new Exception(response.getMessage()));
                            }
                        });
                    }
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns without any network call when the preference isRated is true. Otherwise it fetches
     * the is_open_rating_guide config and shows GuideDialog only if the returned JSON sets that
     * key to true. A missing key, malformed JSON or a failed request all leave the dialog unshown.
     */
    public static void showRatingGuideIfNeeded(final Activity activity, final String ratingUrl) {
        boolean isRated = PreferenceStore.getInstance(GameSdkApi.getContext()).getBoolean("isRated", false);
        GomoLogger.debug("isRated = " + isRated);
        if (isRated) {
            return;
        }
        fetchConfig("is_open_rating_guide", new ConfigCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    boolean isOpen = new JSONObject(response).optBoolean("is_open_rating_guide", false);
                    GomoLogger.debug("isOpen = " + isOpen);
                    if (isOpen) {
                        // The thread fetchConfig's callback runs on is set by HttpClient, so
                        // showing the dialog is posted to the main looper before the Activity is
                        // touched.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new GuideDialog(activity, ratingUrl).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    //ignore
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Asynchronous GET of the config entries named in configNames. The callback gets the raw body
     * on status 200, the status and body otherwise, and -1 with the exception message on transport
     * errors. It is called without a null check, on whatever thread HttpClient delivers on.
     */
    public static void fetchConfig(String configNames, final ConfigCallback callback) {
        HttpRequest request = newBaseRequest().baseUrl(apiBaseUrl).path("/config")
                .addParam("config_names", configNames).build();
        final HttpCall httpCall = new HttpCall(request, new HttpCallback() {

            @Override
            public void onResponse(HttpResponse response) {

                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(response.getBody());
                } else {
                    callback.onFailure(response.getStatusCode(), response.getBody());
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(-1, e.getMessage());
            }
        });

        HttpClient.getInstance().enqueue(httpCall);
    }

    /**
     * The body is {} when openId is null or empty, otherwise {"openid": openId}, with the device
     * id as a query parameter. The caller's callback goes straight to HttpCall, so it sees raw
     * responses with no status or server-header checks.
     */
    public static void reportStatistics(String openId, HttpCallback callback) {
        String deviceId = DeviceInfo.getDeviceId(GameSdkApi.sContext);
        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(openId)) {
            try {
                data.put("openid", openId);
            } catch (JSONException e) {
            }
        }
        HttpRequest request = newPostRequest().baseUrl(apiBaseUrl).path("/ua/statis")
                .addHeader("Content-Type", "application/json").addParam("device", deviceId)
                .body(data.toString()).build();

        final HttpCall httpCall = new HttpCall(request, callback);

        HttpClient.getInstance().enqueue(httpCall);
    }
}

/*
 * Sends the request without its retry_after_net_ok_key header and reports the outcome for that key
 * to RetryAfterNetOkController's finishRetry on both paths. It reports false when proceeding
 * throws, otherwise whether a response was returned.
 */
package com.jb.ga0.commerce.util.retrofit.Interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.retrofit.interceptor.RetryAfterNetOkController;
import com.jb.ga0.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络恢复正常后，再重试
 */

public class RetryAfterNetOkInterceptor implements Interceptor {

    private static final String TAG = "chttp";

    private Context mContext;

    public RetryAfterNetOkInterceptor(Context context) {
        // Only the application context is kept; a null context throws here.
        mContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        LogUtils.i("chttp", "RetryAfterNetOkInterceptor#intercept() enter");
        Request oldRequest = chain.request();
        // Null when the header is absent; removing an absent header leaves the request as it was.
        String requestKey = oldRequest.header("retry_after_net_ok_key");
        Request newRequest = oldRequest.newBuilder()
                .removeHeader("retry_after_net_ok_key")
                .build();
        Response response = null;
        try {
            response = chain.proceed(newRequest);
        } catch (Throwable t) {
            RetryAfterNetOkController.getInstance(mContext).finishRetry(requestKey, false);
            throw t;
        }
        RetryAfterNetOkController.getInstance(mContext).finishRetry(requestKey, null != response);
        return response;
    }

}

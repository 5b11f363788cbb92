/*
 * Takes the retry_after_net_ok_key header off each request and proceeds. Whatever happens, it then
 * reports the outcome for that key to RetryAfterNetOkController.finishRetry.
 */
package com.cs.bd.commerce.util.retrofit.interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络重发拦截器<br/>
 *
 */
public class RetryAfterNetOkInterceptor implements Interceptor {

    public RetryAfterNetOkInterceptor(Context context) {
        // The application context is kept only to look up the controller singleton on each call.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.log("chttp", "RetryAfterNetOkInterceptor#intercept() enter");
        Request originalRequest = chain.request();
        String retryRequestKey = originalRequest.header("retry_after_net_ok_key");
        Request newRequest = originalRequest.newBuilder().removeHeader("retry_after_net_ok_key").build();
        // succeed stays false when proceed throws, so the finally block reports a failure while
        // the exception still propagates. Any non-null response counts as success, whatever its
        // status code.
        boolean succeed = false;
        try {
            Response response = chain.proceed(newRequest); //正常返回包
            succeed = response != null;
            return response;
        } finally {
            RetryAfterNetOkController.getInstance(context).finishRetry(retryRequestKey, succeed);
        }
    }

    private Context context;

}

/*
 * Reads the repeat_request_key header and removes it so it is not sent on, then proceeds. On a
 * non-null response it reports the key to RepeatRequestController.retryRequest. If proceed throws,
 * the exception propagates and nothing is reported.
 */
package com.cs.bd.commerce.util.retrofit.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重复请求拦截器
 * 
 */
public class RepeatRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String repeatRequestKey = originalRequest.header("repeat_request_key");
        Request newRequest = originalRequest.newBuilder().removeHeader("repeat_request_key").build();
        Response response = chain.proceed(newRequest); //正常返回包
        if (response != null) {
            RepeatRequestController.getInstance().retryRequest(repeatRequestKey);
            return response;
        } else {
            return response;
        }
    }
}

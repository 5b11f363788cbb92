/*
 * Removes the Accept-Encoding header from each outgoing request, after writing a log line, then
 * passes it down the chain and returns whatever response comes back unchanged.
 */
package com.cs.bd.commerce.util.retrofit.interceptor;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gzip拦截器
 * 
 */
public class GunzipResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.log("chttp", "GunzipResponseInterceptor#intercept() enter");
        Request originalRequest = chain.request();
        Request newRequest = originalRequest.newBuilder().removeHeader("Accept-Encoding").build();
        return chain.proceed(newRequest); //正常返回包
    }
}

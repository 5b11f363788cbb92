/*
 * Logs each request and its response, but only when the request carries a log_switch_key header;
 * otherwise the request passes through untouched. When logging, it drops Accept-Encoding, logs the
 * URL, cache control, body and headers, and times the call with System.nanoTime. It then logs the
 * status code, the elapsed milliseconds, whether the response came from cache or network, and up
 * to 1 MiB of the body. getInstance hands out one shared instance whatever context it is given.
 */
package com.cs.bd.commerce.util.retrofit.interceptor;

import android.content.Context;
import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * 网络请求+数据回执的拦截器，用于打印
 * 
 */

public class LogInterceptor implements Interceptor {

    private LogInterceptor(Context ctx) {
    }

    private static LogInterceptor instance = new LogInterceptor(null);

    public static LogInterceptor getInstance(Context context) {
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.log("chttp", "LogInterceptor#intercept() enter");
        //判断是否打印报文，通过请求头log_switch_key是否存在来开关
        final Request originalRequest = chain.request();
        // Only the presence of the header matters. Its value is never read, and the header stays
        // on the request sent onward.
        final boolean logSwitch = originalRequest.header("log_switch_key") != null;
        if (!logSwitch) {
            return chain.proceed(originalRequest); //正常返回包
        }

        //请求前打印请求数据
        Request request = originalRequest.newBuilder().removeHeader("Accept-Encoding").build(); //必须删除才能打印报文body
        final long startNs = System.nanoTime();
        // The request's hashCode prefixes this line and both response lines, so one exchange can
        // be matched up across the log.
        LogUtils.log("chttp",
                String.format("%d发送请求 %s  %nCacheControl:%s %nbody: %s %non connection: %s %n报文headers:%n%s",
                        request.hashCode(),
                        request.url(), request.cacheControl(), bodyToString(request), chain.connection(), request.headers()));

        //返回前打印返回数据
        Response response = null;
        // A network failure is logged with its exception and rethrown unchanged, so callers still
        // receive the IOException.
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.w("chttp", "[LogInterceptor#intercept] network fail-->", e);
            throw e;
        }
        final long endNs = System.nanoTime();
        // peekBody copies at most 1024*1024 bytes into a separate body. Calling string() on that
        // copy leaves the real response body unread for the caller, and longer bodies appear cut
        // off in the log.
        final ResponseBody responseBody = response.peekBody(1024 * 1024);
        // The elapsed time is the nanosecond difference divided by 1,000,000. For example,
        // 12,345,678 ns prints as 12.3ms.
        LogUtils.log("chttp",
                String.format("%d接收响应: [%s] %n响应码：%d %n耗时：%.1fms, from %s %n请求CacheControl:%s %n报文headers：%n%s",
                        request.hashCode(),
                        response.request().url(), response.code(), (endNs - startNs) / 1000000.0d,
                        response.cacheResponse() != null ? "cache" : "network", response.request().cacheControl(), response.headers()));
        LogUtils.log("chttp",
                String.format("%d接收响应: [%s] %n返回数据:【%s】",
                        request.hashCode(),
                        response.request().url(),
                        responseBody.string()));
        return response; //正常返回包
    }

    /**
     * Writes the request body into an in-memory Buffer and decodes it as UTF-8. Returns null when
     * there is no request or no body, and also returns null, after printing the stack trace, when
     * writing the body throws.
     */
    private static String bodyToString(final Request request) {
        try {
            if (request == null || request.body() == null) {
                return null;
            }
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

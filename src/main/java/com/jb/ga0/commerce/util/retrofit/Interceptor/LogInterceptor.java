/*
 * Logs HTTP traffic through one shared instance that setLog switches on or off. Before the call it
 * prints the request URL, body, connection and headers. After the call it prints the status,
 * elapsed time, cache or network source, headers and up to 1 MiB of the response body. The
 * request's hashCode prefixes both entries, so a request can be matched with its response. When
 * logging is off, the request passes through untouched.
 */
package com.jb.ga0.commerce.util.retrofit.Interceptor;

import android.content.Context;
import android.util.Log;

import com.jb.ga0.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LogInterceptor implements Interceptor {
    private static final String TAG = "chttp";
    private boolean mIsLog;
    
    /**
     * One shared instance for the whole app. Logging is off until setLog(true), and getInstance
     * ignores its context.
     */
    private static LogInterceptor sInstance = new LogInterceptor(null);


    private LogInterceptor(Context context) {
        mIsLog = false;
    }

    public static LogInterceptor getInstance(Context context) {
        return sInstance;
    }


    public void setLog(boolean isLog) {
        mIsLog = isLog;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "LogInterceptor#intercept() enter");
        Request request = chain.request();
        if (!mIsLog) {
            return chain.proceed(request);
        }
        // With logging on, Accept-Encoding is stripped before sending, and this stripped copy is
        // both the one logged and the one sent.
        request = request.newBuilder().removeHeader("Accept-Encoding").build();

        long t1 = System.nanoTime();
        LogUtils.i(TAG, String.format("%d发送请求 %s %nbody: %s %non connection: %s %n报文heads:%n%s ",
                request.hashCode(), request.url(), getRequestBodyString(request), chain.connection(), request.headers()));

        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.w("chttp", "[LogInterceptor#intercept] network fail-->", e);
            throw e;
        }

        // Elapsed time runs until proceed returns; for example, 12,345,678 ns apart prints as
        // 12.3ms.
        long t2 = System.nanoTime(); //收到响应头的时间

        // peekBody copies at most 1,048,576 bytes into memory without consuming the real body, so
        // the caller can still read the returned response in full.
        ResponseBody peekBody = response.peekBody(1048576L);
        LogUtils.i(TAG, String.format("%d接收响应: [%s] %n响应码：%d %n耗时：%.1fms, from %s %n报文headers：%n%s",
                request.hashCode(), response.request().url(), response.code(), (t2 - t1) / 1e6d,
                response.cacheResponse() != null ? "cache" : "network", response.headers()));
        LogUtils.i(TAG, String.format("%d接收响应: [%s] %n返回数据:【%s】",
                request.hashCode(), response.request().url(), peekBody.string()));
        return response;
    }

    /**
     * Writes the body of a rebuilt copy of the request into a buffer and decodes it as UTF-8.
     * Returns an empty string when there is no body and the text "did not work" if writing fails.
     */
    private static String getRequestBodyString(Request request) {
        try {
            final Request copy = request.newBuilder().build();
            if (copy.body() == null) {
                return "";
            }
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}

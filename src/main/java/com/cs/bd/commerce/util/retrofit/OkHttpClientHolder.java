/*
 * Keeps one process-wide OkHttpClient with 15-second connect, read and write timeouts and four
 * application interceptors, built lazily on the first getInstance. RetrofitRequest.buildCall uses
 * this client as is or derives a per-request copy from it, so every request shares these settings.
 */
package com.cs.bd.commerce.util.retrofit;

import android.content.Context;

import com.cs.bd.commerce.util.retrofit.interceptor.GunzipResponseInterceptor;
import com.cs.bd.commerce.util.retrofit.interceptor.LogInterceptor;
import com.cs.bd.commerce.util.retrofit.interceptor.RepeatRequestInterceptor;
import com.cs.bd.commerce.util.retrofit.interceptor.RetryAfterNetOkInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientHolder {
    private static volatile OkHttpClientHolder instance;
    private Context appContext;
    private OkHttpClient client;

    private OkHttpClientHolder(Context context) {
        this.appContext = context.getApplicationContext();
        // Application interceptors run in the order added, and each one wraps all that follow it.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(LogInterceptor.getInstance(appContext))
                .addInterceptor(new GunzipResponseInterceptor())
                .addInterceptor(new RetryAfterNetOkInterceptor(appContext))
                .addInterceptor(new RepeatRequestInterceptor())
                .build();
    }

    /**
     * Double-checked locking on the volatile field builds the holder once; any context passed on a
     * later call is ignored.
     */
    public static OkHttpClientHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (OkHttpClientHolder.class) {
                if (instance == null) {
                    instance = new OkHttpClientHolder(context);
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}

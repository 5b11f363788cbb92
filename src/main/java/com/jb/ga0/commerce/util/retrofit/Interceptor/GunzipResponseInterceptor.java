/*
 * Removes any Accept-Encoding header from each outgoing request and passes it on down the chain.
 * The response comes back unchanged.
 */
package com.jb.ga0.commerce.util.retrofit.Interceptor;

import com.jb.ga0.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 解压缩 Gzip 流
 * 
 */

public class GunzipResponseInterceptor implements Interceptor {

	public GunzipResponseInterceptor() {
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		LogUtils.i("chttp", "GunzipResponseInterceptor#intercept() enter");
		// Only the rebuilt copy without the header is sent; the chain's original request is left
		// as it was.
		return chain.proceed(chain.request().newBuilder().removeHeader("Accept-Encoding").build());
	}

}

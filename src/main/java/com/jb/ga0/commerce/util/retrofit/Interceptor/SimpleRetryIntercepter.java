/*
 * Retries a request in place. It proceeds once, then proceeds again with the same request while
 * the response is not 2xx and fewer than mMaxRetryCount retries have been made, returning the last
 * response.
 */
package com.jb.ga0.commerce.util.retrofit.Interceptor;

import com.jb.ga0.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重试
 * 
 * 
 */

public class SimpleRetryIntercepter implements Interceptor {

	/**
	 * Zero or a negative value disables retries.
	 */
	public int mMaxRetryCount;
	
	public SimpleRetryIntercepter(int maxRetryCount) {
		mMaxRetryCount = maxRetryCount;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		LogUtils.i("chttp", "RetryAfterNetOkInterceptor#intercept() enter");
		Request request = chain.request();

		Response response = chain.proceed(request);

		int count = 0;
		// Only non-2xx responses are retried; exceptions are not. With mMaxRetryCount 2, there
		// are at most 3 calls.
		while (!response.isSuccessful() && count < mMaxRetryCount) {
			count++;
			// Each discarded response is closed first so its body and connection are released.
			response.close();
			response = chain.proceed(request);
		}

		return response;
	}

}

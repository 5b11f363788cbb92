/*
 * Strips the repeat_request_key header before the request is sent. Once a response comes back, it
 * passes that key to RepeatRequestController's retryRequest.
 */
package com.jb.ga0.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.retrofit.interceptor.RepeatRequestController;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 后台请求拦截器
 */

public class RepeatRequestInterceptor implements Interceptor {

	public RepeatRequestInterceptor() {
	}

	@Override
	public Response intercept(Chain chain) throws IOException {

		Request oldRequest = chain.request();

		// Null when the header is absent, and that null is still handed to the controller.
		String requestKey = oldRequest.header("repeat_request_key");

		Request newRequest = oldRequest.newBuilder()
				.removeHeader("repeat_request_key")
				.build();
		Response response = chain.proceed(newRequest);

		// If proceed throws, the controller is not called and the exception propagates.
		if (null != response) {
			RepeatRequestController.getInstance().retryRequest(requestKey);
		}
		return response;
	}
}

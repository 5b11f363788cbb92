/*
 * Compresses request bodies with gzip before they are sent. intercept rebuilds the request with a
 * Content-Encoding: gzip header and wraps the original body so that its bytes pass through an Okio
 * GzipSink as they are written. The original method is kept.
 */
package com.jb.ga0.commerce.util.retrofit.Interceptor;

import com.jb.ga0.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * 压缩 Gzip 流
 * 
 */
public final class GzipRequestInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "GzipRequestInterceptor#intercept() enter");
		Request originalRequest = chain.request();
		// Requests without a body, or already carrying any Content-Encoding, go through unchanged,
		// so a body is never compressed twice.
		if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
			return chain.proceed(originalRequest);
		}

		Request compressedRequest = originalRequest.newBuilder()
				.header("Content-Encoding", "gzip")
				.method(originalRequest.method(), gzip(originalRequest.body()))
				.build();
		return chain.proceed(compressedRequest);
	}

	private RequestBody gzip(final RequestBody body) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return body.contentType();
			}

			@Override
			public long contentLength() {
				return -1; // We don't know the compressed length in advance!
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
				body.writeTo(gzipSink);
				// Closing the gzip sink flushes the remaining compressed bytes and writes the gzip
				// trailer; without it the sent body would be incomplete.
				gzipSink.close();
			}
		};
	}
}

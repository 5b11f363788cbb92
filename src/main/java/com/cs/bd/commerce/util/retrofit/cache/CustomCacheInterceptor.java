/*
 * Handles one request. It first applies the builder's CacheControl and headers. Then it either
 * goes straight to the network (cache_only_net) or asks CacheStrategy whether the reply stored
 * under the builder's cache key can answer, and returns that reply, a 504 or a network reply.
 * Cacheable network replies are written back through the shared DiskCacheHandler, which keeps each
 * reply as two values of one DiskLruCache entry. The cache key, not the URL, identifies an entry,
 * so requests built with the same key share one stored reply.
 */
package com.cs.bd.commerce.util.retrofit.cache;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 单个请求的缓存拦截器<br/>
 * Puts the request's CacheControl and headers on it, answers from the disk cache under the cache
 * key when {@link CacheStrategy} allows, and stores each cacheable reply under that key.
 */
public class CustomCacheInterceptor implements Interceptor {

    public enum CacheType {
        /** 有效期内读缓存, 否则走网络 */
        cache_period_of_validity,

        /** 只走网络, 回包仍写入缓存 */
        cache_only_net
    }

    /**
     * Shared by every interceptor. It is replaced only when an interceptor asks for a different
     * folder, and the handler it replaced is no longer handed out.
     */
    private static DiskCacheHandler sCacheHandler;

    private final CacheType cacheType;
    private final CacheControl cacheControl;
    private final String cacheKey;
    private final Headers headers;
    private final CacheHandler cacheHandler;

    private CustomCacheInterceptor(Builder builder) {
        cacheType = builder.cacheType;
        cacheControl = builder.cacheControl;
        cacheKey = builder.cacheKey;
        headers = builder.headers;
        // Every interceptor uses this same folder under the app's cache dir, so all of them share
        // one handler and one cache.
        cacheHandler = getCacheHandler(new File(builder.context.getCacheDir(), "retrofit_cache"));
    }

    /**
     * One DiskLruCache per folder: two on the same folder would spoil each other's journal.
     */
    private static synchronized CacheHandler getCacheHandler(File dir) {
        if (sCacheHandler == null || !sCacheHandler.dir.equals(dir)) {
            sCacheHandler = new DiskCacheHandler(dir);
        }
        return sCacheHandler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                // header() replaces any value the request already had for that name instead of
                // adding a second one.
                builder.header(headers.name(i), headers.value(i));
            }
        }
        Request request = builder.build();
        if (cacheType == CacheType.cache_only_net) {
            return store(request, chain.proceed(request));
        }

        Response cached = cacheHandler.getResponse(request, cacheKey);
        // The stored reply, or null when the key has no entry, is judged together with the current
        // time and the built request.
        CacheStrategy strategy = new CacheStrategy.Factory(System.currentTimeMillis(), request, cached).get();
        cacheHandler.trackStrategy(strategy);
        // When neither a network request nor a cached reply is allowed, the result is a synthetic
        // 504 with an empty body and a sent time of -1.
        if (strategy.networkRequest == null && strategy.cacheResponse == null) {
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                    .message("Unsatisfiable Request (only-if-cached)")
                    .body(ResponseBody.create(null, new byte[0]))
                    .sentRequestAtMillis(-1L).receivedResponseAtMillis(System.currentTimeMillis()).build();
        }
        if (strategy.networkRequest == null) {
            // The stored reply is returned with a body-less copy of itself as its cacheResponse,
            // so callers can tell it came from the cache.
            return cached.newBuilder().cacheResponse(cached.newBuilder().body(null).build()).build();
        }
        // Any other verdict goes to the network with the strategy's request rather than the built
        // one, and the reply is offered to the cache.
        return store(request, chain.proceed(strategy.networkRequest));
    }

    /**
     * Returns the reply unchanged when it is not cacheable or its entry is busy. Otherwise it
     * reads the whole body into memory, writes it to value 1 and returns a copy with a fresh body,
     * because the original body can be read only once.
     */
    private Response store(Request request, Response response) throws IOException {
        if (!CacheStrategy.isCacheable(response, request)) {
            return response;
        }
        CacheRequest cacheRequest = cacheHandler.putResponse(response, cacheKey);
        if (cacheRequest == null) {
            return response;
        }
        MediaType contentType = response.body().contentType();
        byte[] bytes;
        try {
            bytes = response.body().bytes();
        } catch (IOException e) {
            // Aborting drops the entry, whose header value putResponse has already written, so a
            // half-written reply is never committed.
            cacheRequest.abort();
            throw e;
        }
        BufferedSink sink = Okio.buffer(cacheRequest.body());
        sink.write(bytes);
        // Closing the sink commits the entry, through the ForwardingSink that putResponse returns.
        sink.close();
        return response.newBuilder().body(ResponseBody.create(contentType, bytes)).build();
    }

    /**
     * Keeps each reply under the md5 of its cache key: entry 0 holds the status line, times and
     * headers, entry 1 the body.
     */
    private static class DiskCacheHandler implements CacheHandler {
        final File dir;
        private final DiskLruCache cache;

        DiskCacheHandler(File dir) {
            this.dir = dir;
            // App version 1 and two values per entry, with the size capped at 10 * 1024 * 1024 =
            // 10,485,760 bytes.
            cache = DiskLruCache.create(FileSystem.SYSTEM, dir, 1, 2, 10 * 1024 * 1024);
        }

        private static String key(String uniqueKey) {
            // Hashing turns any key into 32 lowercase hex characters, which DiskLruCache accepts
            // as a key.
            return ByteString.encodeUtf8(uniqueKey).md5().hex();
        }

        @Override
        public Response getResponse(Request request, String uniqueKey) throws IOException {
            DiskLruCache.Snapshot snapshot = cache.get(key(uniqueKey));
            if (snapshot == null) {
                return null;
            }
            try {
                BufferedSource meta = Okio.buffer(snapshot.getSource(0));
                // Lines are read in the order putResponse writes them: code, message, protocol,
                // sent time, received time, the header count, and then one "name: value" line per
                // header. readUtf8LineStrict throws if a line is missing.
                Response.Builder builder = new Response.Builder().request(request)
                        .code(Integer.parseInt(meta.readUtf8LineStrict()))
                        .message(meta.readUtf8LineStrict())
                        .protocol(Protocol.get(meta.readUtf8LineStrict()))
                        .sentRequestAtMillis(Long.parseLong(meta.readUtf8LineStrict()))
                        .receivedResponseAtMillis(Long.parseLong(meta.readUtf8LineStrict()));
                Headers.Builder headers = new Headers.Builder();
                for (int i = Integer.parseInt(meta.readUtf8LineStrict()); i > 0; i--) {
                    headers.add(meta.readUtf8LineStrict());
                }
                String contentType = headers.get("Content-Type");
                // The body's media type comes from the stored Content-Type header, or is null when
                // that header is absent.
                byte[] body = Okio.buffer(snapshot.getSource(1)).readByteArray();
                return builder.headers(headers.build())
                        .body(ResponseBody.create(contentType != null ? MediaType.parse(contentType) : null, body))
                        .build();
            } finally {
                // The snapshot is closed even when parsing fails, which releases its files.
                snapshot.close();
            }
        }

        @Override
        public CacheRequest putResponse(Response response, String uniqueKey) throws IOException {
            // edit returns null while another edit of the same key is open, and the reply then
            // goes uncached.
            final DiskLruCache.Editor editor = cache.edit(key(uniqueKey));
            if (editor == null) {
                return null;
            }
            BufferedSink meta = Okio.buffer(editor.newSink(0));
            // Headers' toString gives one "name: value" line per header, and the count written
            // before them lets getResponse read them back.
            meta.writeUtf8(response.code() + "\n" + response.message() + "\n" + response.protocol() + "\n"
                    + response.sentRequestAtMillis() + "\n" + response.receivedResponseAtMillis() + "\n"
                    + response.headers().size() + "\n" + response.headers());
            meta.close();
            return new CacheRequest() {
                @Override
                public Sink body() {
                    return new ForwardingSink(editor.newSink(1)) {
                        @Override
                        public void close() throws IOException {
                            // Closing the body sink is the commit point, so the entry becomes
                            // readable only after the whole body has been written.
                            super.close();
                            editor.commit();
                        }
                    };
                }

                @Override
                public void abort() {
                    // An abort failure is ignored, so the read error that caused the abort is the
                    // one thrown.
                    try {
                        editor.abort();
                    } catch (IOException ignored) {
                    }
                }
            };
        }

        @Override
        public void trackStrategy(CacheStrategy cacheStrategy) {
            LogUtils.log("chttp", "CustomCacheInterceptor#trackStrategy() network = " + (cacheStrategy.networkRequest != null)
                    + ", cache = " + (cacheStrategy.cacheResponse != null));
        }
    }

    /**
     * cacheKey has no default and every cache read and write is keyed by it, so set it before
     * build.
     */
    public static class Builder {
        private final Context context;
        private final CacheType cacheType;
        private CacheControl cacheControl;
        private String cacheKey;
        private Headers headers;

        public Builder(Context context, CacheType cacheType) {
            this.context = context;
            this.cacheType = cacheType;
        }

        public Builder setCacheControl(CacheControl cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public Builder setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public Builder setHeaders(Headers headers) {
            this.headers = headers;
            return this;
        }

        public Interceptor build() {
            return new CustomCacheInterceptor(this);
        }
    }
}

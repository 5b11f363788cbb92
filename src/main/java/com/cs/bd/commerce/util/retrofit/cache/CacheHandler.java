package com.cs.bd.commerce.util.retrofit.cache;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheRequest;

/**
 * 缓存拦截器的处理器<br/>
 *
 */
public interface CacheHandler {

    /**
     * 返回给定请求的缓存响应。<br/>
     *
     * @param request   请求
     * @param uniqueKey 缓存key
     * @return the cached response, or null if the cache doesn't contain a response.
     * @throws IOException if the cache cannot be read.
     */
    Response getResponse(Request request, String uniqueKey) throws IOException;

    /**
     * 保存{@code response}到缓存中<br/>
     *
     * @param response  新进入的缓存
     * @param uniqueKey 缓存key
     * @return a request that writes the response body to a cache, or null if
     * {@code response} is not eligible to be cached.
     */
    CacheRequest putResponse(Response response, String uniqueKey) throws IOException;

    /**
     *
     * @param cacheStrategy the source of this event.
     */
    void trackStrategy(CacheStrategy cacheStrategy);

}

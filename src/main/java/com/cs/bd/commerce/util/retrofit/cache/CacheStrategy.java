package com.cs.bd.commerce.util.retrofit.cache;

import static java.net.HttpURLConnection.HTTP_BAD_METHOD;
import static java.net.HttpURLConnection.HTTP_GONE;
import static java.net.HttpURLConnection.HTTP_MOVED_PERM;
import static java.net.HttpURLConnection.HTTP_MOVED_TEMP;
import static java.net.HttpURLConnection.HTTP_MULT_CHOICE;
import static java.net.HttpURLConnection.HTTP_NOT_AUTHORITATIVE;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_NOT_IMPLEMENTED;
import static java.net.HttpURLConnection.HTTP_NO_CONTENT;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_REQ_TOO_LONG;
import static okhttp3.internal.http.StatusLine.HTTP_PERM_REDIRECT;
import static okhttp3.internal.http.StatusLine.HTTP_TEMP_REDIRECT;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;
import okhttp3.internal.http.HttpHeaders;

/**
 * 这个类决定了本次请求是使用网络请求，还是直接使用缓存。<br/>
 *
 */
public final class CacheStrategy {

    /**
     * 请求的缓存规则，如果print出来的是null就是不使用网络
     */
    public final Request networkRequest;

    /**
     * 缓存的response，如果print出来的是null就是不使用缓存
     */
    public final Response cacheResponse;

    /**
     * A null networkRequest means the network is not used; a null cacheResponse means the cache is
     * not used. Both null means the request cannot be satisfied.
     */
    CacheStrategy(Request networkRequest, Response cacheResponse) {
        this.networkRequest = networkRequest;
        this.cacheResponse = cacheResponse;
    }

    /**
     * 判断response是否可以缓存<br/>
     * 响应码需在可缓存的码表中，302、307还需带有Expires、max-age、public或private；<br/>
     * 且请求和响应都没有no-store。
     *
     * @param response 响应
     * @param request  请求
     * @return 可以缓存时为{@code true}
     */
    public static boolean isCacheable(Response response, Request request) {
        // Always go to network for uncacheable response codes.
        switch (response.code()) {
            case HTTP_OK:
            case HTTP_NOT_AUTHORITATIVE:
            case HTTP_NO_CONTENT:
            case HTTP_MULT_CHOICE:
            case HTTP_MOVED_PERM:
            case HTTP_NOT_FOUND:
            case HTTP_BAD_METHOD:
            case HTTP_GONE:
            case HTTP_REQ_TOO_LONG:
            case HTTP_NOT_IMPLEMENTED:
            case HTTP_PERM_REDIRECT:
                // These codes can be cached unless headers forbid it.
                break;

            // 302 and 307 are cacheable only with Expires, max-age, public or private. Otherwise
            // they fall through to false.
            case HTTP_MOVED_TEMP:
            case HTTP_TEMP_REDIRECT:
                // These codes can only be cached with the right response headers.
                if (response.header("Expires") != null
                        || response.cacheControl().maxAgeSeconds() != -1
                        || response.cacheControl().isPublic()
                        || response.cacheControl().isPrivate()) {
                    break;
                }
                // Fall-through.

            default:
                // All other codes cannot be cached.
                return false;
        }

        // A 'no-store' directive on request or response prevents the response from being cached.
        return !response.cacheControl().noStore() && !request.cacheControl().noStore();
    }

    public static class Factory {

        /**
         * The current time.
         */
        final long nowMillis;

        /**
         * The request to send on the network.
         */
        final Request request;

        /**
         * A cached response to be used to satisfy the request.
         */
        final Response cacheResponse;

        /**
         * The server's time when the cached response was served, if known.
         */
        private Date servedDate;
        private String servedDateString;

        /**
         * The last modified date of the cached response, if known.
         */
        private Date lastModified;
        private String lastModifiedString;

        /**
         * The expiration date of the cached response, if known.
         */
        private Date expires;

        /**
         * Extension header set by OkHttp specifying the timestamp when the cached HTTP request was
         * first initiated.
         */
        private long sentRequestMillis;

        /**
         * Extension header set by OkHttp specifying the timestamp when the cached HTTP response was
         * first received.
         */
        private long receivedResponseMillis;

        /**
         * Etag of the cached response.
         */
        private String etag;

        /**
         * Age of the cached response.
         */
        private int ageSeconds = -1;

        /**
         * If a header repeats, the later value wins. An unparseable Age stays -1.
         */
        public Factory(long nowMillis, Request request, Response cacheResponse) {
            this.nowMillis = nowMillis;
            this.request = request;
            this.cacheResponse = cacheResponse;

            if (cacheResponse != null) {
                this.sentRequestMillis = cacheResponse.sentRequestAtMillis();
                this.receivedResponseMillis = cacheResponse.receivedResponseAtMillis();
                Headers headers = cacheResponse.headers();
                for (int i = 0, size = headers.size(); i < size; i++) {
                    String fieldName = headers.name(i);
                    String value = headers.value(i);
                    if ("Date".equalsIgnoreCase(fieldName)) {
                        servedDate = HttpDate.parse(value);
                        servedDateString = value;
                    } else if ("Expires".equalsIgnoreCase(fieldName)) {
                        expires = HttpDate.parse(value);
                    } else if ("Last-Modified".equalsIgnoreCase(fieldName)) {
                        lastModified = HttpDate.parse(value);
                        lastModifiedString = value;
                    } else if ("ETag".equalsIgnoreCase(fieldName)) {
                        etag = value;
                    } else if ("Age".equalsIgnoreCase(fieldName)) {
                        ageSeconds = HttpHeaders.parseSeconds(value, -1);
                    }
                }
            }
        }

        /**
         * Returns a strategy to satisfy {@code request} using the a cached response {@code response}.
         */
        public CacheStrategy get() {
            CacheStrategy candidate = getCandidate();

            // only-if-cached 时不允许访问网络
            if (candidate.networkRequest != null && request.cacheControl().onlyIfCached()) {
                return new CacheStrategy(null, null);
            }

            return candidate;
        }

        /**
         * Returns a strategy to use assuming the request can use the network.
         */
        private CacheStrategy getCandidate() {
            // No cached response.
            if (cacheResponse == null) {
                return new CacheStrategy(request, null);
            }

            // If this response shouldn't have been stored, it should never be used
            // as a response source. This check should be redundant as long as the
            // persistence store is well-behaved and the rules are constant.
            if (request.isHttps() && cacheResponse.handshake() == null) {
                return new CacheStrategy(request, null);
            }

            // 判断缓存的响应是否可以缓存
            if (!isCacheable(cacheResponse, request)) {
                return new CacheStrategy(request, null);
            }

            //判断请求是否有cache-control来标记不使用缓存
            CacheControl requestCaching = request.cacheControl();
            if (requestCaching.noCache()) {
                return new CacheStrategy(request, null);
            }

            //缓存响应的当前年龄
            long ageMillis = currentAge();

            // Freshness comes only from the request's max-age. The cached response's Expires and
            // max-age are not consulted, so the min below yields the same value.
            long freshMillis = computeFreshness();
            
            if (requestCaching.maxAgeSeconds() != -1) {
            	//取最短的可用时间
                freshMillis = Math.min(freshMillis, TimeUnit.SECONDS.toMillis(requestCaching.maxAgeSeconds()));
            }

            // max-stale extends the window. For example, max-age=60 and max-stale=30 serve cached
            // entries younger than 90,000 ms.
            long maxStaleMillis = 0;
            if (requestCaching.maxStaleSeconds() != -1) {
                maxStaleMillis = TimeUnit.SECONDS.toMillis(requestCaching.maxStaleSeconds());
            }

            if (!requestCaching.noCache() && ageMillis < freshMillis + maxStaleMillis) {
                return new CacheStrategy(null, cacheResponse);
            }

            // The entry is stale, so the request goes to the network while the cached response is
            // still handed along.
            return new CacheStrategy(request, cacheResponse);
        }

        /**
         * Returns the request's max-age in milliseconds, or 0 if it doesn't set one.
         */
        private long computeFreshness() {
            CacheControl requestCaching = request.cacheControl();
            // Without a request max-age, freshness is 0, so the cache is used only when max-stale
            // is set.
            if (requestCaching.maxAgeSeconds() != -1) {
                return TimeUnit.SECONDS.toMillis(requestCaching.maxAgeSeconds());
            }
            return 0;
        }

        /**
         * Returns the current age of the response, in milliseconds.
         */
        private long currentAge() {
            // Example: Date=1000 and received=3000 give an apparent age of 2000 ms. Age: 5 raises
            // it to 5000. Sent at 2700 adds 300, and now=13000 adds 10000, for 15300 ms in total.
            long apparentReceivedAge = servedDate != null
                    ? Math.max(0, receivedResponseMillis - servedDate.getTime())
                    : 0;
            long receivedAge = ageSeconds != -1
                    ? Math.max(apparentReceivedAge, TimeUnit.SECONDS.toMillis(ageSeconds))
                    : apparentReceivedAge;
            long responseDuration = receivedResponseMillis - sentRequestMillis;
            long residentDuration = nowMillis - receivedResponseMillis;
            return receivedAge + responseDuration + residentDuration;
        }
    }
}

/*
 * Builds and sends one HTTP request through the shared client and ApiService. At enqueue time it
 * chooses between a direct call, a retry handed to RetryAfterNetOkController, a repeat scheduled
 * by RepeatRequestController, or a repeat that then registers a retry. Chained setters fill the
 * package-visible fields, and buildCall turns them into a fresh Retrofit Call on each send. The
 * two special repeat types first rewrite the request and then re-enter enqueue, so the dispatch
 * can run more than once per request. Results reach either a raw Callback or a ResultCallback
 * wrapped in RetrofitProxy.RetrofitCallback.
 */
package com.cs.bd.commerce.util.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.Repeater;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;
import com.cs.bd.commerce.util.retrofit.interceptor.RepeatRequestController;
import com.cs.bd.commerce.util.retrofit.interceptor.RetryAfterNetOkController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RetrofitRequest {
    String url;
    Method method;
    /**
     * Default mode; the other two RepeatType values require repeatConfig, as checkRepeatConfig
     * enforces.
     */
    RepeatType repeatType = RepeatType.repeat_noraml;
    boolean logEnabled = false;
    Map<String, String> headers;
    Map<String, String> queryParams;
    Map<String, String> formParams;
    RequestBody body;
    /**
     * Raw Retrofit callback; when set it wins over listener in enqueueNow.
     */
    Callback callback;
    RetrofitProxy.ResultCallback listener;
    CacheConfig cacheConfig;
    RetryConfig retryConfig;
    RequestRepeat repeatConfig;
    /**
     * Holds the cache-reading copy made by enqueueCacheFirstThenRepeat.
     */
    private RetrofitRequest repeatRequest;
    private Call call;

    public RetrofitRequest(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Shallow copy: the header, query and form maps and the body are shared, so while a map is
     * non-null, changes through either object show in both. logEnabled, repeatRequest and call are
     * not carried over.
     */
    public RetrofitRequest copy() {
        RetrofitRequest request = new RetrofitRequest(url, method);
        request.headers = headers;
        request.queryParams = queryParams;
        request.formParams = formParams;
        request.body = body;
        request.callback = callback;
        request.listener = listener;
        request.cacheConfig = cacheConfig;
        request.retryConfig = retryConfig;
        request.repeatConfig = repeatConfig;
        request.repeatType = repeatType;
        return request;
    }

    /**
     * Runs first in enqueue, so a bad combination fails before any network work.
     */
    private void checkRepeatConfig() {
        if (repeatType != RepeatType.repeat_noraml && repeatConfig == null) {
            throw new IllegalArgumentException("mRepeatType被设置后，必须同时设置mRequestRepeat!");
        }
    }

    public RetrofitRequest setCallback(Callback<ResponseBody> callback) {
        this.callback = callback;
        return this;
    }

    public RetrofitRequest setListener(RetrofitProxy.ResultCallback<ResponseBody> listener) {
        this.listener = listener;
        return this;
    }

    public RetrofitRequest addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    public RetrofitRequest setBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public RetrofitRequest setCacheConfig(CacheConfig config) {
        this.cacheConfig = config;
        return this;
    }

    public RetrofitRequest setRetryConfig(RetryConfig config) {
        this.retryConfig = config;
        return this;
    }

    public RetrofitRequest setRepeatConfig(RequestRepeat config) {
        this.repeatConfig = config;
        return this;
    }

    public RetrofitRequest setRepeatType(RepeatType type) {
        this.repeatType = type;
        return this;
    }

    /**
     * Special repeat types are checked first. With neither config the request is sent at once.
     * With retry only, the send waits for the retry controller. With repeat only, a direct send is
     * scheduled. With both, the scheduled runnable registers the retry. Example: after
     * enqueueForceNetworkRepeat both configs are set, so the re-entered call lands in the last
     * branch.
     */
    public void enqueue(final Context context) {
        checkRepeatConfig();
        if (repeatConfig != null && repeatType == RepeatType.cache_first_then_repeat) {
            enqueueCacheFirstThenRepeat(context);
        } else if (repeatConfig != null && repeatType == RepeatType.force_network_repeat) {
            enqueueForceNetworkRepeat(context);
        } else if (repeatConfig == null && retryConfig == null) {
            enqueueNow(context);
        } else if (repeatConfig == null && retryConfig != null) {
            retryOnNetOk(context);
        } else if (repeatConfig != null && retryConfig == null) {
            scheduleRepeat(context ,new Runnable() {
                @Override
                public void run() {
                    enqueueNow(context);
                }
            });
        } else {
            scheduleRepeat(context, new Runnable() {
                @Override
                public void run() {
                    retryOnNetOk(context);
                }
            });
        }
    }

    /**
     * Trace for a request R: R is reset and given RetryConfig(key, 1). A copy C with an
     * unlimited-staleness cache, no repeat config and its own callback is then enqueued; C holds
     * only a retry config, so it goes through retryOnNetOk. When C answers, R switches to a
     * network-only cache and is enqueued again with both configs, landing in scheduleRepeat
     * wrapping retryOnNetOk.
     */
    void enqueueCacheFirstThenRepeat(final Context context) {
        // 缓存优先repeat规则:先尝试读缓存,读到缓存回调后, 再次repeat请求网络
        setRepeatType(RepeatType.repeat_noraml);// 先复位, 再次enqueue时不再进入此分支
        final String cacheKey = repeatConfig.key;
        // Resolved before the copy's listener is cleared and its callback replaced, so the caller
        // still gets results through whichever of the two was set.
        final Callback requestCallback = callback != null ? callback : new RetrofitProxy.RetrofitCallback(listener);
        setRetryConfig(new RetryConfig(cacheKey, 1));
        repeatRequest = copy()
                .setCacheConfig(CacheConfig.createPeriodOfValidity(cacheKey))
                .setRepeatConfig(null)
                .setListener(null)
                .setCallback(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The repeater time only advances when the reply came from the network.
                        if (response.raw().networkResponse() != null) {
                            repeatConfig.repeater.updateTime(repeatConfig.prefs, repeatConfig.repeatCount);
                        }
                        requestCallback.onResponse(call, response);
                        // Changes this request, not the copy, so its later sends skip the cache
                        // read.
                        setCacheConfig(CacheConfig.createOnlyNet(cacheKey)).enqueue(context);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        requestCallback.onFailure(call, t);
                        if (!call.isCanceled() && !RetryAfterNetOkController.getInstance(context).hasRetryParam(cacheKey)) {
                            // 调用过程中若取消, 就不再repeat了; 一个请求已进入重试队列后，不再合并新加入队列的请求
                            enqueue(context);
                        }
                    }
                });
        repeatRequest.enqueue(context);
    }

    /**
     * Same reset and one-shot retry as the cache-first path, but with no cache read first; the
     * re-entered enqueue has both configs and goes straight to scheduleRepeat wrapping
     * retryOnNetOk.
     */
    void enqueueForceNetworkRepeat(Context context) {
        setRepeatType(RepeatType.repeat_noraml);// 先复位, 再次enqueue时不再进入此分支
        String cacheKey = repeatConfig.key;
        setRetryConfig(new RetryConfig(cacheKey, 1));
        setCacheConfig(CacheConfig.createOnlyNet(cacheKey)).enqueue(context);
    }

    /**
     * A new Call is built on every run because a Retrofit Call can be executed only once; it
     * throws when neither callback nor listener is set.
     */
    void enqueueNow(final Context context) {
        call = buildCall(context);
        if (callback != null) {
            call.enqueue(callback);
        } else if (listener != null) {
            call.enqueue(new RetrofitProxy.RetrofitCallback(listener));
        } else {
            throw new IllegalArgumentException("执行enqueue方法，callback不能为空！");
        }
    }

    /**
     * Tags the request with the retry key header before handing the send to the controller; a
     * repeated call replaces the header value in the map rather than adding a second one.
     */
    void retryOnNetOk(final Context context) {
        String retryKey = retryConfig.key;
        int maxRetries = retryConfig.maxRetries;
        addHeader("retry_after_net_ok_key", retryKey);
        RetryAfterNetOkController.getInstance(context).callRetry(
                retryKey,
                maxRetries,
                new Runnable() {
                    @Override
                    public void run() {
                        enqueueNow(context);
                    }
                });
    }


    /**
     * Passes the repeat settings to the controller and tags the request with the repeat key
     * header, which buildCall sends along with the other headers.
     */
    void scheduleRepeat(Context context, Runnable runnable) {
        SharedPreferences prefs = repeatConfig.prefs;
        Repeater repeater = repeatConfig.repeater;
        int repeatCount = repeatConfig.repeatCount;
        long periodMillis = repeatConfig.periodMillis;
        long delayMillis = repeatConfig.delayMillis;
        String repeatKey = repeatConfig.key;

        addHeader("repeat_request_key", repeatKey);
        RepeatRequestController.getInstance().callRepeat(prefs, repeater, repeatCount, delayMillis, periodMillis, repeatKey, runnable);
    }

    /**
     * Runs on every send, so headers added earlier by retryOnNetOk or scheduleRepeat are already
     * in the map.
     */
    Call buildCall(Context context) {
        if (logEnabled) addHeader("log_switch_key", url);

        OkHttpClient client = OkHttpClientHolder.getInstance(context).getClient();
        // newBuilder gives a per-call client that keeps the shared connection pool and dispatcher,
        // with the cache interceptor appended after the four shared ones.
        if (cacheConfig != null) {
            // 为本次请求添加独立的缓存策略
            client = client.newBuilder().addInterceptor(new CustomCacheInterceptor.Builder(context, cacheConfig.cacheType)
                    .setCacheControl(cacheConfig.cacheControl)
                    .setCacheKey(cacheConfig.key)
                    .setHeaders(cacheConfig.headers)
                    .build()).build();
        }

        // Example: "x/a/b?q" gives base "x/a/", and "x" gives "x/". The ApiService methods pass the
        // full url through @Url anyway.
        Retrofit retrofit = new Retrofit.Builder().client(client).baseUrl(HttpUrl.get(url).resolve("./")).build();// baseUrl取到路径最后一个"/"为止
        // Retrofit rejects null header, query and field maps, so each null map is replaced by an
        // empty one first.
        if (headers == null) headers = new HashMap<>();

        if (method == Method.get) {
            if (queryParams == null) queryParams = new HashMap<>();
            return retrofit.create(ApiService.class).get(url, headers, queryParams);
        } else if (method == Method.post) {
            // A non-null body takes precedence; otherwise formParams are sent url-encoded,
            // possibly as an empty form.
            if (body != null) {
                return retrofit.create(ApiService.class).post(url, headers, body);
            } else {
                if (formParams == null) formParams = new HashMap<>();
                return retrofit.create(ApiService.class).postForm(url, headers, formParams);
            }
        } else if (method == Method.put) {
            if (body != null) {
                return retrofit.create(ApiService.class).put(url, headers, body);
            } else {
                if (formParams == null) formParams = new HashMap<>();
                return retrofit.create(ApiService.class).putForm(url, headers, formParams);
            }
        } else {
            // Reached for delete and for any method value not matched above.
            if (body != null) {
                return retrofit.create(ApiService.class).delete(url, headers, body);
            } else {
                if (formParams == null) formParams = new HashMap<>();
                return retrofit.create(ApiService.class).deleteForm(url, headers, formParams);
            }
        }
    }

    /**
     * Key and maximum count handed to RetryAfterNetOkController.callRetry; both special repeat
     * modes create one with maxRetries 1, keyed by the repeat key.
     */
    public static class RetryConfig {
        String key;
        int maxRetries;

        public RetryConfig(String key, int maxRetries) {
            this.key = key;
            this.maxRetries = maxRetries;
        }
    }

    /**
     * Has no setters, so its fields are set from within the package; in both special repeat modes,
     * key also serves as the cache and retry key.
     */
    public static class RequestRepeat {
        SharedPreferences prefs;
        Repeater repeater;
        int repeatCount;
        long periodMillis;
        long delayMillis;
        String key;
    }

    public static class CacheConfig {
        CustomCacheInterceptor.CacheType cacheType;
        CacheControl cacheControl;
        String key;
        Headers headers;

        public CacheConfig(CustomCacheInterceptor.CacheType cacheType, CacheControl cacheControl, String key) {
            this.cacheType = cacheType;
            this.cacheControl = cacheControl;
            this.key = key;
        }

        /**
         * A maxStale of Integer.MAX_VALUE seconds accepts a stored response however old it is.
         */
        public static CacheConfig createPeriodOfValidity(String key) {
            return new CacheConfig(CustomCacheInterceptor.CacheType.cache_period_of_validity, new CacheControl.Builder()
                    .maxStale(Integer.MAX_VALUE, TimeUnit.SECONDS).build(), key);
        }

        public static CacheConfig createOnlyNet(String key) {
            return new CacheConfig(CustomCacheInterceptor.CacheType.cache_only_net, null, key);
        }

    }

    public enum RepeatType {
        /** 普通模式 */
        repeat_noraml,

        /** 先尝试读缓存(缓存有效期无限),缓存回调后再走网络 */
        cache_first_then_repeat,

        /** 跳过缓存, 直接去网络请求 */
        force_network_repeat
    }

    public enum Method {
        get, post, put, delete
    }
}

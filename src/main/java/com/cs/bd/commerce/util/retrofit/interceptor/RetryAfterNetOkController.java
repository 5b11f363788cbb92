/*
 * Re-runs failed requests once connectivity returns. callRetry runs a request at once and, while
 * attempts remain, records it by key in params. After each network call,
 * RetryAfterNetOkInterceptor calls finishRetry, which removes that record and moves it to
 * pendingParams if the call failed. When NetStateObserver reports a connection, all pending
 * entries are taken out and each is run again through call with its attempt count raised by one.
 * The singleton registers itself as a listener when first created and holds only the application
 * context.
 */
package com.cs.bd.commerce.util.retrofit.interceptor;

import android.content.Context;
import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.observer.NetStateObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络连接成功之后自动重试的管理器<br/>
 *
 */
public class RetryAfterNetOkController implements NetStateObserver.NetStateListener {

    //TODO 持久化？
    private static volatile RetryAfterNetOkController instance;

    /**
     * Registration happens in the constructor, so it occurs once, on the first getInstance.
     * Context arguments on later getInstance calls are ignored.
     */
    private RetryAfterNetOkController(Context context) {
        this.context = context.getApplicationContext();
        NetStateObserver.getInstance(context).registerListener(this);
    }

    public static RetryAfterNetOkController getInstance(Context context) {
        if (instance == null) {
            synchronized (RetryAfterNetOkController.class) {
                if (instance == null) {
                    instance = new RetryAfterNetOkController(context);
                }
            }
        }
        return instance;
    }

    /**
     * 用于调用并登记请求来重试<br/>
     * 内部调用{@link #call(String, int, int, Runnable)}<br/>
     *
     * @param requestKey 重试key
     * @param maxRetryCount 重试次数
     * @param callback   请求方法实体，调用时直接执行run！
     */
    public void callRetry(String requestKey, int maxRetryCount, Runnable callback) {
        call(requestKey, maxRetryCount, 0, callback);
    }

    /**
     * 是否已存在相同requestKey的重试请求<br/>
     * 方便接口有使用重试机制时可防止重复请求<br/>
     *
     * @param requestKey 重试key
     * @return 存在等待重试的请求时为{@code true}
     */
    public boolean hasRetryParam(String requestKey) {
        // Only failed requests waiting for the network count here. A request still in flight, held
        // in params, gives false.
        return findPendingParam(requestKey) != null;
    }

    /**
     * 请注意相同requestKey不应重复加入重试机制，重复时只打印警告<br/>
     *
     * @param requestKey        重试key
     * @param maxRetryCount     允许最大重试次数
     * @param retryCount        当前重试次数，首次为0
     * @param request           请求方法实体
     */
    void call(String requestKey, int maxRetryCount, int retryCount, Runnable request) {
        // A duplicate key only triggers a warning. The put below overwrites the earlier record, so
        // the first request's retry state is replaced.
        if (params.containsKey(requestKey)) {
            Log.w("chttp", "[RetryAfterNetOkCtrl#call] requestKey已存在，请检查是否requestKey定义重复！", new Throwable());
        }
        // The entry is recorded only while attempts remain. With maxRetryCount 3, attempts 0 to 2 are
        // recorded. Attempt 3 is not, so finishRetry finds nothing and its failure is never
        // queued.
        if (maxRetryCount > retryCount) { //重试没完，等待下一个重试时机
            params.put(requestKey, new CallRetryParam(requestKey, request).setMaxRetryCount(maxRetryCount).setRetryCount(retryCount));
        } //否则不添加进重试Param列表
        // The request runs on the calling thread whether or not it was recorded.
        request.run(); //执行
    }

    /**
     * 被{@link RetryAfterNetOkInterceptor#intercept(okhttp3.Interceptor.Chain)} 调用<br/>
     * 通知请求重试结束了，停止操作<br/>
     *
     * @param requestKey 重试key
     * @param success    请求抛出异常或没有返回包时为{@code false}
     */
    public void finishRetry(String requestKey, boolean success) {
        // Removing before queueing means a second finishRetry for the same key finds no record and
        // queues nothing. The same holds for any key that was never recorded.
        CallRetryParam param = params.remove(requestKey); //完成了，不论成功失败，从正在重试列表中移出
        if (!success) { //未成功，则登记失败请求等待下一次网络通畅时触发
            addPendingParam(param);
        }
    }

    /**
     * 登记失败请求，待网络通畅后再进行重试<br/>
     *
     * @param param 传null时不登记
     */
    void addPendingParam(CallRetryParam param) {
        if (param == null) {
            return;
        }
        // pendingParams is a plain ArrayList shared by addPendingParam, findPendingParam and
        // takePendingParams. Each of them locks on the list itself.
        synchronized (pendingParams) {
            pendingParams.add(param);
        }
    }

    /**
     * 查找重试的参数<br/>{@link #pendingParams}
     *
     * @param requestKey 传null直接返回null
     * @return 找不到时返回null
     */
    CallRetryParam findPendingParam(String requestKey) {
        // A linear scan that returns the first match. The list is not deduplicated, so a key can
        // appear more than once.
        if (requestKey == null) {
            return null;
        }
        synchronized (pendingParams) {
            for (CallRetryParam pending : pendingParams) {
                if (requestKey.equals(pending.requestKey)) {
                    return pending;
                }
            }
        }
        return null;
    }

    /**
     * Holds in-flight requests that still have attempts left, keyed by requestKey. call fills it
     * and finishRetry empties it.
     */
    private Map<String, CallRetryParam> params = Collections.synchronizedMap(new HashMap<String, CallRetryParam>());

    /**
     * 等待网络恢复后重试的请求列表<br/>
     */
    private List<CallRetryParam> pendingParams = new ArrayList<>();

    /**
     * 请求失败重试的内部参数类
     */
    class CallRetryParam {

        String requestKey;
        /**
         * Both defaults are overwritten, because call always applies setMaxRetryCount and
         * setRetryCount right after construction.
         */
        int maxRetryCount = 3;
        int retryCount = 0;
        Runnable callback;

        CallRetryParam(String requestKey, Runnable callback) {
            this.requestKey = requestKey;
            this.callback = callback;
        }

        CallRetryParam setMaxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        public CallRetryParam setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * 重试请求<br/>
         * 最多重试{@link #maxRetryCount}次
         */
        void retry() {
            // Worked example with max 3: a param at count 1 becomes 2, and call records it again
            // because 3 > 2. At count 2 it becomes 3, and call runs the request without recording
            // it. Since only params with count < max ever reach the pending list, this check
            // passes for every pending param.
            if (retryCount < maxRetryCount) {
                ++retryCount;
                LogUtils.log("chttp", "CallRetryParam#retry() mMaxRetryCount = " + maxRetryCount
                        + ", mRetryCount = " + retryCount
                        + ", mRequestKey = " + requestKey);
                // call builds and records a new CallRetryParam rather than reusing this object.
                call(requestKey, maxRetryCount, retryCount, callback);
            }
        }

        @Override
        public String toString() {
            return String.format("{[CallRetryParam] mRequestKey=%s}", requestKey);
        }
    }

    /**
     * 网络可用时重试所有等待中的请求<br/>
     *
     * @param netConnected {@code true}网络真正可用
     */
    @Override
    public void onNetStateChanged(boolean netConnected) {
        // Disconnect events are ignored, and pending entries wait for the next connected event.
        if (netConnected) {
            // The pending list is emptied before iterating. A retry that fails again is then
            // queued into the now-empty pendingParams for the next connection, instead of into the
            // list being walked here.
            for (CallRetryParam retryParam : takePendingParams()) {
                if (retryParam != null) {
                    retryParam.retry();
                }
            }
        }
    }

    /**
     * 获取所有等待重试的请求<br/>
     * 并取出来清空<br/>
     *
     * @return 取出的请求列表
     */
    private List<CallRetryParam> takePendingParams() {
        List<RetryAfterNetOkController.CallRetryParam> pending = new ArrayList<>();
        synchronized (pendingParams) {
            pending.addAll(pendingParams); //复制到新列表
            pendingParams.clear(); //清空等待列表
        }
        return pending;
    }

    /**
     * Wi-Fi changes have no effect on retries.
     */
    @Override
    public void onWifiStateChanged(boolean isWifiConnected) {
    }

    /**
     * Only the application context is kept, because the singleton outlives any shorter-lived
     * context passed to getInstance.
     */
    private Context context;

}

/*
 * Exercises RetrofitRequest end to end against a local MockWebServer under Robolectric. Every
 * request reports to one shared listener, which turns a success into its body text and a failure
 * into its error code plus any HTTP status, and puts each into results; next() waits for one
 * entry. The tests cover how each method sends headers, body and form, how outcomes map to error
 * codes, the checks for a missing listener and a missing repeat config, per-request logging, the
 * cache modes, repeat schedules driven by the main looper's clock, and retries triggered by
 * connectivity broadcasts.
 */
package com.cs.bd.commerce.util.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import com.cs.bd.commerce.util.Repeater;
import com.cs.bd.commerce.util.observer.NetStateObserver;
import com.cs.bd.commerce.util.retrofit.RetrofitRequest.CacheConfig;
import com.cs.bd.commerce.util.retrofit.RetrofitRequest.Method;
import com.cs.bd.commerce.util.retrofit.RetrofitRequest.RepeatType;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;
import com.cs.bd.commerce.util.retrofit.interceptor.RetryAfterNetOkController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RetrofitRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Callbacks may arrive on another thread; a blocking queue lets the test thread wait for them.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * idleFor runs main-looper tasks that fall due within the given time, which moves the repeat
     * schedules forward without real waiting.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    private final RetrofitProxy.ResultCallback<ResponseBody> listener = new RetrofitProxy.ResultCallback<ResponseBody>() {
        @Override
        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                results.add(response.body().string());
            } catch (IOException e) {
                results.add(e.toString());
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response, Throwable t,
                              RetrofitProxy.HttpErrorCode code) {
            // A 500 reply gives "RemoteError 500", while a failure without a response gives only
            // the code, such as "NetFail".
            results.add(code + (response != null ? " " + response.code() : ""));
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free loopback port, which url() reads back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private String next() throws InterruptedException {
        // The ten-second limit turns a missing callback into a failed assertion instead of a hang.
        String result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no outcome", result);
        return result;
    }

    /**
     * With delayMillis 1000 and periodMillis 60000, a scheduled run starts one second after
     * enqueue and later runs come every minute, up to count runs. The prefs name chooses the file
     * that holds the schedule's stored state.
     */
    private RetrofitRequest.RequestRepeat repeat(String prefs, String key, int count) {
        RetrofitRequest.RequestRepeat repeat = new RetrofitRequest.RequestRepeat();
        repeat.prefs = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        repeat.repeater = new Repeater();
        repeat.repeatCount = count;
        repeat.delayMillis = 1000;
        repeat.periodMillis = 60000;
        repeat.key = key;
        return repeat;
    }

    @Test
    public void eachMethodSendsHeadersAndBodyOrForm() throws Exception {
        // Each case pairs a method with an optional body; null means no body was set.
        Object[][] cases = {{Method.get, null}, {Method.post, "b"}, {Method.post, null}, {Method.put, "b"},
                {Method.put, null}, {Method.delete, "b"}, {Method.delete, null}};
        for (Object[] c : cases) {
            // One response is queued per case, so responses match requests in order.
            server.enqueue(new MockResponse().setBody("ok"));
            RetrofitRequest request = new RetrofitRequest(url("/a/b"), (Method) c[0]).addHeader("h", "v").setListener(listener);
            if (c[1] != null) {
                request.setBody(RequestBody.create(MediaType.parse("text/plain"), (String) c[1]));
            }
            request.enqueue(context);
            assertEquals("ok", next());
            // The listener has already received "ok", so the recorded request is waiting here.
            RecordedRequest sent = server.takeRequest();
            assertEquals(c[0].toString().toUpperCase(), sent.getMethod());
            assertEquals("/a/b", sent.getPath());
            assertEquals("v", sent.getHeader("h"));
            assertEquals(c[1] != null ? "b" : "", sent.getBody().readUtf8());
            // Expected Content-Type: none for GET; the body's type with OkHttp's utf-8 charset
            // added when a text body is given; the form type when no body was set on another
            // method.
            String type = c[0] == Method.get ? null : c[1] != null ? "text/plain; charset=utf-8" : "application/x-www-form-urlencoded";
            assertEquals(type, sent.getHeader("Content-Type"));
        }
    }

    @Test
    public void outcomesMapToErrorCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        new RetrofitRequest(url("/e"), Method.get).setListener(listener).enqueue(context);
        assertEquals("RemoteError 500", next());

        // The server reads the request but never answers, so the call stays pending until it is
        // canceled.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        new RetrofitRequest(url("/slow"), Method.get).setListener(listener).enqueue(context);
        // The first takeRequest consumes the /e request from the case above; the second waits for
        // /slow, which proves the call is in flight before it is canceled.
        server.takeRequest();
        assertEquals("/slow", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // Relies on requests running on the client held by OkHttpClientHolder; canceling all of
        // its calls ends /slow with Canceled.
        OkHttpClientHolder.getInstance(context).getClient().dispatcher().cancelAll();
        assertEquals("Canceled", next());

        // The port is read while the server is up; after shutdown nothing listens there, so the
        // connection fails and reports NetFail.
        String down = url("/down");
        server.shutdown();
        new RetrofitRequest(down, Method.get).setListener(listener).enqueue(context);
        assertEquals("NetFail", next());

        // Calls the callback directly: an exception that is not an I/O failure, such as this
        // IllegalStateException, maps to ParseFail without any network traffic.
        new RetrofitProxy.RetrofitCallback<>(listener).onFailure(null, new IllegalStateException("bad body"));
        assertEquals("ParseFail", next());
    }

    @Test(expected = IllegalArgumentException.class)
    public void enqueueWithoutCallbackOrListenerThrows() {
        // Neither a callback nor a listener is set, so enqueue rejects the request before anything
        // is sent.
        new RetrofitRequest(url("/x"), Method.get).enqueue(context);
    }

    @Test(expected = IllegalArgumentException.class)
    public void repeatTypeWithoutRepeatConfigThrows() {
        // A repeat type with no RequestRepeat attached is rejected at enqueue.
        new RetrofitRequest(url("/x"), Method.get).setListener(listener)
                .setRepeatType(RepeatType.force_network_repeat).enqueue(context);
    }

    @Test
    public void logSwitchLogsOnlyTheRequestsThatTurnItOn() throws Exception {
        server.enqueue(new MockResponse().setBody("quiet"));
        server.enqueue(new MockResponse().setBody("loud"));
        new RetrofitRequest(url("/quiet"), Method.get).setListener(listener).enqueue(context);
        assertEquals("quiet", next());
        RetrofitRequest logged = new RetrofitRequest(url("/loud"), Method.get).setListener(listener);
        // logEnabled is set per request, so only this request should write to the chttp tag.
        logged.logEnabled = true;
        logged.enqueue(context);
        assertEquals("loud", next());
        // Joins every message logged under chttp into one string for the contains checks.
        String log = ShadowLog.getLogsForTag("chttp").stream().map(l -> l.msg).toList().toString();
        // Both the send line and the returned-data line of the logged request must appear.
        assertTrue(log.contains("发送请求 " + url("/loud")));
        assertTrue(log.contains("返回数据:【loud】"));
        assertTrue(!log.contains("发送请求 " + url("/quiet")));
    }

    @Test
    public void periodOfValidityAnswersFromCache() throws Exception {
        // Only one response is queued; the second run must come from the cache, and a request
        // count of 1 confirms it.
        server.enqueue(new MockResponse().setBody("one"));
        for (int i = 0; i < 2; i++) {
            new RetrofitRequest(url("/c"), Method.get).setListener(listener)
                    .setCacheConfig(CacheConfig.createPeriodOfValidity("valid")).enqueue(context);
            assertEquals("one", next());
        }
        assertEquals(1, server.getRequestCount());

        // A cache name never stored, combined with FORCE_CACHE, leaves nothing to serve, and
        // OkHttp answers such a cache-only miss with a 504.
        new RetrofitRequest(url("/c"), Method.get).setListener(listener)
                .setCacheConfig(new CacheConfig(CustomCacheInterceptor.CacheType.cache_period_of_validity,
                        CacheControl.FORCE_CACHE, "never-stored")).enqueue(context);
        assertEquals("RemoteError 504", next());
    }

    @Test
    public void onlyNetAlwaysGoesToNetworkAndStillStores() throws Exception {
        // Both only-net runs reach the network despite sharing the cache name, returning "one" and
        // then "two".
        server.enqueue(new MockResponse().setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        for (String expected : new String[]{"one", "two"}) {
            new RetrofitRequest(url("/n"), Method.get).setListener(listener)
                    .setCacheConfig(CacheConfig.createOnlyNet("net")).enqueue(context);
            assertEquals(expected, next());
        }
        // A period-of-validity request under the same name gets "two" without a third request,
        // which shows only-net responses are still stored.
        new RetrofitRequest(url("/n"), Method.get).setListener(listener)
                .setCacheConfig(CacheConfig.createPeriodOfValidity("net")).enqueue(context);
        assertEquals("two", next());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void forceNetworkRepeatsAfterStartDelayThenEveryPeriod() throws Exception {
        // A count of 2 with a 1 s start delay: nothing at 999 ms, "a" at 1000 ms, "b" 60 s later,
        // then nothing, because the count is used up.
        server.enqueue(new MockResponse().setBody("a"));
        server.enqueue(new MockResponse().setBody("b"));
        new RetrofitRequest(url("/r"), Method.get).setListener(listener)
                .setRepeatType(RepeatType.force_network_repeat).setRepeatConfig(repeat("force", "force", 2)).enqueue(context);
        main.idleFor(999, TimeUnit.MILLISECONDS);
        // Waiting 300 ms gives a delivery on another thread time to arrive before the test
        // concludes that nothing was sent.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        main.idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals("a", next());
        main.idleFor(60, TimeUnit.SECONDS);
        assertEquals("b", next());
        main.idleFor(60, TimeUnit.SECONDS);
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void cacheFirstThenRepeatOnNetwork() throws Exception {
        // The third response is used only by the second request's repeat.
        server.enqueue(new MockResponse().setBody("net1"));
        server.enqueue(new MockResponse().setBody("net2"));
        server.enqueue(new MockResponse().setBody("net3"));
        new RetrofitRequest(url("/f"), Method.get).setListener(listener)
                .setRepeatType(RepeatType.cache_first_then_repeat).setRepeatConfig(repeat("first", "first", 1)).enqueue(context);
        // Nothing is cached yet, so the first answer comes straight from the network.
        assertEquals("net1", next());
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        // Fetched from the network: the next run waits a full period, not the start delay.
        main.idleFor(1, TimeUnit.SECONDS);
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        main.idleFor(60, TimeUnit.SECONDS);
        assertEquals("net2", next());

        // Same key with a new prefs file: the cached "net2" is delivered at once without a
        // request, and because it came from the cache the repeat waits only the 1 s start delay
        // before fetching "net3".
        new RetrofitRequest(url("/f"), Method.get).setListener(listener)
                .setRepeatType(RepeatType.cache_first_then_repeat).setRepeatConfig(repeat("first2", "first", 1)).enqueue(context);
        assertEquals("net2", next());
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(2, server.getRequestCount());
        main.idleFor(1, TimeUnit.SECONDS);
        assertEquals("net3", next());
    }

    @Test
    public void failedSendIsRetriedWhenNetworkReturnsAtMostMaxTimes() throws Exception {
        // Clears both singletons by reflection, so no observer or controller from an earlier test
        // carries over.
        for (Class<?> c : new Class<?>[]{NetStateObserver.class, RetryAfterNetOkController.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        String down = url("/net");
        server.shutdown();
        // A limit of 2: after the first failure, at most two retries, each triggered by a
        // connectivity change.
        new RetrofitRequest(down, Method.get).setListener(listener)
                .setRetryConfig(new RetrofitRequest.RetryConfig("net", 2)).enqueue(context);
        assertEquals("NetFail", next());
        // Three broadcasts: the first two each retry and fail again; the third finds the limit
        // reached and sends nothing.
        for (String expected : new String[]{"NetFail", "NetFail", null}) {
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Delivers the broadcast to its receiver on the main looper and runs any retry it
            // posts there.
            main.idle();
            assertEquals(expected, expected == null ? results.poll(300, TimeUnit.MILLISECONDS) : next());
        }
    }
}

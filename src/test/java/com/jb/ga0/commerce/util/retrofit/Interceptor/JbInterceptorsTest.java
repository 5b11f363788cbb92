/*
 * Runs each interceptor inside a real OkHttpClient against a MockWebServer bound to loopback on a
 * free port, then checks what the server recorded or what came back. tearDown turns the
 * LogInterceptor switch back off, so the switch the log test sets does not carry into other tests,
 * and then shuts the server down.
 */
package com.jb.ga0.commerce.util.retrofit.Interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.AlarmScheduler;
import com.cs.bd.commerce.util.retrofit.interceptor.RepeatRequestController;
import com.cs.bd.commerce.util.retrofit.interceptor.RetryAfterNetOkController;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.GzipSource;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JbInterceptorsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws IOException {
        LogInterceptor.getInstance(context).setLog(false);
        server.shutdown();
    }

    /**
     * Builds a fresh client holding only the given interceptor and aims the request at /j on the
     * server's port, so each call goes through exactly one interceptor.
     */
    private Response send(Interceptor interceptor, Request.Builder request) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        return client.newCall(request.url("http://127.0.0.1:" + server.getPort() + "/j").build()).execute();
    }

    @Test
    public void gzipsRequestBodyAndStripsCallersAcceptEncoding() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        send(new GzipRequestInterceptor(), new Request.Builder().post(RequestBody.create(MediaType.parse("text/plain"), "hello"))).close();
        RecordedRequest sent = server.takeRequest();
        assertEquals("gzip", sent.getHeader("Content-Encoding"));
        // The recorded body is compressed; unzipping it with GzipSource must give back the
        // original "hello".
        assertEquals("hello", Okio.buffer(new GzipSource(sent.getBody())).readUtf8());

        // The caller asks for "br" but the server must see "gzip", which shows the interceptor
        // overrides the caller's Accept-Encoding.
        send(new GunzipResponseInterceptor(), new Request.Builder().header("Accept-Encoding", "br")).close();
        assertEquals("gzip", server.takeRequest().getHeader("Accept-Encoding"));
    }

    @Test
    public void globalLogSwitchLogsExchangeAndKeepsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("quiet"));
        server.enqueue(new MockResponse().setBody("loud"));
        LogInterceptor log = LogInterceptor.getInstance(context);
        // This first call is made with logging still off, so nothing of its body may reach the
        // log.
        assertEquals("quiet", send(log, new Request.Builder()).body().string());
        log.setLog(true);
        assertEquals("loud", send(log, new Request.Builder()).body().string());
        // The "chttp" logs must contain the second body inside the bracketed marker. The body read
        // above shows logging leaves it readable for the caller.
        String logs = ShadowLog.getLogsForTag("chttp").toString();
        assertTrue(logs.contains("返回数据:【loud】"));
        assertTrue(!logs.contains("quiet"));
    }

    @Test
    public void repeatAndRetryBookkeepingReachTheControllers() throws Exception {
        final List<Integer> completed = new ArrayList<>();
        AlarmScheduler scheduler = new AlarmScheduler() {
            @Override
            public void complete(SharedPreferences prefs, int times) {
                completed.add(times);
            }
        };
        // Registers "jb-repeat" with the count 3 and the test scheduler; the request below carries
        // the same key in its header.
        RepeatRequestController.getInstance().callRepeat(context.getSharedPreferences("jb", 0), scheduler, 3,
                60000, 60000, "jb-repeat", null);
        server.enqueue(new MockResponse());
        send(new RepeatRequestInterceptor(), new Request.Builder().header("repeat_request_key", "jb-repeat")).close();
        // The control header must be removed before the request leaves the client, and the
        // scheduler must receive completion with the registered count 3.
        assertNull(server.takeRequest().getHeader("repeat_request_key"));
        assertEquals("[3]", completed.toString());

        final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryAfterNetOkInterceptor(context)).build();
        final Request down = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/down")
                .header("retry_after_net_ok_key", "jb-retry").build();
        // With the server down, the call inside the Runnable fails with an IOException, which the
        // Runnable swallows.
        server.shutdown();
        RetryAfterNetOkController controller = RetryAfterNetOkController.getInstance(context);
        controller.callRetry("jb-retry", 1, new Runnable() {
            @Override
            public void run() {
                try {
                    client.newCall(down).execute();
                } catch (IOException expected) {
                }
            }
        });
        // After the failed attempt the controller must still hold retry parameters for "jb-retry".
        assertTrue(controller.hasRetryParam("jb-retry"));
    }

    @Test
    public void simpleRetryResendsNonSuccessUpToMax() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("ok"));
        // With a limit of 2 the interceptor resends after the 500 and after the 503 and returns
        // the third answer: one try plus two retries makes 3 requests.
        assertEquals("ok", send(new SimpleRetryIntercepter(2), new Request.Builder()).body().string());
        assertEquals(3, server.getRequestCount());
    }
}

/*
 * Stand-in for the HTTP client library com.tortetix.http (a small working replacement handing on
 * to okhttp): sends requests with okhttp, blocking (execute) or queued (enqueue, callbacks on
 * okhttp's worker thread). Hosts recorded by DnsHelper go where its setting points.
 */
package com.tortetix.http;

import com.tortetix.http.call.HttpCall;
import com.tortetix.http.dns.DnsHelper;
import com.tortetix.http.request.HttpRequest;
import com.tortetix.http.response.HttpResponse;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    private static HttpClient sInstance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        try (Response response = client.newCall(toOkHttp(request)).execute()) {
            return toResponse(response);
        }
    }

    public void enqueue(final HttpCall call) {
        final HttpCallback callback = call.getCallback();
        Request request;
        try {
            request = toOkHttp(call.getRequest());
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                HttpResponse result;
                try (Response r = response) {
                    result = toResponse(r);
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        });
    }

    private static Request toOkHttp(HttpRequest request) {
        HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
        for (String[] param : request.params) {
            url.addQueryParameter(param[0], param[1]);
        }
        Request.Builder builder = new Request.Builder().url(DnsHelper.resolve(url.build()));
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (request.method == HttpMethod.POST) {
            String type = request.headers.get("Content-Type");
            MediaType mediaType = MediaType.parse(type != null ? type : "application/json");
            builder.post(RequestBody.create(mediaType, request.body != null ? request.body : ""));
        }
        return builder.build();
    }

    private static HttpResponse toResponse(Response response) throws IOException {
        String body = response.body() != null ? response.body().string() : "";
        return new HttpResponse(response.code(), response.message(), response.header("Server"), body);
    }
}

/*
 * Stand-in for the HTTP client library com.tortetix.http (a small working replacement handing on
 * to okhttp): a request paired with the callback that hears its outcome.
 */
package com.tortetix.http.call;

import com.tortetix.http.HttpCallback;
import com.tortetix.http.request.HttpRequest;

public class HttpCall {
    private final HttpRequest request;
    private final HttpCallback callback;

    public HttpCall(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public HttpCallback getCallback() {
        return callback;
    }
}

/*
 * Stand-in for the HTTP client library com.tortetix.http (a small working replacement handing on
 * to okhttp): the callback of an enqueued call, called on the client's worker thread.
 */
package com.tortetix.http;

import com.tortetix.http.response.HttpResponse;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onError(Exception e);
}

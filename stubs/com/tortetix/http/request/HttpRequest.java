/*
 * Stand-in for the HTTP client library com.tortetix.http (a small working replacement handing on
 * to okhttp): a request built from a base url, a path, query parameters (for POST too), headers
 * and a body; execute() sends it and blocks.
 */
package com.tortetix.http.request;

import com.tortetix.http.HttpClient;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.response.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {
    public final HttpMethod method;
    public final String url;
    public final Map<String, String> headers;
    public final List<String[]> params;
    public final String body;

    private HttpRequest(Builder builder) {
        method = builder.method;
        url = builder.baseUrl + builder.path;
        headers = new LinkedHashMap<>(builder.headers);
        params = new ArrayList<>(builder.params);
        body = builder.body;
    }

    public HttpResponse execute() throws IOException {
        return HttpClient.getInstance().execute(this);
    }

    public static class Builder {
        private HttpMethod method = HttpMethod.GET;
        private String baseUrl = "";
        private String path = "";
        private String body;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final List<String[]> params = new ArrayList<>();

        public Builder addParam(String name, String value) {
            params.add(new String[]{name, value});
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        /** When enabled, sends the secret in the header of that name. */
        public Builder authHeader(boolean enabled, String name, String secret) {
            if (enabled && secret != null) {
                headers.put(name, secret);
            }
            return this;
        }

        public Builder authType(String authType) {
            headers.put("X-Auth-Type", authType);
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}

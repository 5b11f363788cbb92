/*
 * Stand-in for the HTTP client library com.tortetix.http (a small working replacement handing on
 * to okhttp): a finished reply, its body read in full.
 */
package com.tortetix.http.response;

public class HttpResponse {
    private final int code;
    private final String message;
    private final String server;
    private final String body;

    public HttpResponse(int code, String message, String server, String body) {
        this.code = code;
        this.message = message;
        this.server = server;
        this.body = body;
    }

    /** The Server header of the reply, or null. */
    public String getServer() {
        return server;
    }

    public int getStatusCode() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public int getResponseCode() {
        return code;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    /** The reason phrase of the status line. */
    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }
}

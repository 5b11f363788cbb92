/*
 * Stand-in for the HTTP client library com.tortetix.http (a small working replacement handing on
 * to okhttp): the request methods the game SDK uses.
 */
package com.tortetix.http;

public enum HttpMethod {
    GET,
    POST
}

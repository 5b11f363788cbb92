/*
 * Stand-in for the Facebook SDK's HttpMethod (Graph API, a plain stand-in).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}

/*
 * Stand-in for the Facebook SDK's FacebookRequestError (Graph API, a plain stand-in): why a Graph
 * request got no data.
 */
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}

/*
 * Stand-in for the Facebook SDK's FacebookException (Facebook sign-in and share, a plain stand-in).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

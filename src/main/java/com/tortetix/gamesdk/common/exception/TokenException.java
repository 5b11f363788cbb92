/*
 * A checked exception that carries only a message and adds no fields of its own.
 */
package com.tortetix.gamesdk.common.exception;

public class TokenException extends Exception {
    public TokenException(String message) {
        super(message);
    }
}

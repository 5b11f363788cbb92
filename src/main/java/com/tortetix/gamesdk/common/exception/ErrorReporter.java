/*
 * Passes the message unchanged to GomoLogger.error under the fixed tag "ErrorReporter"; no
 * exception or result reaches the caller.
 */
package com.tortetix.gamesdk.common.exception;

import com.tortetix.gamesdk.GomoLogger;

/**
 * Reports misuse of the SDK to the log; never throws.
 */
public class ErrorReporter {
    public static void report(String message) {
        GomoLogger.error("ErrorReporter", message);
    }
}

/*
 * Stand-in for the A/B config centre's parameter exception
 * (com.tortetix.abtestcenter.exception.ParamException).
 */
package com.tortetix.abtestcenter.exception;

public class ParamException extends Exception {
    public ParamException(String message) {
        super(message);
    }
}

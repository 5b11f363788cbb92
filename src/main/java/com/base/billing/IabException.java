/*
 * Carries a BillingResult through exception handling. Every constructor ends in the
 * (BillingResult, Exception) one, which takes the exception message from the result.
 */
package com.base.billing;

/**
 * Exception thrown when something went wrong with in-app billing. An
 * IabException has an associated BillingResult (an error). To get the result
 * that caused this exception to be thrown, call getResult().
 */
public class IabException extends Exception {
    /**
     * Assigned only in the constructor and returned unchanged by getResult.
     */
    BillingResult mResult;

    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /**
     * Returns the billing result (error) that this exception signals.
     */
    public BillingResult getResult() {
        return mResult;
    }
}

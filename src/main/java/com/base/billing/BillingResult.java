/*
 * Pairs a response code with a message that already includes the code. For example,
 * BillingResult(-1005, "Purchase not completed") reads "Purchase not completed (response: -1005)".
 * Any nonzero code is a failure.
 */
package com.base.billing;

/**
 * The result of a billing operation: a response code (0 is success) and a message.
 */
public class BillingResult {
	int response;
	String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + response + ")";
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}

/* Stand-in for the payment SDK: a call to the payment host failed; the message says why. */
package com.pnsol.sdk.exception;

public class ServiceCallException extends Exception {
    public ServiceCallException(String message) {
        super(message);
    }
}

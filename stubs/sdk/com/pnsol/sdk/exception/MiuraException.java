/* Stand-in for the payment SDK: a card reader failure the payment SDK reports. */
package com.pnsol.sdk.exception;

public class MiuraException extends Exception {
    public MiuraException(String message) {
        super(message);
    }
}

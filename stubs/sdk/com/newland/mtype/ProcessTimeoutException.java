/* Stand-in for the card reader SDK: the reader waited in vain (no card, no key pressed). */
package com.newland.mtype;

public class ProcessTimeoutException extends RuntimeException {
    public ProcessTimeoutException(String message) {
        super(message);
    }
}

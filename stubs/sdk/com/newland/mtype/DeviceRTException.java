/* Stand-in for the card reader SDK: a reader failure (the code names the failed step). */
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {
    public DeviceRTException(int code, String message) {
        this(code, message, null);
    }

    public DeviceRTException(int code, String message, Throwable cause) {
        super(message, cause);
    }
}

/* Stand-in for the card reader SDK: the reader is not connected or out of reach. */
package com.newland.mtype;

public class DeviceOutofLineException extends RuntimeException {
    public DeviceOutofLineException(String message) {
        super(message);
    }
}

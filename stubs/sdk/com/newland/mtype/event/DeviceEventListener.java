/* Stand-in for the card reader SDK: receives the reader's events. */
package com.newland.mtype.event;

public interface DeviceEventListener<T> {
    void onEvent(T event);
}

/* Stand-in for the card reader SDK: the reader's card slot and stripe reader together. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface CardReader {
    void openCardReader(OpenCardType[] cardTypes, long timeout, TimeUnit unit, String message,
            CardRule cardRule, DeviceEventListener<OpenCardReaderEvent> listener);

    void cancelCardRead();
}

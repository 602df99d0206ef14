/* Stand-in for the card reader SDK: the reader's PIN pad. */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface PinInput {
    void startStandardPinInput(WorkingKey workingKey, PinManageType manageType,
            AccountInputType accountInputType, String account, int maxLength, byte[] padding,
            boolean enterEnabled, String message, long timeout, TimeUnit unit,
            DeviceEventListener<PinInputEvent> listener);

    PublicKey getPublicKey(LoadPKType type, int index);
}

/* Stand-in for the card reader SDK: the outcome of PIN entry, the PIN block and its KSN. */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class PinInputEvent extends AbstractProcessDeviceEvent {
    private final byte[] pinBlock;
    private final byte[] ksn;

    public PinInputEvent(byte[] pinBlock, byte[] ksn) {
        super(false, null);
        this.pinBlock = pinBlock;
        this.ksn = ksn;
    }

    /** PIN entry that ended without a PIN: cancelled by the user, or failed with exception. */
    public PinInputEvent(boolean userCanceled, Throwable exception) {
        super(userCanceled, exception);
        this.pinBlock = null;
        this.ksn = null;
    }

    public byte[] getPinBlock() {
        return pinBlock;
    }

    public byte[] getKsn() {
        return ksn;
    }
}

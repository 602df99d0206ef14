/* Stand-in for the card reader SDK: the outcome of waiting for a card. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
    private final ModuleType[] openedCardReaders;
    private final CardResultType cardResultType;

    public OpenCardReaderEvent(ModuleType openedCardReader, CardResultType cardResultType) {
        super(false, null);
        this.openedCardReaders = new ModuleType[] { openedCardReader };
        this.cardResultType = cardResultType;
    }

    /** A read that ended without a card: cancelled by the user, or failed with exception. */
    public OpenCardReaderEvent(boolean userCanceled, Throwable exception) {
        super(userCanceled, exception);
        this.openedCardReaders = null;
        this.cardResultType = null;
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }

    public CardResultType getCardResultType() {
        return cardResultType;
    }
}

/* Stand-in for the card reader SDK: how a card was presented. */
package com.newland.mtype.module.common.cardreader;

public enum CardResultType {
    SWIPED, INSERTED, SWIPE_CARD_FAILED
}

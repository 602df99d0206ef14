/* Stand-in for the card reader SDK: the card sources a read may take. */
package com.newland.mtype.module.common.cardreader;

public enum OpenCardType {
    SWIPER, ICCARD
}

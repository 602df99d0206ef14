/* Stand-in for the card reader SDK: the reader's modules. */
package com.newland.mtype;

public enum ModuleType {
    COMMON_CARDREADER, COMMON_SWIPER, COMMON_ICCARD, COMMON_EMV, COMMON_PININPUT, COMMON_LCD
}

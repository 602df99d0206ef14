/* Stand-in for the card reader SDK: rule for the card read. */
package com.newland.mtype.module.common.cardreader;

public enum CardRule {
    UN_ALLOW_LOWER
}

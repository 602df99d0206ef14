/* Stand-in for the card reader SDK: the reader's display. */
package com.newland.mtype.module.common.lcd;

public interface LCD {
    void clearScreen();

    void drawWithinTime(String message, int seconds);
}

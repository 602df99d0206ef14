/* Stand-in for the card reader SDK: the event sent when the reader's connection closes. */
package com.newland.mtype;

public class ConnectionCloseEvent {
}

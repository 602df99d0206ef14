/* Stand-in for the card reader SDK: the ways a reader is connected. */
package com.newland.mtype.conn;

public enum DeviceConnType {
    BLUETOOTH_V100, IM81CONNECTOR_V100
}

/* Stand-in for the card reader SDK: how to reach a reader. */
package com.newland.mtype.conn;

public abstract class DeviceConnParams {
    public abstract DeviceConnType getConnectType();
}

/* Stand-in for the card reader SDK: hands out the one device manager. */
package com.newland.me;

public final class ConnUtils {
    private static final DeviceManager deviceManager = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return deviceManager;
    }
}

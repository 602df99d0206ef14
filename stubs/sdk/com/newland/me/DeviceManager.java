/*
 * Stand-in for the card reader SDK's device manager: connects to the stand-in reader
 * (com.newland.mtype.Device) when it is asked for the reader's Bluetooth address, and tells the
 * listener given to init when the connection closes.
 */
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

public class DeviceManager {
    private DeviceConnParams params;
    private DeviceEventListener<ConnectionCloseEvent> closeListener;
    private Device device;

    public synchronized void init(Context context, String driverClass, DeviceConnParams params,
            DeviceEventListener<ConnectionCloseEvent> closeListener) {
        this.params = params;
        this.closeListener = closeListener;
    }

    public synchronized void connect() {
        String address = ((BlueToothV100ConnParams) params).getAddress();
        if (!Device.ADDRESS.equalsIgnoreCase(address)) {
            throw new DeviceOutofLineException("No card reader answers at " + address);
        }
        device = new Device(this);
    }

    public synchronized Device getDevice() {
        return device;
    }

    public void disconnect() {
        DeviceEventListener<ConnectionCloseEvent> listener;
        synchronized (this) {
            if (device == null) {
                return;
            }
            device = null;
            listener = closeListener;
        }
        if (listener != null) {
            listener.onEvent(new ConnectionCloseEvent());
        }
    }
}

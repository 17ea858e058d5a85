/*
 * Event that carries a connection-page state, one of the five TYPE_ codes, and optionally a
 * FastBle BleDevice. The type is fixed at construction. The device may be given then or set later,
 * and stays null otherwise.
 */
package com.sytania.rpls.event;

import com.clj.fastble.data.BleDevice;

public class ConnectPageEvent {
    public static final int TYPE_PREPARE = 1;
    public static final int TYPE_SCAN = 2;
    public static final int TYPE_CONNECTING = 3;
    public static final int TYPE_CONNECT_FAIL = 4;
    public static final int TYPE_CONNECT_SUCC = 5;

    private int type;
    private BleDevice device;

    public ConnectPageEvent(int type) {
        this.type = type;
    }

    public ConnectPageEvent(int type, BleDevice device) {
        this.type = type;
        this.device = device;
    }

    public int getType() {
        return type;
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }
}

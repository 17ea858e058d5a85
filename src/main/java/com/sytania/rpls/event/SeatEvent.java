/*
 * Event carrying one of two fixed type codes, choose or confirm.
 */
package com.sytania.rpls.event;

public class SeatEvent {
    public static final int TYPE_CHOOSE = 1;
    public static final int TYPE_CONFIRM = 2;

    private int type;

    public SeatEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

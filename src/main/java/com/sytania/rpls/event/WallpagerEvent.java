/*
 * Event with no fields, so it is identified only by its class.
 */
package com.sytania.rpls.event;

public class WallpagerEvent {
}

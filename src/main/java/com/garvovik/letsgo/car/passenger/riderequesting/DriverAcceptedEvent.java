/*
 * Marker event with no data; its type alone carries the meaning.
 */
package com.garvovik.letsgo.car.passenger.riderequesting;

public class DriverAcceptedEvent {

    public DriverAcceptedEvent() {
    }
}

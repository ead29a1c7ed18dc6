/*
 * Event carrying one ride request id, set once in the constructor.
 */
package com.garvovik.letsgo.car.passenger.riderequesting;

public class AdminCancelledEvent {
    private Long requestId;

    public AdminCancelledEvent(Long requestId) {
        this.requestId = requestId;
    }

    public Long getRequestId() {
        return requestId;
    }
}

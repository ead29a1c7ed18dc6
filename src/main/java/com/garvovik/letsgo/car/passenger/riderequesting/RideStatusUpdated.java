/*
 * Event holding one ride request id, fixed at construction and exposed by a getter.
 */
package com.garvovik.letsgo.car.passenger.riderequesting;

public class RideStatusUpdated {

    private Long requestId;

    public RideStatusUpdated(Long requestId) {
        this.requestId = requestId;
    }

    public Long getRequestId() {
        return requestId;
    }
}

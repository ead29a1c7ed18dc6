/*
 * Signals a driver cancelling, carrying the request id, which may be null.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

data class DriverCancelledEvent(val requestId: Long?)

/*
 * Carries the name of the passenger whose ride request timed out.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.events

data class PassengerRideTimedOut(val passengerName: String)

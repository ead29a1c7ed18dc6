/*
 * Fixed set of ride payment note kinds, with no attached data or behavior.
 */
package com.garvovik.letsgo.car.passenger.profile

enum class RidePaymentNote {
    PassengerCancelled,
    AdminCancelled,
    PassengerRequested,
    DriverCommission,
    RideChange,
    AdminChangedBalance,
    RideTimedOut,
    RideDiscount
}

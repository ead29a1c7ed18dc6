/*
 * DuplicateOrderDialog shows exactly one panel for each of these states.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

enum class DuplicateOrderUiState {
    Loading,
    OrderConfirmation,
    Successful,
    Error
}

/*
 * Lists the states the call-center dialog's UI can be in.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.callcenter

enum class CallCenterDialogUiState {
    Search, PassengerFound, RegisterPassenger, PassengerSelected, Loading, Error
}

/*
 * Three states a screen can report while loading: in progress, finished, or failed.
 */
package com.garvovik.letsgo.car.passenger.commons

enum class BasicUiState {
    Loading,
    Loaded,
    Error
}

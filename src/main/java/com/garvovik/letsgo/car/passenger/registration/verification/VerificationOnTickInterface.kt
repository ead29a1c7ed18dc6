/*
 * Countdown callback: it gets the remaining seconds on each tick, then a finish signal.
 */
package com.garvovik.letsgo.car.passenger.registration.verification

interface VerificationOnTickInterface {
    fun onTick(remainingSeconds: Int)
    fun onTimerFinish()
}

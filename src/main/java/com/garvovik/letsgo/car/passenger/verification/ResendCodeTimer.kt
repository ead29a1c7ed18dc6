/*
 * Counts down with the platform timer and forwards each tick as whole seconds, then the finish, to
 * the verification view.
 */
package com.garvovik.letsgo.car.passenger.verification

import android.os.CountDownTimer

import com.garvovik.letsgo.car.passenger.registration.verification.VerificationOnTickInterface

class ResendCodeTimer(val view: VerificationOnTickInterface, millisInFuture: Long, interval: Long) : CountDownTimer(millisInFuture, interval) {

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 4999 ms left reports 4.
        val seconds = millisUntilFinished / 1000
        view.onTick(seconds.toInt())
    }

    override fun onFinish() {
        view.onTimerFinish()
    }
}

/*
 * Delays a callback by interval ms (3000 by default) through a Handler on the thread that built
 * the timer. Each start or repeatOnce posts one run, and cancel drops every pending post.
 */
package com.garvovik.letsgo.car.passenger.track

import android.os.Handler

class PeriodicalTimer(
    private val interval: Long = 3000,
    private val periodical: () -> Unit
) {
    private var isRunning: Boolean = false
    private val handler = Handler()
    fun startPeriodically() {
        if (isRunning) return
        isRunning = true
        handler.postDelayed({ periodical() }, interval)
    }

    fun repeatOnce() = handler.postDelayed({ periodical() }, interval)

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
        isRunning = false
    }
}

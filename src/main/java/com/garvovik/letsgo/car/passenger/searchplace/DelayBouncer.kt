/*
 * Debounces input: each call cancels the run still pending and schedules a new one, so only the
 * last input given within the delay reaches the actions, and each action given receives it.
 */
package com.garvovik.letsgo.car.passenger.searchplace

import android.os.Handler

class DelayBouncer<T>(private val bounceDelayInMillis: Long,
                      private val doAction: ((T) -> Unit)? = null) {

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * actions run on that thread.
     */
    private val handler: Handler = Handler()

    // Drops any pending run and schedules the actions after the delay
    fun onInputChanged(input: T, actionParam: ((T) -> Unit)? = null) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            actionParam?.invoke(input)
            doAction?.invoke(input)
        }, bounceDelayInMillis)
    }

    fun buffer(input: T, actionParam: ((T) -> Unit)? = null) {
        onInputChanged(input, actionParam)
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }
}

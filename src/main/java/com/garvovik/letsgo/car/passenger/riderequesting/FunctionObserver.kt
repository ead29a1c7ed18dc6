/*
 * Wraps any one-argument function as a LiveData Observer, calling it for each emitted value.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import androidx.lifecycle.Observer

class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(t: Any?) = function(t)
}

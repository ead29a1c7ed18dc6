package com.garvovik.letsgo.car.passenger.commons

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a server call: showLoading, hideLoading and onError on the main thread, the call itself off
 * it (its requests block). Any exception of the call, other than a cancellation, goes to onError;
 * hideLoading runs either way.
 */
fun makeNetworkCall(
        showLoading: (() -> Unit)? = null,
        hideLoading: (() -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null,
        call: (suspend CoroutineScope.() -> Unit)? = null
): Job {
    return GlobalScope.launch(Dispatchers.Main) {
        showLoading?.invoke()
        try {
            if (call != null) withContext(Dispatchers.IO, call)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError?.invoke(e)
        } finally {
            hideLoading?.invoke()
        }
    }
}
